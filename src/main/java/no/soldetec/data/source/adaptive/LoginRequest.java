/*
 * Plain holder for an email and a password string, reachable directly or through getters and
 * setters, with no validation.
 */
package no.soldetec.data.source.adaptive;

public class LoginRequest
{

    public String email;
    public String pass;

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getPass()
    {
        return pass;
    }

    public void setPass(String pass)
    {
        this.pass = pass;
    }

}
