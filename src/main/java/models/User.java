/*
 * Gathers what is kept about one user into a single object: id, userName, name, lastName, email,
 * password, street, zipCode, city, phone, token, fbUid and the socialAccount flag. Every field
 * starts null or false and changes only through the setters. The class does no checking, so any
 * value, null included, is stored as given. Code that reads a field has to allow for null whenever
 * the matching setter has not been called, and socialAccount, being a primitive, is never null.
 */
package models;

/**
 * The signed-in user, kept in the local Realm (primary key: id).
 */
public class User {

    private String id;
    private String userName;
    private String name;
    private String lastName;
    private String email;
    private String password;
    private String street;
    private String zipCode;
    private String city;
    private String phone;
    private String token;
    private String fbUid;
    private boolean socialAccount;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }

    public String getZipCode() { return zipCode; }
    public void setZipCode(String zipCode) { this.zipCode = zipCode; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getPhone() { return phone; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public String getFbUid() { return fbUid; }
    public void setFbUid(String fbUid) { this.fbUid = fbUid; }

    public boolean isSocialAccount() { return socialAccount; }
    public void setSocialAccount(boolean socialAccount) { this.socialAccount = socialAccount; }
}
