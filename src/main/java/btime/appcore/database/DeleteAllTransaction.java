/*
 * A Realm write transaction that deletes every object in the Realm.
 */
package btime.appcore.database;

import io.realm.Realm;

final class DeleteAllTransaction implements Realm.Transaction {
    @Override
    public void execute(Realm realm) {
        realm.deleteAll();
    }
}
