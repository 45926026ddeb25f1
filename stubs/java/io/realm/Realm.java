/*
 * Stand-in for Realm (io.realm.Realm of the RealmConfiguration.Builder(Context) era), which is not
 * served and needs native libraries. An in-memory store per configuration, shared by every
 * instance and thread; only the members the app calls.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm {

    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    final RealmStore store;
    private final Looper looper = Looper.myLooper();
    private final List<RealmChangeListener<Realm>> listeners = new CopyOnWriteArrayList<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    Realm(RealmStore store) {
        this.store = store;
        store.instances.add(this);
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("No default RealmConfiguration was set");
        }
        RealmStore store = STORES.get(defaultConfiguration.path);
        if (store == null) {
            store = new RealmStore();
            STORES.put(defaultConfiguration.path, store);
        }
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /**
     * Commits what the body wrote; when the body throws, its writes are dropped and the exception
     * goes on.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            store.cancel();
            throw e;
        }
        commitTransaction();
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        store.checkInTransaction();
        return store.manage(object, new IdentityHashMap<RealmObject, RealmObject>());
    }

    public void deleteAll() {
        store.checkInTransaction();
        store.deleteAll();
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        listeners.remove(listener);
    }

    public void close() {
        listeners.clear();
        store.instances.remove(this);
    }

    /**
     * Called after each commit of this instance's store: the listeners run on the thread that
     * opened this instance when it has a looper.
     */
    void notifyListeners() {
        if (listeners.isEmpty()) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                for (RealmChangeListener<Realm> listener : listeners) {
                    listener.onChange(Realm.this);
                }
            }
        };
        if (looper != null) {
            new Handler(looper).post(run);
        } else {
            run.run();
        }
    }
}
