/*
 * Part of the stand-in for Realm: the base of the stored models.
 */
package io.realm;

public abstract class RealmObject {

    /**
     * The store that holds this object; null while it is unmanaged or after it was deleted.
     */
    RealmStore store;

    public void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This object is not managed by a Realm, or was already deleted.");
        }
        store.checkInTransaction();
        store.delete(this);
    }
}
