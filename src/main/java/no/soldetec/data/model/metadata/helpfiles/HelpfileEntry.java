package no.soldetec.data.model.metadata.helpfiles;

/**
 * Entries in a metadata helpfile list.
 * An entry holds the title shown to the user and the name of the help file it opens.
 */
public class HelpfileEntry
{

    private String text;				// The title of the help file shown in the list
    private String file;				// The name of the help file

    public String getText()
    {
        return text;
    }

    public String getFile()
    {
        return file;
    }

    public void setText(String newText)
    {
        text = newText;
    }

    public void setFile(String newFile)
    {
        file = newFile;
    }

}
