/*
 * Holds one row of tellturfamily: id, userId and mainMember are fixed at construction, while the
 * other fields can be edited before the object is written back. partOfTrip starts false until the
 * reader sets it.
 */
package app.storage;

public final class FamilyMember implements Cloneable {
    public final long id;
    public String nickname;
    public final Integer userId;
    public final boolean mainMember;
    public boolean partOfTrip;
    public Integer bedriftId;
    public String yearOfBirth;
    public String friluftsraadUuid;

    public FamilyMember(long id, String nickname, Integer userId, boolean mainMember, Integer bedriftId, String yearOfBirth, String friluftsraadUuid) {
        this.partOfTrip = false;
        this.id = id;
        this.nickname = nickname;
        this.userId = userId;
        this.mainMember = mainMember;
        this.bedriftId = bedriftId;
        this.yearOfBirth = yearOfBirth;
        this.friluftsraadUuid = friluftsraadUuid;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        // Cloneable lets Object.clone make a field-by-field copy; the String and Integer fields
        // are immutable, so the copy shares nothing that can change in place.
        return super.clone();
    }
}
