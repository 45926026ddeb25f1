/*
 * Static helpers over a Realm database of service orders and their related records: checklists,
 * pictures, user, unproductive types and status records keyed by order id. Queries return live
 * RealmResults, or the first match, which is null when nothing matches. Write helpers wrap each
 * change in a transaction on the caller's Realm, so they must run on that Realm's thread and not
 * inside an already open transaction. Orders with status open, accept or received count as
 * pending; every other status counts as executed.
 */
package btime.appcore.database;

import android.location.Location;
import android.support.v7.widget.RecyclerView;

import btime.appcore.model.Accept;
import btime.appcore.model.CheckList;
import btime.appcore.model.Completed;
import btime.appcore.model.Paused;
import btime.appcore.model.Picture;
import btime.appcore.model.Received;
import btime.appcore.model.ServiceOrder;
import btime.appcore.model.Started;
import btime.appcore.model.UnProductiveType;
import btime.appcore.model.User;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

public class Database {

    /**
     * Returns the first stored User, or null if there is none; any further User objects are
     * ignored.
     */
    public static User getUser(Realm realm) {
        return realm.where(User.class).findFirst();
    }

    /**
     * Matches on the id field; returns null when no order has that id.
     */
    public static ServiceOrder getServiceOrder(Realm realm, String id) {
        return realm.where(ServiceOrder.class).equalTo("id", id).findFirst();
    }

    /**
     * Pending orders (open, accept, received) with text in any listed text field. service is
     * matched case-sensitively; the other fields ignore case.
     */
    public static RealmResults<ServiceOrder> getReceivedServiceOrders(Realm realm, String text) {
        // Both groups must hold: the first ORs three status values, the second ORs seven text
        // fields.
        return realm.where(ServiceOrder.class)
                .beginGroup()
                .equalTo("serviceStatus", "open").or()
                .equalTo("serviceStatus", "accept").or()
                .equalTo("serviceStatus", "received")
                .endGroup()
                .beginGroup()
                .contains("service", text).or()
                .contains("customerName", text, Case.INSENSITIVE).or()
                .contains("idByProvider", text, Case.INSENSITIVE).or()
                .contains("customerAddress", text, Case.INSENSITIVE).or()
                .contains("customerAdressNumber", text, Case.INSENSITIVE).or()
                .contains("customerHeadquarters", text, Case.INSENSITIVE).or()
                .contains("createdAt", text, Case.INSENSITIVE)
                .endGroup()
                .findAll();
    }

    /**
     * Inside the first group the three notEqualTo conditions are ANDed, so status must be none of
     * open, accept or received. Unlike the pending query, service is also matched ignoring case.
     */
    public static RealmResults<ServiceOrder> getServiceOrdersExecuteds(Realm realm, String text) {
        return realm.where(ServiceOrder.class)
                .beginGroup()
                .notEqualTo("serviceStatus", "open")
                .notEqualTo("serviceStatus", "accept")
                .notEqualTo("serviceStatus", "received")
                .endGroup()
                .beginGroup()
                .contains("service", text, Case.INSENSITIVE).or()
                .contains("idByProvider", text, Case.INSENSITIVE).or()
                .contains("customerName", text, Case.INSENSITIVE).or()
                .contains("customerAddress", text, Case.INSENSITIVE).or()
                .contains("customerAdressNumber", text, Case.INSENSITIVE).or()
                .contains("customerHeadquarters", text, Case.INSENSITIVE).or()
                .contains("createdAt", text, Case.INSENSITIVE)
                .endGroup()
                .findAll();
    }

    /**
     * Maps a sort choice to a ServiceOrder field name: 0 gives distance, 1 createdAt, 2
     * scheduling, and any other value, negatives included, gives idByProvider.
     */
    public static String order(int order) {
        switch (order) {
            case 0:
                return "distance";
            case 1:
                return "createdAt";
            case 2:
                return "scheduling";
            default:
                return "idByProvider";
        }
    }

    /**
     * Orders whose status is exactly execution.
     */
    public static RealmResults<ServiceOrder> getServiceOrdersInRunningOn(Realm realm) {
        return realm.where(ServiceOrder.class)
                .equalTo("serviceStatus", "execution")
                .findAll();
    }

    public static RealmResults<CheckList> getChecklists(Realm realm, String id) {
        RealmResults<CheckList> checkLists = realm.where(CheckList.class).equalTo("serviceOrder.id", id).findAll();
        // Sorts by categoryOrder, then by category among equal categoryOrder values; sort returns
        // new results and the unsorted query is dropped.
        return checkLists.sort("categoryOrder", Sort.ASCENDING, "category", Sort.ASCENDING);
    }

    /**
     * Pictures linked to the order with that id, in no set order.
     */
    public static RealmResults<Picture> getPictures(Realm realm, String serviceOrder) {
        return realm.where(Picture.class).equalTo("serviceOrder.id", serviceOrder).findAll();
    }

