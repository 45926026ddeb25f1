/*
 * Tests UploadAsyncTask, which sends a locally completed order to BackEnd. The setup stores order
 * 102 as completed with two pictures (only one of them still to upload), three checklist answers,
 * a signature file and a Completed record. A sync hands the completed order to an upload task
 * tracked in MyApplication.uploadAsyncTasks. On success the order is ended at the back end and its
 * records and files folder are deleted; on failure everything is kept and the task's notification
 * is cleared.
 */
package btime.appcore.asynctasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import btime.appcore.Await;
import btime.appcore.MyApplication;
import btime.appcore.SignedIn;
import btime.appcore.database.Database;
import btime.appcore.model.CheckList;
import btime.appcore.model.Completed;
import btime.appcore.model.Picture;
import btime.appcore.model.ServiceOrder;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class UploadAsyncTaskTest {

    private MyApplication app;
    private Realm realm;
    private File folder;

    /**
     * Order 102 finished locally: two pictures (one uploaded already), three answers, a signature.
     */
    @Before
    public void finishOrder() throws Exception {
        app = SignedIn.carlos();
        realm = Realm.getDefaultInstance();
        ServiceOrder order = SignedIn.order(realm, "102", "completed");
        folder = new File(app.getFilesDir(), "102");
        folder.mkdirs();
        // Picture 102_0 is marked uploaded and gets no file; only 102_1 has bytes on disk and
        // should be sent.
        String[][] pictures = {{"102_0", "true"}, {"102_1", "false"}};
        for (String[] row : pictures) {
            Picture picture = new Picture();
            picture.realmSet$id(row[0]);
            picture.realmSet$path(new File(folder, row[0] + ".jpg").getPath());
            picture.realmSet$uploaded(Boolean.parseBoolean(row[1]));
            picture.realmSet$serviceOrder(order);
            Database.updateRealmObject(realm, picture);
        }
        Files.write(new File(folder, "102_1.jpg").toPath(), new byte[]{4, 5, 6});
        String[][] answers = {{"1021", "1"}, {"1022", "220"}, {"1023", "TUDO OK"}};
        for (String[] answer : answers) {
            CheckList checkList = new CheckList();
            // internalId joins the order and the checklist id, for example "102_1021", while id
            // keeps the plain checklist id that replies are keyed by.
            checkList.realmSet$internalId("102_" + answer[0]);
            checkList.realmSet$id(answer[0]);
            checkList.realmSet$ask(answer[1]);
            checkList.realmSet$serviceOrder(order);
            Database.updateRealmObject(realm, checkList);
        }
        File sign = new File(folder, "sign.png");
        Files.write(sign.toPath(), new byte[]{7, 8});
        Completed completed = new Completed();
        completed.realmSet$id("102");
        completed.realmSet$datetime(1700000000);
        completed.realmSet$employeeName("João Pereira");
        completed.realmSet$signPath(sign.getPath());
        Database.updateRealmObject(realm, completed);
    }

    @Test
    public void syncHandsTheCompletedOrderToAnUploadThatEndsItAtTheBackEnd() {
        new SyncronizationAsyncTask(app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // uploadAsyncTasks is checked for null first, as the test reads it before the sync has
        // handed anything over.
        Await.until(() -> MyApplication.uploadAsyncTasks != null && MyApplication.uploadAsyncTasks.isEmpty()
                && Database.getServiceOrder(realm, "102") == null);

        assertEquals("ended", BackEnd.status("102"));
        // Only the picture not yet uploaded is sent, carrying bytes 4, 5, 6.
        assertEquals(1, BackEnd.photos("102").size());
        assertArrayEquals(new byte[]{4, 5, 6}, (byte[]) BackEnd.photos("102").get(0).get("picture"));
        assertEquals("220", BackEnd.replies("102").get("1022"));
        assertEquals("TUDO OK", BackEnd.replies("102").get("1023"));
        Map<String, Object> ending = BackEnd.ending("102");
        assertEquals("João Pereira", ending.get("employeeName"));
        assertEquals("0", ending.get("unproductive"));
        assertArrayEquals(new byte[]{7, 8}, (byte[]) ending.get("sign"));
        assertNull(Database.getCompleted(realm, "102"));
        assertFalse(folder.exists());
    }

    @Test
    public void aMissingPictureFileStopsTheUploadWithEverythingKept() {
        // Removing the pending picture's file makes the upload fail.
        new File(folder, "102_1.jpg").delete();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UploadAsyncTask upload = new UploadAsyncTask(app, "102");
        app.addUploadAsyncTask(upload);
        // A second task for the same order is not added, so the list keeps one entry.
        app.addUploadAsyncTask(new UploadAsyncTask(app, "102"));
        assertEquals(1, MyApplication.uploadAsyncTasks.size());
        // Only up to the task's start: a fast failure may queue its end right behind it.
        while (upload.getStatus() == AsyncTask.Status.PENDING) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // After the failure the task is removed, its notification is gone, the back end still
        // shows "accept" with no photos, and the local order, Completed record and folder remain.
        Await.until(() -> MyApplication.uploadAsyncTasks.isEmpty());

        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals("accept", BackEnd.status("102"));
        assertTrue(BackEnd.photos("102").isEmpty());
        assertNotNull(Database.getServiceOrder(realm, "102"));
        assertNotNull(Database.getCompleted(realm, "102"));
        assertTrue(folder.exists());

        // An order no longer stored: nothing to send.
        app.addUploadAsyncTask(new UploadAsyncTask(app, "999"));
        Await.until(() -> MyApplication.uploadAsyncTasks.isEmpty());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
