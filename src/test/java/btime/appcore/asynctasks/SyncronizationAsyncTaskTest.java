/*
 * Tests SyncronizationAsyncTask, which sends locally pending Received, Accept, Started and Paused
 * records to BackEnd, deletes those the back end confirmed, and reports success through
 * OnSyncCompleted. SignedIn.order seeds a local order with a given status before records are
 * stored. sync() runs the task on the thread pool and waits until the callback fills in heard. The
 * tests cover a full round, a step the back end rejects, and having no network.
 */
package btime.appcore.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import btime.appcore.Await;
import btime.appcore.MyApplication;
import btime.appcore.SignedIn;
import btime.appcore.database.Database;
import btime.appcore.model.Accept;
import btime.appcore.model.Paused;
import btime.appcore.model.Received;
import btime.appcore.model.Started;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class SyncronizationAsyncTaskTest {

    private MyApplication app;
    private Realm realm;
    /**
     * Null until the callback runs, so it doubles as the "sync finished" flag for Await.until.
     */
    private Boolean heard;

    @Before
    public void signIn() throws Exception {
        app = SignedIn.carlos();
        realm = Realm.getDefaultInstance();
    }

    private void sync() {
        new SyncronizationAsyncTask(app, new SyncronizationAsyncTask.OnSyncCompleted() {
            @Override
            public void onSyncCompleted(boolean success) {
                heard = success;
            }
        }, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Await.until(() -> heard != null);
    }

    private void received(String id) {
        Received received = new Received();
        received.realmSet$id(id);
        Database.updateRealmObject(realm, received);
    }

    private void accept(String id, boolean accept) {
        Accept record = new Accept();
        record.realmSet$id(id);
        record.realmSet$accept(accept);
        Database.updateRealmObject(realm, record);
    }

    @Test
    public void sendsEachLocalRecordAndDeletesWhatTheBackEndConfirmed() {
        // Orders 100 and 101 carry an accept and a refusal, and 102 carries a start followed by a
        // pause, so each record type is sent once.
        SignedIn.order(realm, "100", "accept");
        SignedIn.order(realm, "101", "refused");
        SignedIn.order(realm, "102", "pause");
        // Order 103 is another technician's: the back end confirms 100 alone.
        received("103");
        received("100");
        accept("100", true);
        accept("101", false);
        Started started = new Started();
        started.realmSet$id("102");
        Database.updateRealmObject(realm, started);
        Paused paused = new Paused();
        paused.realmSet$id("102");
        paused.realmSet$paused(true);
        Database.updateRealmObject(realm, paused);

        sync();

        assertTrue(heard);
        assertEquals("accept", BackEnd.status("100"));
        assertEquals("refused", BackEnd.status("101"));
        assertEquals("pause", BackEnd.status("102"));
        // Only confirmed records are deleted: 100's receipt goes while 103's stays. The refused
        // order 101 is removed locally, and the three unproductive reasons are stored during the
        // sync.
        assertNull(Database.getReceived(realm, "100"));
        assertNotNull(Database.getReceived(realm, "103"));
        assertTrue(Database.getAccepts(realm).isEmpty());
        assertTrue(Database.getStarteds(realm).isEmpty());
        assertTrue(Database.getPauseds(realm).isEmpty());
        assertNull(Database.getServiceOrder(realm, "101"));
        assertNotNull(Database.getServiceOrder(realm, "100"));
        assertEquals(3, Database.getUnproductiveTypes(realm).size());
    }

    @Test
    public void aStepTheBackEndRefusesIsHeardAsFailureAndDeletesNothing() {
        SignedIn.order(realm, "100", "received");
        SignedIn.order(realm, "90", "accept");
        received("100");
        // Order 90 has ended at the back end, so accepting it fails there.
        accept("90", true);

        sync();

        // One rejected step makes the whole sync report false. Order 100's receipt still reaches
        // the back end, yet neither local record is deleted.
        assertFalse(heard);
        assertEquals("received", BackEnd.status("100"));
        assertNotNull(Database.getReceived(realm, "100"));
        assertNotNull(Database.getAccept(realm, "90"));
    }

    @Test
    public void offlineNothingIsSent() {
        // A null active network means offline: the back end keeps "open" and the local record
        // stays.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SignedIn.order(realm, "100", "received");
        received("100");

        sync();

        assertEquals("open", BackEnd.status("100"));
        assertNotNull(Database.getReceived(realm, "100"));
    }
}
