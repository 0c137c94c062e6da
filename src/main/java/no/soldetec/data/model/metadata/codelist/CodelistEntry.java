package no.soldetec.data.model.metadata.codelist;

/**
 * Entries in a metadata codelist.
 * An entry holds a code with its title and an optional external value.
 */
public class CodelistEntry implements Cloneable, Comparable<CodelistEntry>
{

    private int code;					// The numerical code
    private String codelist;			// Codelist used by element next level down (or indirect pointer to other codelist)
    private String title;				// The title (short, readable description) of the code

    private String externalValue;		// An optional external reference to the code (foreign key, objectnumber, code in other systems, ...)


    public CodelistEntry()
    {
    }

    /**
     * Constructor
     *
     * @param newCode			The code used in db records
     * @param newTitle			The descriptive title of the item stored in the record
     * @param newExternalValue	An optional external reference to the code (foreign key, objectnumber, code in other systems, ...)
     */
    public CodelistEntry(int newCode, String newTitle, String newExternalValue)
    {
        code = newCode;
        title = newTitle;
        externalValue = newExternalValue;
    }

    /**
     * Compare two codes using their titles.
     *
     * @return <0 if this item is less than the specified object, 0 if this object is equal to the specified object, or >0 if this object is greater than the specified object.
     *
     * @param entry		The CodelistEntry object to compare with.
     */
    public int compareTo(CodelistEntry entry)
    {
        return title.toLowerCase().compareTo(entry.title.toLowerCase());
    }

    public int getCode()
    {
        return code;
    }

    public String getCodelist()
    {
        return codelist;
    }

    public String getExternalValue()
    {
        return externalValue;
    }

    public String getTitle()
    {
        return title;
    }

    public void setCode(int newCode)
    {
        code = newCode;
    }

    public void setCodelist(String newCodelist)
    {
        codelist = newCodelist;
    }

    public void setExternalValue(String newExternalValue)
    {
        externalValue = newExternalValue;
    }

    public void setTitle(String newTitle)
    {
        title = newTitle;
    }

}
