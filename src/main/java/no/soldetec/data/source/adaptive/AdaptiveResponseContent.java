/*
 * Holds the content of one REST response as Jackson binds it: session and user details, error
 * details, a total, a type, and the data and records lists. The records list is read through
 * AdaptiveRecordDeserializer. Fields are public and also reachable through getters and setters,
 * which carry the JSON names where those differ.
 */
package no.soldetec.data.source.adaptive;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * Data responses from Adaptive server REST API calls.
 * This class is specifically made for the Adaptive server REST API json response.
 *
 */
public class AdaptiveResponseContent
{

    public String sessionId;
    public String userUuid;
    /**
     * Boolean wrappers stay null when the key is absent, which tells a flag that was never sent
     * apart from false.
     */
    public Boolean canChangePassword;
    public Boolean canEditUserDetails;
    public AdaptiveException exception;
    public AdaptiveException[] exceptions;
    public int total = 0;
    public String type;
    /**
     * These are raw lists; the element types come from the setters, so data holds Data entries and
     * records holds AdaptiveRecord objects.
     */
    public List data;
    public List records;
    public boolean success;

    /**
     * One key and value entry of the data list, with its type read from the "__type" key through
     * set__type.
     */
    public static class Data
    {
        public String key;
        public String value;
        public String type;

        public String getKey()
        {
            return key;
        }

        public String getValue()
        {
            return value;
        }

        public String get__type()
        {
            return type;
        }

        public void setKey(String key)
        {
            this.key = key;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public void set__type(String type)
        {
            this.type = type;
        }

    }

    public final boolean isSuccess()
    {
        return success;
    }

    /**
     * The annotation binds the capitalised key "CanChangePassword" to this property for reading
     * and writing alike; SessionId and UserUuid below work the same way.
     */
    @JsonProperty("CanChangePassword")
    public Boolean getCanChangePassword()
    {
        return canChangePassword;
    }

    @JsonProperty("CanEditUserDetails")
    public Boolean getCanEditUserDetails()
    {
        return canEditUserDetails;
    }

    public List<Data> getData()
    {
        return data;
    }

    public AdaptiveException getException()
    {
        return exception;
    }

    public AdaptiveException[] getExceptions()
    {
        return exceptions;
    }

    public List<AdaptiveRecord> getRecords()
    {
        return records;
    }

    @JsonProperty("SessionId")
    public String getSessionId()
    {
        return sessionId;
    }

    public int getTotal()
    {
        return total;
    }

    public String get__type()
    {
        return type;
    }

    @JsonProperty("UserUuid")
    public String getUserUuid()
    {
        return userUuid;
    }

    public void setCanChangePassword(Boolean canChangePassword)
    {
        this.canChangePassword = canChangePassword;
    }

    public void setCanEditUserDetails(Boolean canEditUserDetails)
    {
        this.canEditUserDetails = canEditUserDetails;
    }

    public void setData(List<Data> data)
    {
        this.data = data;
    }

    public void setException(AdaptiveException exception)
    {
        this.exception = exception;
    }

    public void setExceptions(AdaptiveException[] exceptions)
    {
        this.exceptions = exceptions;
    }

    /**
     * The records array is parsed by AdaptiveRecordDeserializer instead of default binding, and
     * this setter receives the list it builds.
     */
    @JsonProperty("records")
    @JsonDeserialize(using = AdaptiveRecordDeserializer.class)
    public void setRecords(List<AdaptiveRecord> records)
    {
        this.records = records;
    }

    /**
     * Accepts a sessionExpired key and discards its value; nothing is stored.
     */
    public void setSessionExpired(boolean sessionExpired)
    {
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    public void setUserUuid(String userUuid)
    {
        this.userUuid = userUuid;
    }

    public void set__type(String type)
    {
        this.type = type;
    }

}
