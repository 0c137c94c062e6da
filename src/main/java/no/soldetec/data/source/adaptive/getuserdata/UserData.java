/*
 * Holds one user's profile as read from a user-data reply: identifiers, name parts, contact and
 * work details, and a postal address. Each accessor pair is named so that Jackson derives the same
 * underscored key as its field. For example, getFirst_name drops get and lowercases F to give
 * first_name, so the field and its accessors describe a single property.
 */
package no.soldetec.data.source.adaptive.getuserdata;

public class UserData {
    public String uuid;
    /**
     * Primitive int, so a reply without an id leaves 0 rather than null, while every String field
     * stays null when its key is absent.
     */
    public int id;

    public String email;
    public String first_name;
    public String middle_name;
    public String last_name;
    public String nick_name;
    public String www;
    public String phone;
    public String mobile;
    public String company;
    public String department;
    public String held_position;
    public String profile;
    public String description;
    /**
     * The address is split into street, house number, flat number, post code, post-code area name,
     * city and country, each under its own key, so a full address has to be assembled from the
     * parts.
     */
    public String address_street;
    public String address_house_no;
    public String address_flat_no;
    /**
     * Unlike the other address parts this is a primitive int, so an absent post code reads as 0.
     */
    public int    address_post_code;
    public String address_post_code_area_name;
    public String address_city;
    public String address_country;

    /**
     * The getters and setters below only read and write the public fields with no checks or
     * conversion, so assigning a field directly has the same effect.
     */
    public String getAddress_city() {
        return address_city;
    }

    public String getAddress_country() {
        return address_country;
    }

    public String getAddress_flat_no() {
        return address_flat_no;
    }

    public String getAddress_house_no() {
        return address_house_no;
    }

    public int getAddress_post_code() {
        return address_post_code;
    }

    public String getAddress_post_code_area_name() {
        return address_post_code_area_name;
    }

    public String getAddress_street() {
        return address_street;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getHeld_position() {
        return held_position;
    }

    /**
     * The numeric id is separate from the string uuid returned by getUuid; both are filled from
     * the same reply.
     */
    public int getId() {
        return id;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfile() {
        return profile;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWww() {
        return www;
    }

    public void setAddress_city(String address_city) {
        this.address_city = address_city;
    }

    public void setAddress_country(String address_country) {
        this.address_country = address_country;
    }

    public void setAddress_flat_no(String address_flat_no) {
        this.address_flat_no = address_flat_no;
    }

    public void setAddress_house_no(String address_house_no) {
        this.address_house_no = address_house_no;
    }

    public void setAddress_post_code(int address_post_code) {
        this.address_post_code = address_post_code;
    }

    public void setAddress_post_code_area_name(String address_post_code_area_name) {
        this.address_post_code_area_name = address_post_code_area_name;
    }

    public void setAddress_street(String address_street) {
        this.address_street = address_street;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setHeld_position(String held_position) {
        this.held_position = held_position;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * setUuid and setId are independent, so setting one leaves the other unchanged.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWww(String www) {
        this.www = www;
    }
}
