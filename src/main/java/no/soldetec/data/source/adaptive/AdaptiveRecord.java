package no.soldetec.data.source.adaptive;

import java.util.LinkedHashMap;

/**
 * Adaptive record representation.
 *
 * This class is specifically made for the Adaptive server REST API json response.
 * It has a deserializer for records coming from Adaptive.
 *
 */
public class AdaptiveRecord
{

    // Internal data
    public LinkedHashMap<String, String> attributes;
    public String text;
    public String value;
    public String type;



    /**
     * Set an attribute of the record. If the attribute already exists,  it is NOT replaced.
     *
     * @param key		The key for the attribute
     * @param value		Value of the attribute
     */
    public final void addAttribute(String key, String value)
    {
        if (attributes == null)
            attributes = new LinkedHashMap<String, String>();
        if (!attributes.containsKey(key))
            attributes.put(key, value);
    }


    /**
     * Get the value of a record attribute.
     *
     * @param key		The name (key in lookup table) of the attribute.
     *
     * @return The attribute value, or null if it doesn't exist.
     */
    public final String getAttribute(String key)
    {
        if (attributes == null || ! attributes.containsKey(key))
            return null;
        else
            return attributes.get(key);
    }

    public LinkedHashMap<String, String> getAttributes()
    {
        return attributes;
    }

    public String getText()
    {
        return text;
    }

    public String getValue()
    {
        return value;
    }

    public String get__type()
    {
        return type;
    }

    public void setText(String newText)
    {
        text = newText;
    }

    public void setValue(String newValue)
    {
        value = newValue;
    }

    public void set__type(String newType)
    {
        type = newType;
    }

}
