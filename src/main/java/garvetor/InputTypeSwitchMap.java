/*
 * Builds a lookup table that turns a Field.InputType constant into a fixed small integer, indexed
 * by the constant's ordinal(). Code can then switch on these numbers instead of on the enum
 * itself. The static block fills the table once when the class loads. Constants that cannot be
 * resolved at run time are skipped and keep the default 0.
 */
package garvetor;

import no.soldetec.data.model.metadata.Field;

public abstract class InputTypeSwitchMap
{

  /**
   * Sized from Field.InputType.values().length, so every ordinal is a valid index. text maps to 1
   * and so on through date_edit at 13, while 0 means no mapping.
   */
  public static final int[] $SwitchMap$no$soldetec$data$model$metadata$Field$InputType;

  static
  {
    $SwitchMap$no$soldetec$data$model$metadata$Field$InputType = new int [ Field.InputType.values().length ];
    try
    {
      // Each assignment has its own try. A constant missing at run time throws NoSuchFieldError,
      // which leaves only its own slot at 0 while the rest are still filled.
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.text.ordinal() ] = 1;
    } catch(NoSuchFieldError noSuchFieldError){}
    try
    {
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.numeric.ordinal() ] = 2;
    } catch(NoSuchFieldError noSuchFieldError){}
    try
    {
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.url.ordinal() ] = 3;
    } catch(NoSuchFieldError noSuchFieldError){}
    try
    {
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.acl.ordinal() ] = 4;
    } catch(NoSuchFieldError noSuchFieldError){}
    try
    {
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.list_numeric.ordinal() ] = 5;
    } catch(NoSuchFieldError noSuchFieldError){}
    try
    {
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.editable_list.ordinal() ] = 6;
    } catch(NoSuchFieldError noSuchFieldError){}
    try
    {
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.list_text.ordinal() ] = 7;
    } catch(NoSuchFieldError noSuchFieldError){}
    try
    {
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.list.ordinal() ] = 8;
    } catch(NoSuchFieldError noSuchFieldError){}
    try
    {
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.image.ordinal() ] = 9;
    } catch(NoSuchFieldError noSuchFieldError){}
    try
    {
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.check.ordinal() ] = 10;
    } catch(NoSuchFieldError noSuchFieldError){}
    try
    {
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.check_required.ordinal() ] = 11;
    } catch(NoSuchFieldError noSuchFieldError){}
    try
    {
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.date.ordinal() ] = 12;
    } catch(NoSuchFieldError noSuchFieldError){}
    try
    {
      $SwitchMap$no$soldetec$data$model$metadata$Field$InputType[ Field.InputType.date_edit.ordinal() ] = 13;
    } catch(NoSuchFieldError noSuchFieldError){}
  }
}
