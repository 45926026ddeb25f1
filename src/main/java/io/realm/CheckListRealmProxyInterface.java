package io.realm;

/**
 * Realm uses these realmGet$ and realmSet$ accessors for one checklist entry: its id, category,
 * name, ask, type, categoryOrder and internalId strings, an int order, and a link to its
 * ServiceOrder.
 */
public interface CheckListRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$category();
    public void realmSet$category(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$ask();
    public void realmSet$ask(String value);
    public int realmGet$order();
    public void realmSet$order(int value);
    public String realmGet$type();
    public void realmSet$type(String value);
    /**
     * A single object link; ServiceOrder in turn holds a RealmList of CheckList through
     * realmGet$checkLists.
     */
    public btime.appcore.model.ServiceOrder realmGet$serviceOrder();
    public void realmSet$serviceOrder(btime.appcore.model.ServiceOrder value);
    public String realmGet$categoryOrder();
    public void realmSet$categoryOrder(String value);
    public String realmGet$internalId();
    public void realmSet$internalId(String value);
}
