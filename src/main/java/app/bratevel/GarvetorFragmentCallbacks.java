package app.bratevel;

/**
 * The screen a NewMemberFragment reports to (FamilyMembersFragment); the dialog casts it back to
 * that screen to reload the members after one is added.
 */
public interface GarvetorFragmentCallbacks {
}
