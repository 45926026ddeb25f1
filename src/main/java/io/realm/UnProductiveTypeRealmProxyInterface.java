package io.realm;

/**
 * Realm reads and writes a string id and a name through these pairs.
 */
public interface UnProductiveTypeRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
}
