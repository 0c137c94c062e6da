package no.soldetec.data.source.adaptive;

/**
 * Representation of an Adaptive exception.
 * This class is specifically made for the Adaptive server REST API json response.
 *
 */
public class AdaptiveException
{

    public String code = "";
    public String exception = "";
    public String msg = "";

    public String getCode()
    {
        return code;
    }

    public String getException()
    {
        return exception;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setException(String exception)
    {
        this.exception = exception;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

}
