package io.realm;

/**
 * Realm uses these accessor pairs for a completion record: an id, an unproductive flag with a
 * reason and a reason description, a systemStatus flag, a sign path, the employee's name and code,
 * and a datetime stored as long.
 */
public interface CompletedRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public boolean realmGet$unproductive();
    public void realmSet$unproductive(boolean value);
    public String realmGet$reason();
    public void realmSet$reason(String value);
    public String realmGet$reasonDescription();
    public void realmSet$reasonDescription(String value);
    public boolean realmGet$systemStatus();
    public void realmSet$systemStatus(boolean value);
    /**
     * Holds a path string to a stored signature, not the image data itself.
     */
    public String realmGet$signPath();
    public void realmSet$signPath(String value);
    public String realmGet$employeeName();
    public void realmSet$employeeName(String value);
    public String realmGet$employeeCode();
    public void realmSet$employeeCode(String value);
    public long realmGet$datetime();
    public void realmSet$datetime(long value);
}