    /**
     * The list getters below return every stored record of their type; the single getters match on
     * id and return null when none is found.
     */
    public static RealmResults<Received> getReceiveds(Realm realm) {
        return realm.where(Received.class).findAll();
    }

    public static Received getReceived(Realm realm, String id) {
        return realm.where(Received.class).equalTo("id", id).findFirst();
    }

    public static RealmResults<Accept> getAccepts(Realm realm) {
        return realm.where(Accept.class).findAll();
    }

    public static RealmResults<UnProductiveType> getUnproductiveTypes(Realm realm) {
        return realm.where(UnProductiveType.class).findAll();
    }

    public static Accept getAccept(Realm realm, String id) {
        return realm.where(Accept.class).equalTo("id", id).findFirst();
    }

    public static RealmResults<Started> getStarteds(Realm realm) {
        return realm.where(Started.class).findAll();
    }

    public static Started getStarted(Realm realm, String id) {
        return realm.where(Started.class).equalTo("id", id).findFirst();
    }

    public static RealmResults<Paused> getPauseds(Realm realm) {
        return realm.where(Paused.class).findAll();
    }

    public static Paused getPaused(Realm realm, String id) {
        return realm.where(Paused.class).equalTo("id", id).findFirst();
    }

    public static RealmResults<Completed> getCompleteds(Realm realm) {
        return realm.where(Completed.class).findAll();
    }

    public static Completed getCompleted(Realm realm, String id) {
        return realm.where(Completed.class).equalTo("id", id).findFirst();
    }

    /**
     * Inserts the object, or overwrites the stored one with the same primary key; Realm's
     * copyToRealmOrUpdate requires the class to declare a primary key.
     */
    public static void updateRealmObject(Realm realm, final RealmObject object) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(object);
            }
        });
    }

    /**
     * Deletes the order and its Completed record, which share one id, in one transaction. When no
     * order matches, nothing is deleted.
     */
    public static void deleteCompleted(Realm realm, final String completedId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ServiceOrder serviceOrder = getServiceOrder(realm, completedId);
                Completed completed = getCompleted(realm, completedId);
                if(serviceOrder != null) {
                    // Exceptions here are printed, not rethrown, so the transaction still commits
                    // whatever was deleted before the exception.
                    try {
                        serviceOrder.deleteFromRealm();
                        completed.deleteFromRealm();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The object must be managed by this Realm and still valid, otherwise Realm throws inside the
     * transaction.
     */
    public static void deleteRealmObject(Realm realm, final RealmObject object) throws Exception {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                object.deleteFromRealm();
            }
        });
    }

    /**
     * Writes the answer to one checklist item and refreshes the adapter once the change is
     * committed.
     */
    public static void updateChecklist(Realm realm, final CheckList checkList, final String ask, final RecyclerView.Adapter adapter) {
        // Refreshes the adapter once, after the write commits; the listener then removes itself.
        realm.addChangeListener(new RealmChangeListener<Realm>() {
            @Override
            public void onChange(Realm element) {
                element.removeChangeListener(this);
                adapter.notifyDataSetChanged();
            }
        });

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Writes to a managed object's field are allowed only inside a transaction such as
                // this one.
                checkList.realmSet$ask(ask);
            }
        });
    }

    /**
     * Queries before opening the transaction and commits even when no order matches, returning
     * null in that case; otherwise returns the managed order with its new status.
     */
    public static ServiceOrder updateStatusServiceOrder(Realm realm, String id, String status){
        ServiceOrder serviceOrder = realm.where(ServiceOrder.class).equalTo("id", id).findFirst();
        realm.beginTransaction();
        if(serviceOrder != null) {
            serviceOrder.realmSet$serviceStatus(status);
        }
        realm.commitTransaction();
        return serviceOrder;
    }

    /**
     * Returns the same managed Picture, which now reports uploaded as true.
     */
    public static Picture updateUploadedPicture(Realm realm, String id) {
        final Picture picture = realm.where(Picture.class).equalTo("id", id).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                picture.realmSet$uploaded(true);
            }
        });
        return picture;
    }

    /**
     * Sets each stored order's distance from the location, in one transaction.
     */
    public static void calculateDistance(Realm realm, Location lastLocation) {
        // The query runs on the caller's Realm before the transaction; executeTransaction runs on
        // that same Realm, so the results stay valid inside it.
        realm.executeTransaction(new CalculateDistanceTransaction(realm.where(ServiceOrder.class).findAll(), lastLocation));
    }

    /**
     * Removes every object of every class in this Realm, the stored User included, in one
     * transaction.
     */
    public static void deleteAll(Realm realm) {
        realm.executeTransaction(new DeleteAllTransaction());
    }
}
