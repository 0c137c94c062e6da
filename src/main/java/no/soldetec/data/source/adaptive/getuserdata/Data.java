/*
 * Holds one key/value item of a user-data reply: a string key, a UserData value and a type string,
 * which Jackson binds from the JSON key __type through set__type.
 */
package no.soldetec.data.source.adaptive.getuserdata;

public class Data {
    public String key;
    public UserData value;
    public String type;

    public String getKey() {
        return key;
    }

    public UserData getValue() {
        return value;
    }

    public String get__type() {
        return type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(UserData value) {
        this.value = value;
    }

    public void set__type(String type) {
        this.type=type;
    }
}
