package app.dialog;

/**
 * A dialog that offers one product; InfoClickListener checks whether productId is owned.
 */
public abstract class InfoDialog extends TransparentDialogFragment {
    /** SKU of the product the dialog offers. */
    public String productId;
}
