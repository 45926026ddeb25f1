/*
 * Tests RequestAsyncTask against BackEnd, which is started and reset before each test. A task gets
 * a context, a URL, a field map or a multipart entity, and a listener. In the foreground it shows
 * a progress dialog while it runs; setInBackground turns the dialog off. The listener hears the
 * status code and body on the main thread, a failed connection is heard as a non-200 status with
 * empty text, and a cancelled task is not heard at all.
 */
package btime.appcore.asynctasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import btime.appcore.Urls;
import btime.appcore.connection.apache.http.entity.mime.MultipartEntity;
import btime.appcore.connection.apache.http.entity.mime.content.FileBody;
import btime.appcore.connection.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class RequestAsyncTaskTest {
    /**
     * These three fields are written by the listener. thread stays null when the listener is never
     * called, which the cancellation test relies on.
     */
    private int status;
    private String text;
    private Thread thread;
    private final RequestAsyncTask.ServiceListener listener = new RequestAsyncTask.ServiceListener() {
        @Override
        public void onResponse(int statusResponse, String responseText) {
            status = statusResponse;
            text = responseText;
            thread = Thread.currentThread();
        }
    };

    @Before
    public void startBackEnd() throws Exception {
        BackEnd.start();
        BackEnd.reset();
    }

    /**
     * Polls up to 1000 times at 10 ms, about ten seconds. Each round idles the main looper so that
     * completion or cancellation callbacks posted there can run and the task can reach FINISHED.
     */
    private void waitFor(RequestAsyncTask task) throws InterruptedException {
        for (int i = 0; i < 1000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    @Test
    public void storedApikeyGoesWithFieldsAndWithAnEntityAndTheReplyComesOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The apikey is stored in the preferences file named after the package; the back end maps
        // it to the user that the later assertion expects.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putString("apikey", "chave-carlos").commit();
        Map<String, Object> fields = new HashMap<>();
        fields.put("latitude", -23.55);
        fields.put("longitude", -46.63);
        RequestAsyncTask task = new RequestAsyncTask(activity, Urls.POST_INFO, fields, listener);
        task.execute();
        // A foreground task shows its dialog as soon as it is executed, and the dialog is closed
        // by the time the task finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(task);
        assertEquals(200, status);
        assertSame(Looper.getMainLooper().getThread(), thread);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("carlos@tecnicos.example", BackEnd.lastLocation().get("user"));
        // Numeric fields arrive at the back end as their string form, so -23.55 is received as
        // "-23.55".
        assertEquals("-23.55", BackEnd.lastLocation().get("latitude"));

        File picture = File.createTempFile("perfil", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("email", new StringBody("carlos.souza@tecnicos.example"));
        entity.addPart("pictureSrc", new FileBody(picture));
        // setInBackground returns the task itself, so it chains; this run shows no dialog and
        // sends a string part and a file part.
        task = new RequestAsyncTask(activity, Urls.POST_PROFILE, entity, listener).setInBackground();
        task.execute();
        waitFor(task);
        assertEquals(200, status);
        Map<String, Object> user = BackEnd.user("carlos@tecnicos.example");
        assertEquals("carlos.souza@tecnicos.example", user.get("email"));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) user.get("pictureFile"));
        // The picture reference returned in data.pictureSrc matches what the back end stored for
        // the user.
        assertEquals(user.get("picture"), new JSONObject(text).getJSONObject("data").getString("pictureSrc"));
    }

    @Test
    public void failedRequestIsHeardAsNon200WithAnEmptyText() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the connection fails. An
        // application context works here because a background task shows no dialog.
        RequestAsyncTask task = new RequestAsyncTask(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:1/api/v2/security/login.json", new HashMap<String, Object>(), listener).setInBackground();
        task.execute();
        waitFor(task);
        assertNotEquals(200, status);
        assertEquals("", text);
    }

    @Test
    public void cancelledTaskIsNotHeardAndClosesItsDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RequestAsyncTask task = new RequestAsyncTask(activity, Urls.SEARCH_CUSTOMER, new HashMap<String, Object>(), listener);
        task.execute();
        // Cancelling right after execute means the listener never runs, and the dialog is still
        // dismissed.
        task.cancel(true);
        waitFor(task);
        assertEquals(null, thread);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
