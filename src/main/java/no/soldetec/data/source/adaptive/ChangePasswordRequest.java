/*
 * Plain holder for two password strings, the current one and the new one, reachable as public
 * fields or through getters and setters, with no checks.
 */
package no.soldetec.data.source.adaptive;

public class ChangePasswordRequest
{

    public String currentPass;
    public String newPass;

    public String getCurrentPass()
    {
        return currentPass;
    }

    public void setCurrentPass(String currentPass)
    {
        this.currentPass = currentPass;
    }

    public String getNewPass()
    {
        return newPass;
    }

    public void setNewPass(String newPass)
    {
        this.newPass = newPass;
    }

}
