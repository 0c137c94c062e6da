package app.bratevel;

/**
 * FamilyMemberClickListener calls confirm only when the family selection was changed.
 */
public interface ConfirmListener
{
	/**
	 * Is called when a family dialog is closed.
	 */
    void confirm();
}
