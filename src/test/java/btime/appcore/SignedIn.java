/*
 * Test helpers for a signed-in start. One starts and resets the BackEnd, writes an apikey into the
 * package-named preferences where the request tasks read it, and stores a User so the Realm user
 * check passes. The other stores a ServiceOrder with an id, an OS- prefixed provider id and a
 * status.
 */
package btime.appcore;

import android.content.Context;

import btime.appcore.database.Database;
import btime.appcore.model.ServiceOrder;
import btime.appcore.model.User;

import io.realm.Realm;

import org.robolectric.RuntimeEnvironment;

import standin.BackEnd;

/**
 * The state a sign-in leaves: the back end's seed technician stored with its apikey, and local
 * orders as a download stores them.
 */
public final class SignedIn {

    public static final String USERNAME = "carlos@tecnicos.example";

    public static MyApplication carlos() throws Exception {
        BackEnd.start();
        BackEnd.reset();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // commit writes synchronously rather than later as apply would, so a task started right
        // after already sees the key.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("apikey", "chave-carlos").commit();
        User user = new User();
        user.realmSet$id("1");
        user.realmSet$name("Carlos Souza");
        Realm realm = Realm.getDefaultInstance();
        // Only the id and name are set, which is enough for Database.getUser to find a user.
        Database.updateRealmObject(realm, user);
        realm.close();
        return app;
    }

    public static ServiceOrder order(Realm realm, String id, String status) {
        ServiceOrder order = new ServiceOrder();
        order.realmSet$id(id);
        order.realmSet$idByProvider("OS-" + id);
        order.realmSet$serviceStatus(status);
        Database.updateRealmObject(realm, order);
        // The returned object is the one read back from the Realm by id, not the instance built
        // above.
        return Database.getServiceOrder(realm, id);
    }
}
