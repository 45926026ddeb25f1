/*
 * Declares a getter and a setter for each of the nine User fields, named with the realmGet$ and
 * realmSet$ prefixes. The test helper sets a new User's id and name through these before storing
 * it.
 */
package io.realm;

/**
 * Realm accessor pairs for a User: its profile, firstAccess as text and the apikey.
 */
public interface UserRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$cellNumber();
    public void realmSet$cellNumber(String value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$picture();
    public void realmSet$picture(String value);
    public String realmGet$firstAccess();
    public void realmSet$firstAccess(String value);
    public String realmGet$company();
    public void realmSet$company(String value);
    public String realmGet$apikey();
    public void realmSet$apikey(String value);
}
