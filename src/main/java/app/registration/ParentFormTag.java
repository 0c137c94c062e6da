package app.registration;

/**
 * Marker type: passing a null of this type to RegistrationClickListener picks the "previous
 * (parent) form" action.
 */
public final class ParentFormTag {

    private ParentFormTag() {
    }
}
