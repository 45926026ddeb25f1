package io.realm;

/**
 * Realm reads and writes a record through these realmGet$ and realmSet$ pairs: a string id, a
 * boolean accept flag and a long datetime.
 */
public interface AcceptRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public boolean realmGet$accept();
    public void realmSet$accept(boolean value);
    public long realmGet$datetime();
    public void realmSet$datetime(long value);
}
