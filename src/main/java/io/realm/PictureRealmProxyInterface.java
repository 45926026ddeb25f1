package io.realm;

/**
 * Realm uses these accessors for one picture: its id, a file path, an uploaded flag, and links to
 * both its ProjectPicture and its ServiceOrder.
 */
public interface PictureRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$path();
    public void realmSet$path(String value);
    public boolean realmGet$uploaded();
    public void realmSet$uploaded(boolean value);
    /**
     * Points back to the ProjectPicture whose pictures list can contain this Picture.
     */
    public btime.appcore.model.ProjectPicture realmGet$projectPicture();
    public void realmSet$projectPicture(btime.appcore.model.ProjectPicture value);
    public btime.appcore.model.ServiceOrder realmGet$serviceOrder();
    public void realmSet$serviceOrder(btime.appcore.model.ServiceOrder value);
}
