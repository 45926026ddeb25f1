package io.realm;

/**
 * Realm reads and writes a string id and a long datetime through these pairs.
 */
public interface ReceivedRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public long realmGet$datetime();
    public void realmSet$datetime(long value);
}
