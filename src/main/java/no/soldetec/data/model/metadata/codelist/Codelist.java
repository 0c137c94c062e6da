package no.soldetec.data.model.metadata.codelist;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import no.soldetec.data.model.metadata.MetadataUtility;

/**
 * Metadata Codelist representation.
 * This class contains data corresponding to the XML element "codelist".
 * The purpose of this class is to store code lists used for selections in the data collection interface.
 *
 * <p>The lookup tables are only built for code lists based on static entries, i.e. when no source is set.</p>
 *
 * <p>When settings values via the set methods, please note the <a href="#commit()">commit()</a> method must be called before the
 * Codelist object can be used.</p>
 */
public class Codelist implements  Cloneable
{

    // Internal data
    private ArrayList<CodelistEntry> entries;							// Parsed code list
    private LinkedHashMap<Integer, String> codeTitleMap;				// Hashed code list
    private LinkedHashMap<String, Integer> titleCodeMap;				// Hashed reverse code list (lookup codes from titles)
    private LinkedHashMap<Integer, String> codeExternalValueMap;		// Hashed external values
    private LinkedHashMap<String, Integer> externalValueCodeMap;		// Hashed reverse external values (lookup codes from external values)
    private boolean hasExternalValues = false;							// True if links to external values exists

    // Data matching XML element attributes
    private String name;												// Name of codelist
    private String source;												// Source to be used for code list definition
    private String sourceSecondary;										// Optional secondary source

    /**
     * Add an entry to the code list.
     *
     * <p>When adding entries using this method, please note the <a href="#commit()">commit()</a> method must be called before the
     * Codelist object can be used.</p>
     *
     * @param entry New entry to be added.
     */
    public void addEntry(CodelistEntry entry)
    {
        if (entries == null)
            entries = new ArrayList<CodelistEntry>();
        entries.add(entry);
    }

    /**
     * Commit the current data to the codelist definitions.
     * This method must be called after all data has been set/added and before the codelist object is used.
     */
    public void commit()
    {
        try
        {
            if (source == null)				// The commit method should only be used when
            {								// the code list is based on static data - not on content from another data source
                // Recreate hash maps
                codeTitleMap = new LinkedHashMap<Integer, String>(entries.size());
                titleCodeMap = new LinkedHashMap<String, Integer>(entries.size());
                codeExternalValueMap = new LinkedHashMap<Integer, String>(entries.size());
                externalValueCodeMap = new LinkedHashMap<String, Integer>(entries.size());


                for (CodelistEntry entry : entries)
                {
                    codeTitleMap.put(entry.getCode(), entry.getTitle());
                    titleCodeMap.put(entry.getTitle(), entry.getCode());
                    String externalValue = entry.getExternalValue();
                    if (externalValue != null)
                    {
                        codeExternalValueMap.put(entry.getCode(), entry.getExternalValue());
                        externalValueCodeMap.put(externalValue, entry.getCode());
                        hasExternalValues = true;
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Codelist)
            return ((Codelist) o).name.equals(name);
        else
            return false;
    }

    public Integer getCodeFromExternalValue(String externalValue)
    {
        return ((externalValueCodeMap == null) ? null : externalValueCodeMap.get(externalValue));
    }

    public int getCodeFromIndex(int codeIdx)
    {
        return entries.get(codeIdx).getCode();
    }

    public Integer getCodeFromTitle(String title)
    {
        return titleCodeMap.get(title);
    }

    public String getExternalValueFromCode(int code)
    {
        return codeExternalValueMap.get(code);
    }

    public String getExternalValueFromIndex(int codeIdx)
    {
        return entries.get(codeIdx).getExternalValue();
    }

    public int getIndexOfCode(int code)
    {
        for (int i = 0; i < entries.size(); i++)
            if (entries.get(i).getCode() == code)
                return i;
        return -1;
    }

    public String getSelectorCodelistFromIndex(int codeIdx)
    {
        return entries.get(codeIdx).getCodelist();
    }

    public String getTitleFromCode(int code)
    {
        return (codeTitleMap == null) ? "" : codeTitleMap.get(code);
    }

    public String getTitleFromIndex(int codeIdx)
    {
        return entries.get(codeIdx).getTitle();
    }

    public void setEntries(ArrayList<CodelistEntry> newEntries)
    {
        entries = newEntries;

        for (CodelistEntry entry : entries)                                    // Decode strings with Unicode values etc.
            entry.setTitle(MetadataUtility.handleTextAttribute(entry.getTitle()));
    }

    public ArrayList<CodelistEntry> getEntries()
    {
        return entries;
    }

    public String getName()
    {
        return name;
    }

    public String getSource()
    {
        return source;
    }

    public String getSourceSecondary()
    {
        return sourceSecondary;
    }

    public boolean hasExternalValues()
    {
        return hasExternalValues;
    }

    public void setName(String newName)
    {
        name = newName;
    }

    public void setSource(String newSource)
    {
        source = newSource;
    }

    public void setSourceSecondary(String newSourceSecondary)
    {
        sourceSecondary = newSourceSecondary;
    }

}
