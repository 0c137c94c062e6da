/*
 * Declares OptionForm, the final Form subclass that FieldFactory.addListTextField requires.
 */
package forms;

import no.soldetec.data.model.metadata.Form;

public final class OptionForm extends Form {

}
