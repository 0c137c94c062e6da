package no.soldetec.data.model.metadata.helpfiles;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Metadata helpfiles representation.
 *
 * This class contains data corresponding to the XML element "helpfiles".
 */
public class Helpfiles
{

    // Internal data
    private ArrayList<Helpfilelist> helpfilelists;					// All helpfile lists
    private LinkedHashMap<String, Helpfilelist> helpfilelistMap;	// Hashed helpfile lists


    public Helpfiles()
    {
    }

    /**
     * Commit the current data to the helpfile definitions.
     * This method must be called after all data has been set/added and before the Helpfiles object is used.
     */
    public void commit()
    {
        // Recreate hash maps
        helpfilelistMap = new LinkedHashMap<String, Helpfilelist>(helpfilelists.size());
        for (Helpfilelist helpfileList : helpfilelists)
            helpfilelistMap.put(helpfileList.getName(), helpfileList);
    }

    public Helpfilelist getHelpfilelist(String listName)
    {
        return helpfilelistMap.get(listName);
    }

    public ArrayList<Helpfilelist> getHelpfilelists()
    {
        return helpfilelists;
    }

    public void setHelpfilelists(ArrayList<Helpfilelist> newHelpfilelists)
    {
        helpfilelists = newHelpfilelists;
    }

}
