package io.realm;

/**
 * Realm uses these accessors for a group of pictures tied to one place: its id, a quantity, the
 * place string, its ServiceOrder, and a RealmList of Picture.
 */
public interface ProjectPictureRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public int realmGet$quantity();
    public void realmSet$quantity(int value);
    public String realmGet$place();
    public void realmSet$place(String value);
    public btime.appcore.model.ServiceOrder realmGet$serviceOrder();
    public void realmSet$serviceOrder(btime.appcore.model.ServiceOrder value);
    /**
     * To-many link; each Picture in it can also point back through its own
     * realmGet$projectPicture.
     */
    public RealmList<btime.appcore.model.Picture> realmGet$pictures();
    public void realmSet$pictures(RealmList<btime.appcore.model.Picture> value);
}
