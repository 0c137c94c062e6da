package app.callback2;

/** One occupant of a census record, as the occupant list shows it. */
public final class Person {
    public String firstName;
    public String middleName;
    public String lastName;
    public String address;
    public String occupation;
    public String birthPlace;
    public String birthDate;
    /** The person's page in the census source, opened by the row's link button. */
    public String url;
}
