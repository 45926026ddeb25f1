package io.realm;

/**
 * Realm reads and writes a record through these pairs: a string id, a boolean paused flag and a
 * long datetime.
 */
public interface PausedRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public boolean realmGet$paused();
    public void realmSet$paused(boolean value);
    public long realmGet$datetime();
    public void realmSet$datetime(long value);
}
