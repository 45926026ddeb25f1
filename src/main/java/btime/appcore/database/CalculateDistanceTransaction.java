/*
 * A Realm write transaction that has every service order in the given results recompute its
 * distance from one location. Field changes on managed objects are allowed only inside a
 * transaction, so the work happens in execute. The results must belong to the Realm that runs the
 * transaction.
 */
package btime.appcore.database;

import android.location.Location;

import btime.appcore.model.ServiceOrder;

import io.realm.Realm;
import io.realm.RealmResults;

final class CalculateDistanceTransaction implements Realm.Transaction {
    final Location lastLocation;
    final RealmResults<ServiceOrder> serviceOrders;

    CalculateDistanceTransaction(RealmResults<ServiceOrder> serviceOrders, Location lastLocation) {
        this.serviceOrders = serviceOrders;
        this.lastLocation = lastLocation;
    }

    @Override
    public void execute(Realm realm) {
        for(final ServiceOrder serviceOrder : serviceOrders) {
            serviceOrder.calculateDistance(lastLocation);
        }
    }
}
