package no.soldetec.data.model.metadata.codelist;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Metadata codelists representation.
 */
public class Codelists
{

    // Internal data
    private ArrayList<Codelist> codelists = new ArrayList<Codelist>();	// All codelists
    private LinkedHashMap<String, Codelist> codelistMap = new LinkedHashMap<String, Codelist>();	// Hashed codelists

    // Fields matching XML element attributes
    private int version;				// Version of the metadata object

    /**
     * Add a new codelist, replacing an existing codelist with the same name.
     *
     * @param newCodelist New codelist to add.
     */
    public void addCodelist(Codelist newCodelist)
    {
        if (!codelistMap.containsKey(newCodelist.getName()))
        {
            codelists.add(newCodelist);
            codelistMap.put(newCodelist.getName(), newCodelist);
        }
        else
        {
            // Codelist exist, replace with new one
            codelists.remove(codelistMap.get(newCodelist.getName()));
            codelistMap.remove(newCodelist.getName());
            codelists.add(newCodelist);
            codelistMap.put(newCodelist.getName(), newCodelist);
        }
    }

    /**
     * Commit the current data to the codelist definitions.
     * This method must be called after all data has been set/added and before the metadata object is used.
     */
    public void commit()
    {
        // Recreate hash maps
        codelistMap.clear();

        for (Codelist codelist : codelists)
        {
            codelist.commit();
            codelistMap.put(codelist.getName(), codelist);
        }

    }

    public Codelist getCodelist(String codelistName)
    {
        return codelistMap.get(codelistName);
    }

    public void replaceCodelist(Codelist newCodelist)
    {
        codelists.remove(newCodelist);						// Remove old codelist if it exists in the list
        codelists.add(newCodelist);							// Add the new codelist to the list data
        codelistMap.put(newCodelist.getName(), newCodelist);	// Replace in the hashed objects
    }

    public void setCodelists(ArrayList<Codelist> newCodelists)
    {
        codelists = newCodelists;
        commit();
    }

    public ArrayList<Codelist> getCodelists()
    {
        return codelists;
    }

    public int getVersion()
    {
        return version;
    }

    public void setCodelist(ArrayList<Codelist> newCodelists)
    {
        codelists = newCodelists;
    }

    public int setVersion()
    {
        return version;
    }

}
