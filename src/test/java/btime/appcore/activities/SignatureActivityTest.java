/*
 * Tests for finishing an order. One test covers a completed order, from the checklist's finish
 * item to SignatureActivity, its checks on name and signature, and the upload that follows. The
 * other covers an unproductive order, from reason choice to signature. Saving a valid signature
 * returns to MainActivity and marks the order completed with a Completed record holding the
 * signature file path. An upload tracked in MyApplication.uploadAsyncTasks then ends the order at
 * BackEnd and removes the local order, its Completed record and its files folder. The tests wait
 * for that end state with Await.until.
 */
package btime.appcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import btime.appcore.Await;
import btime.appcore.MyApplication;
import btime.appcore.R;
import btime.appcore.SignedIn;
import btime.appcore.database.Database;
import btime.appcore.model.CheckList;
import btime.appcore.model.Picture;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    private MyApplication app;
    private Realm realm;

    @Before
    public void download() throws Exception {
        app = SignedIn.carlos();
        MainActivityTest.open(app);
        realm = Realm.getDefaultInstance();
    }

    /**
     * Reads the message view of the most recently shown dialog, which is where the validation
     * texts appear.
     */
    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Types the name, draws a stroke on the signature pad and saves. The stroke is three touch
     * events sharing one timestamp, with coordinates derived from the action constants: DOWN (0)
     * gives (10,10), MOVE (2) gives (50,30) and UP (1) gives (30,20).
     */
    private static void sign(SignatureActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.et_employee_name)).setText(name);
        View pad = activity.findViewById(R.id.signature);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10 + action * 20, 10 + action * 10, 0));
        }
        shadowOf(activity).clickMenuItem(R.id.save_sign);
    }

    @Test
    public void theSignedOrderIsUploadedWithItsPhotosAndAnswersAndLeavesTheDevice() throws Exception {
        // Order 101 is set running, every checklist item is answered "1", and a picture record is
        // stored with a one-byte file, so the upload has a photo and answers to send.
        Database.updateStatusServiceOrder(realm, "101", "execution");
        realm.executeTransaction(r -> {
            for (CheckList checkList : Database.getChecklists(r, "101")) {
                checkList.realmSet$ask("1");
            }
        });
        Picture picture = new Picture();
        picture.realmSet$id("101_0");
        picture.realmSet$path(new File(app.getFilesDir(), "101/101_0.jpg").getPath());
        picture.realmSet$serviceOrder(Database.getServiceOrder(realm, "101"));
        Database.updateRealmObject(realm, picture);
        // The folder is made first because Files.write does not create parent directories.
        new File(app.getFilesDir(), "101").mkdirs();
        Files.write(new File(picture.realmGet$path()).toPath(), new byte[]{9});

        CheckListActivity checkList = Robolectric.buildActivity(CheckListActivity.class,
                new Intent(app, CheckListActivity.class).putExtra("serviceOrder", "101")).setup().get();
        shadowOf(checkList).clickMenuItem(R.id.action_finish);
        // The signature screen is built from the intent that the checklist's finish item started.
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, shadowOf(checkList).getNextStartedActivity()).setup().get();
        // The checks run in order: saving with no name asks for input_employee_name, and saving
        // with a name but no stroke asks for input_sign.
        shadowOf(activity).clickMenuItem(R.id.save_sign);
        assertEquals(activity.getString(R.string.input_employee_name), alert());
        ((EditText) activity.findViewById(R.id.et_employee_name)).setText("João Pereira");
        shadowOf(activity).clickMenuItem(R.id.save_sign);
        assertEquals(activity.getString(R.string.input_sign), alert());

        sign(activity, "João Pereira");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("completed", Database.getServiceOrder(realm, "101").realmGet$serviceStatus());
        // The signature image is written to a non-empty file whose path the Completed record
        // keeps.
        assertTrue(new File(Database.getCompleted(realm, "101").realmGet$signPath()).length() > 0);

        // The upload has finished only when the back end shows "ended", the local order is gone
        // and no upload task is pending.
        Await.until(() -> "ended".equals(BackEnd.status("101")) && Database.getServiceOrder(realm, "101") == null
                && MyApplication.uploadAsyncTasks.isEmpty());
        Map<String, Object> ending = BackEnd.ending("101");
        assertEquals("João Pereira", ending.get("employeeName"));
        assertTrue(((byte[]) ending.get("sign")).length > 0);
        assertEquals(1, BackEnd.photos("101").size());
        // The reply for checklist 1013 carries the "1" answer stored above.
        assertEquals("1", BackEnd.replies("101").get("1013"));
        // After a successful upload, the Completed record and the whole files folder of the order
        // are deleted.
        assertTrue(Database.getCompleted(realm, "101") == null && !new File(app.getFilesDir(), "101").exists());
    }

    @Test
    public void anUnproductiveOrderEndsWithTheChosenReason() {
        // Order 102 offers three reasons, and pressing next with none chosen shows input_reason.
        UnProductiveActivity unproductive = Robolectric.buildActivity(UnProductiveActivity.class,
                new Intent(app, UnProductiveActivity.class).putExtra("serviceOrderId", "102")).setup().get();
        ListView reasons = (ListView) unproductive.findViewById(R.id.list_reasons);
        assertEquals(3, reasons.getAdapter().getCount());
        unproductive.findViewById(R.id.button_next).performClick();
        assertEquals(unproductive.getString(R.string.input_reason), alert());

        // Chooses the list entry at position 1. The reason id and the typed description both reach
        // the back end with the ending.
        reasons.performItemClick(null, 1, 1);
        ((EditText) unproductive.findViewById(R.id.et_description)).setText("Portão trancado");
        unproductive.findViewById(R.id.button_next).performClick();
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, shadowOf(unproductive).getNextStartedActivity()).setup().get();
        sign(activity, "Vizinho");

        Await.until(() -> "ended".equals(BackEnd.status("102")) && MyApplication.uploadAsyncTasks.isEmpty());
        Map<String, Object> ending = BackEnd.ending("102");
        // Unproductive endings are flagged "1"; the completed-order upload test sends "0" instead.
        assertEquals("1", ending.get("unproductive"));
        assertEquals("41", ending.get("reason"));
        assertEquals("Portão trancado", ending.get("reasonDescription"));

        // Going back from the unproductive screen returns to MainActivity.
        unproductive.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(unproductive).getNextStartedActivity().getComponent().getClassName());
    }
}
