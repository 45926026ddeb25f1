/*
 * Robolectric tests for the profile screen, which shows the stored user, lets a picture come from
 * the gallery or the camera, and saves the edits. Before each test, a known User is written into
 * Realm and the activity is built afterwards, so the fields start from those values. Pictures pass
 * through the option dialog and the activity results, as the platform would deliver them. A save
 * is judged both by the BackEnd's copy of the user and by the Realm copy.
 */
package btime.appcore.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import btime.appcore.Await;
import btime.appcore.MyApplication;
import btime.appcore.R;
import btime.appcore.SignedIn;
import btime.appcore.database.Database;
import btime.appcore.model.User;

import io.realm.Realm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private MyApplication app;
    private Realm realm;
    private ProfileActivity activity;

    @Before
    public void open() throws Exception {
        app = SignedIn.carlos();
        realm = Realm.getDefaultInstance();
        User user = new User();
        user.realmSet$id("1");
        user.realmSet$name("Carlos Souza");
        user.realmSet$email("carlos@tecnicos.example");
        user.realmSet$phoneNumber("(11) 3333-0001");
        user.realmSet$cellNumber("(11) 98888-0001");
        // The user must be stored before the activity is built, because the screen is expected to
        // show these values as soon as it opens.
        Database.updateRealmObject(realm, user);
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private TextView field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void showsTheStoredUserAndSavesTheChangesWithAGalleryPicture() throws Exception {
        assertEquals("Carlos Souza", field(R.id.edit_user_name).getText().toString());
        assertEquals("carlos@tecnicos.example", field(R.id.edit_user_email).getText().toString());
        assertEquals("(11) 3333-0001", field(R.id.edit_user_phone).getText().toString());
        assertEquals("(11) 98888-0001", field(R.id.edit_user_celular).getText().toString());
        ImageView image = activity.findViewById(R.id.img_edit_user_profile);
        // With no picture stored, the image shows the default drawable, created from the male
        // resource.
        assertEquals(R.drawable.male, shadowOf(image.getDrawable()).getCreatedFromResId());

        File picture = new File(app.getCacheDir(), "galeria.jpg");
        // A 2048×1536 black JPEG in the cache directory serves as the gallery picture.
        ImageIO.write(new BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        image.performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The second option, position 1, leads to the gallery pick.
        options.performItemClick(options.getChildAt(1), 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        File kept = new File(app.getFilesDir(), "user.jpg");
        BufferedImage scaled = ImageIO.read(kept);
        assertEquals(1024, scaled.getWidth());
        // The kept copy, user.jpg in the files directory, is halved to 1024×768 and keeps the 4:3
        // ratio.
        assertEquals(768, scaled.getHeight());
        // Repeats until the drawable no longer comes from a resource (-1), at most 100 rounds,
        // that is 5 seconds of looper time; the short real sleep gives background loading threads
        // time to work.
        for (int i = 0; i < 100 && shadowOf(image.getDrawable()).getCreatedFromResId() != -1; i++) {
            // Picasso hands its results over in batches, 200 ms apart on the paused clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // CircleTransform's crop: the 4:3 picture is shown square.
        assertEquals(shown.getWidth(), shown.getHeight());

        field(R.id.edit_user_email).setText("carlos.souza@tecnicos.example");
        field(R.id.edit_user_phone).setText("(11) 3333-9999");
        field(R.id.edit_user_celular).setText("(11) 98888-9999");
        shadowOf(activity).clickMenuItem(R.id.save);
        // The screen finishes only after the back end accepts the save, so finishing is awaited.
        Await.until(activity::isFinishing);

        Map<String, Object> sent = BackEnd.user(SignedIn.USERNAME);
        assertEquals("carlos.souza@tecnicos.example", sent.get("email"));
        assertEquals("(11) 3333-9999", sent.get("phoneNumber"));
        assertEquals("(11) 98888-9999", sent.get("cellNumber"));
        // The uploaded bytes must equal the scaled file kept on the device.
        assertArrayEquals(Files.readAllBytes(kept.toPath()), (byte[]) sent.get("pictureFile"));
        User user = Database.getUser(realm);
        assertEquals("carlos.souza@tecnicos.example", user.realmGet$email());
        assertEquals("(11) 3333-9999", user.realmGet$phoneNumber());
        assertEquals("(11) 98888-9999", user.realmGet$cellNumber());
        // The picture value the back end holds is copied into the Realm user.
        assertEquals(sent.get("picture"), user.realmGet$picture());
    }

    @Test
    public void theCameraStartsWithItsOutputFileOnceItsPermissionsAreGranted() {
        activity.fromCamera();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Both requested permissions are reported as granted, one result per permission, as the
        // platform would answer.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera is told to write its output to user.jpg in external storage.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "user.jpg")),
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void aRefusedSaveKeepsTheScreenOpenAndTheUserAsItWas() {
        // The apikey "vencida" is expected to be refused by the back end.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("apikey", "vencida").commit();
        field(R.id.edit_user_email).setText("carlos.souza@tecnicos.example");
        shadowOf(activity).clickMenuItem(R.id.save);
        // Waits until the latest dialog is no longer showing, meaning the refused save has been
        // answered.
        Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertFalse(activity.isFinishing());
        assertEquals("carlos@tecnicos.example", Database.getUser(realm).realmGet$email());
        // Neither the Realm copy nor the back end's copy takes the new email.
        assertEquals("carlos@tecnicos.example", BackEnd.user(SignedIn.USERNAME).get("email"));
    }
}
