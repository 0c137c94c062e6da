/*
 * Mutable holder for registration details. Each value is a public String field with a plain getter
 * and setter, so it can be filled either directly or through the setters and read as bean
 * properties.
 */
package no.soldetec.data.source.adaptive;

public class RegisterUserRequest {
    public String firstName;
    public String surName;
    public String email;
    public String pass;
    public String clientId;
    public String url;

    /**
     * The no-argument constructor leaves every field null, and nothing checks that a field is set
     * before it is read.
     */
    public RegisterUserRequest() {

    }

    public String getClientId() {
        return clientId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPass() {
        return pass;
    }

    public String getSurName() {
        return surName;
    }

    public String getUrl() {
        return url;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
