package no.soldetec.data.model.metadata.helpfiles;

import java.util.ArrayList;

/**
 * Metadata helpfile lists representation.
 *
 * This class contains data corresponding to the XML element "helpfilelist".
 */
public class Helpfilelist implements Cloneable
{

    // Internal data
    private ArrayList<HelpfileEntry> entries;		// List of helpfile entries

    // Fields matching XML element attributes
    private String name;							// Name of the helpfile list

    public String getFileFromIndex(int idx)
    {
        return entries.get(idx).getFile();
    }

    public String getTextFromIndex(int idx)
    {
        return entries.get(idx).getText();
    }

    /**
     * Commit the current data to the helpfileList definitions.
     * Nothing needs to be prepared for helpfile lists, so this does nothing.
     */
    public void commit()
    {
    }

    public ArrayList<HelpfileEntry> getEntries()
    {
        return entries;
    }

    public String getName()
    {
        return name;
    }

    public void setEntries(ArrayList<HelpfileEntry> newEntries)
    {
        entries = newEntries;
    }

    public void setName(String newName)
    {
        name = newName;
    }

}
