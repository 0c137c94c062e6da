/*
 * Turns a JSON array of records into a list of AdaptiveRecord objects by walking the parser's
 * tokens by hand. Each object in the array becomes one record. If the object's first field is
 * "__type", that value becomes the record type and the fields of nested objects are flattened into
 * the attributes. Any other record keeps only its top-level scalar fields, plus an "_acl" array
 * joined with commas. Nested data that is not kept is skipped by counting open and close tokens,
 * so each record ends on a known boundary before the next START_OBJECT is searched for.
 */
package no.soldetec.data.source.adaptive;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Deserializer for an array of Adaptive JSON records into a list of AdaptiveRecord objects.
 */
public class AdaptiveRecordDeserializer extends JsonDeserializer
{

    /**
     * Jackson calls this with the parser on the array's START_ARRAY token, and setRecords receives
     * the returned list.
     */
    @Override
    public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
    {
        JsonToken token;
        String fieldName;
        int level;
        List<AdaptiveRecord> records = new ArrayList<AdaptiveRecord>();
        AdaptiveRecord newRecord;

        // For [] this lands directly on END_ARRAY, the loop never runs, and an empty list is
        // returned.
        token = jp.nextToken();
        // The label lets the inner do-while jump back here once a record is stored. A null token
        // means the input ended.
        recordLoop:
        while (token != null && token != JsonToken.END_ARRAY)			// Iterate through the array (and return on last element)
        {

            // Parse a record
            newRecord = new AdaptiveRecord();

            // Tokens other than START_OBJECT are skipped here, such as the END_OBJECT left by a
            // record without __type or a scalar array element. Reaching END_ARRAY ends both loops.
            do																// tokens scanned until the START_OBJECT of the next record is found
            {

                if (token == JsonToken.START_OBJECT)								// START object of the record found
                {

                    token = jp.nextToken();										// Next token is the field name or the "__type" field indicating the record type
                    // An empty object {} still yields a record, with no type and a null attribute
                    // map. Only the first field name selects the mode, so a "__type" that appears
                    // later is stored as an ordinary attribute.
                    if (token == JsonToken.END_OBJECT)
                    {
                        // Empty record: no fields to read
                    }
                    else if (!jp.getCurrentName().equals("__type"))
                    {

                        // No __type: read every field as a normal attribute until the end of the object
                        while (true)
                        {
                            while (token != JsonToken.FIELD_NAME)					// Iterate until the next field name is found
                                token = jp.nextToken();
                            fieldName = jp.getCurrentName();						// Found the field name (the actual key for the next value)


                            token = jp.nextValue();
                            if (token == JsonToken.START_OBJECT)					// Start object (lookup object found)
                            {

                                // Nested objects are dropped in this mode. For "x":{"y":{}} the
                                // depth goes 1 to 2 on the inner brace, then 2 to 1 to 0 on the
                                // two closing braces, and the loop stops on the brace that closes
                                // the value.
                                level = 1;
                                while (true)
                                {
                                    token = jp.nextToken();
                                    if (token == JsonToken.END_OBJECT)
                                    {
                                        level--;
                                        if (level == 0)
                                            break;
                                    }
                                    else if (token == JsonToken.START_OBJECT)
                                        level++;
                                }

                                // Moves to the next FIELD_NAME or to the record's END_OBJECT,
                                // which the exit check below tests.
                                token = jp.nextToken();



                            }
                            else if (token == JsonToken.START_ARRAY)				// Start array
                            {

                                if (fieldName.equals("_acl"))
                                {
                                    // The "_acl" elements are joined with commas, so
                                    // ["read","write"] becomes "read,write" and [] becomes "".
                                    String accessTags = "";
                                    while (true)
                                    {
                                        token = jp.nextToken();
                                        if (token == JsonToken.END_ARRAY)
                                            break;
                                        if (accessTags.length() > 0)
                                            accessTags += ",";
                                        accessTags += jp.getValueAsString();
                                    }
                                    newRecord.addAttribute(fieldName, accessTags);
                                    android.util.Log.d("AdaptiveRecordDeser", "ACL read is " + accessTags);
                                    token = jp.nextToken();							// Move to next token (next field or end object)
                                }
                                else
                                {
                                    // Other arrays are skipped by counting array brackets only;
                                    // any objects inside them are passed over because their braces
                                    // are balanced.
                                    level = 1;
                                    while (true)
                                    {
                                        token = jp.nextToken();
                                        if (token == JsonToken.END_ARRAY)
                                        {
                                            level--;
                                            if (level == 0)
                                                break;
                                        }
                                        else if (token == JsonToken.START_ARRAY)
                                            level++;
                                    }

                                    token = jp.nextToken();


                                }



                            }
                            else                                                 // Plain value
                            {

                                // The value is stored as the parser's text, so 42 becomes "42".
                                // addAttribute never replaces a key, so the first of a repeated
                                // field wins.
                                newRecord.addAttribute(fieldName, jp.getText());

                                token = jp.nextToken();						// Move to next token (next field or end object)

                            }

                            // The loop stops on END_OBJECT without advancing past it; the outer
                            // do-while skips that token when it looks for the next record.
                            if (token == null || token == JsonToken.END_OBJECT)
                                break;
                        }

                    }
                    else
                    {
                        // Start of record found
                        jp.nextValue();								// Move to the value of the __type field
                        newRecord.set__type(jp.getText());
                        token = jp.nextToken();						// Move to field name
                        // Each pass starts on a FIELD_NAME and must leave the token on the next
                        // FIELD_NAME or on the record's END_OBJECT.
                        while (token != JsonToken.END_OBJECT && token != null)
                        {
                            fieldName = jp.getCurrentName();					// Get field name

                            token = jp.nextValue();
                            if (token == JsonToken.START_ARRAY)
                            {
                                // A list of items
                                level = 1;
                                while (level > 0)
                                {
                                    token = jp.nextToken();
                                    if (token == JsonToken.START_ARRAY)
                                        level++;
                                    else if (token == JsonToken.END_ARRAY)
                                        level--;
                                }
                                token = jp.nextToken();									// Start new field

                            }
                            else if (token == JsonToken.START_OBJECT)
                            {
                                // Fields of a nested object are added under their own names,
                                // without the outer field's name. Depth starts at 0 because the
                                // opening brace is already consumed. For example,
                                // "owner":{"name":"A","unit":{"id":7}} adds name "A" and id "7".
                                level = 0;
                                while (true)
                                {
                                    // nextValue passes over FIELD_NAME tokens, so getCurrentName
                                    // below gives the name of the value just read.
                                    token = jp.nextValue();
                                    if (level == 0 && token == JsonToken.END_OBJECT)
                                        break;
                                    else if (token == JsonToken.START_OBJECT)
                                        level++;
                                    else if (token == JsonToken.END_OBJECT)
                                        level--;
                                    else
                                    {

                                        fieldName = jp.getCurrentName();					// Get field name
                                        String value = jp.getText();
                                        if (value != null)
                                            android.util.Log.d("AdaptiveRecordDeseriali", fieldName + ": " + value + " received");
                                        else
                                            android.util.Log.d("AdaptiveRecordDeseriali", fieldName + " null received");

                                        if ("man_day".equals(fieldName))
                                        {
                                            if (value != null)
                                                android.util.Log.d("AdaptiveRecordDeseriali", "Man day " + value + " received");
                                            else
                                                android.util.Log.d("AdaptiveRecordDeseriali", "Man day null received");
                                        }

                                        if (value == null || fieldName == null)
                                            continue;

                                        // Both a JSON null and the string "null" give the text
                                        // "null" here, and either is stored as a null attribute.
                                        if (value.equals("null"))
                                            newRecord.addAttribute(fieldName, null);
                                        else
                                            newRecord.addAttribute(fieldName, value);
                                    }
                                }
                                token = jp.nextToken();									// Start new field
                            }
                            else
                            {
                                // Pack attribute
                                String value = jp.getText();							// Get value of attribute
                                // Top-level scalars follow the same rule: "null" becomes a null
                                // attribute, any other text is stored as it is, and an existing
                                // key is kept.
                                if (value.equals("null"))
                                    newRecord.addAttribute(fieldName, null);
                                else
                                    newRecord.addAttribute(fieldName, value);
                                token = jp.nextToken();									// Start new field
                            }
                        }
                        // Unlike the other mode, this steps past the record's END_OBJECT, leaving
                        // the next START_OBJECT or the array's END_ARRAY.
                        token = jp.nextToken();										// Step past END_OBJECT
                    }
                    records.add(newRecord);										// Pack the new record
                    continue recordLoop;										// Start on the next record

                }
                else
                    token = jp.nextToken();

            }
            while (token != JsonToken.END_ARRAY);

        }

        // Returned as a raw Object; setRecords types it as a List of AdaptiveRecord.
        return records;

    }
}
