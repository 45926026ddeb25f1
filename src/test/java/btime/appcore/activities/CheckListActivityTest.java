/*
 * Robolectric tests of the checklist screen. Setup signs in and runs MainActivityTest.open, after
 * which orders 101 and 102 are expected in the Realm. open marks an order as in execution and
 * launches the screen for its id. Answers are checked through Database after driving rows built
 * straight from the adapter, and photos through PhotoFragment's result handling with files the
 * test writes itself.
 */
package btime.appcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import btime.appcore.MyApplication;
import btime.appcore.R;
import btime.appcore.SignedIn;
import btime.appcore.database.Database;
import btime.appcore.fragments.PhotoFragment;
import btime.appcore.model.Picture;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckListActivityTest {

    private MyApplication app;
    /**
     * One Realm, opened in setup, serves every Database read in the tests.
     */
    private Realm realm;
    private CheckListActivity activity;

    @Before
    public void download() throws Exception {
        app = SignedIn.carlos();
        MainActivityTest.open(app);
        realm = Realm.getDefaultInstance();
    }

    private CheckListActivity open(String id) {
        // The status changes before launch, so the screen reads the order as in execution from the
        // start.
        Database.updateStatusServiceOrder(realm, id, "execution");
        Intent intent = new Intent(app, CheckListActivity.class).putExtra("serviceOrder", id);
        // setup runs create through resume, so the tabs and their views exist when this returns.
        return activity = Robolectric.buildActivity(CheckListActivity.class, intent).setup().get();
    }

    /**
     * Returns the first fragment of the given class held by the activity's fragment manager, and
     * fails with the class as the message when there is none.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Creates and binds a single row straight from the adapter, so any position can be reached
     * whatever the list has laid out; the fresh parent only supplies layout params.
     */
    private View row(RecyclerView.Adapter adapter, int position) {
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static RecyclerView recycler(View view, int id) {
        // Expects the RecyclerView to be the container's first child.
        return (RecyclerView) ((ViewGroup) view.findViewById(id)).getChildAt(0);
    }

    @Test
    public void answersAreSavedByTheirItemsType() {
        open("102");
        // The checklist list inside the view pager; its rows follow the order's checklist items by
        // position.
        RecyclerView.Adapter adapter = recycler(activity.findViewById(R.id.viewpager), R.id.checklist_list).getAdapter();
        View checkbox = row(adapter, 0);
        // Pressed first, as during a real touch, before the click toggles it.
        checkbox.findViewById(R.id.switch_).setPressed(true);
        checkbox.findViewById(R.id.switch_).performClick();
        // A switch answer is stored as the text 1 when on and 0 when off.
        assertEquals("1", Database.getChecklists(realm, "102").get(0).realmGet$ask());
        checkbox.findViewById(R.id.switch_).performClick();
        assertEquals("0", Database.getChecklists(realm, "102").get(0).realmGet$ask());

        View number = row(adapter, 1);
        // An unanswered item shows the no-answer string in upper case.
        assertEquals(activity.getString(R.string.no_answer).toUpperCase(), ((TextView) number.findViewById(R.id.tv_check)).getText().toString());
        number.performClick();
        // Row 1 is a numeric item, so its dialog's field takes numbers only.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_check)).getInputType());

        row(adapter, 2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 2 is a text item, so its field capitalises every character.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
                ((EditText) dialog.findViewById(R.id.et_check)).getInputType());
        ((EditText) dialog.findViewById(R.id.et_check)).setText("Sem avarias");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's handlers run before the Realm is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sem avarias", Database.getChecklists(realm, "102").get(2).realmGet$ask());
        // Stored as typed, but shown in upper case in a freshly bound row.
        assertEquals("SEM AVARIAS", ((TextView) row(adapter, 2).findViewById(R.id.tv_check)).getText().toString());
    }

    @Test
    public void photosComeFromTheCameraOrTheGalleryAndReplaceAProjectPlacesPhoto() throws Exception {
        // The file the camera intent is expected to carry as its output.
        File camera = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        File gallery = new File(app.getCacheDir(), "galeria.jpg");
        // One byte is enough, because only the file's existence is checked later.
        Files.write(gallery.toPath(), new byte[]{1});

        open("101");
        PhotoFragment photos = tab(PhotoFragment.class);
        // Denied first, so fromCamera has to request the permission and not start the camera at
        // once.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        photos.fromCamera();
        // Granted at the prompt: the camera starts with its output file.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant goes back through the activity's result callback, as the system would deliver
        // it after the prompt.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Uri.fromFile(camera), shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The test writes the photo itself, since no camera app runs.
        Files.write(camera.toPath(), new byte[]{1});
        // Request code 2 is the camera result and 1 the gallery pick, which carries the picked
        // address as its data.
        photos.onActivityResult(2, Activity.RESULT_OK, null);
        photos.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        // One picture per source, each pointing at a file that exists.
        assertEquals(2, Database.getPictures(realm, "101").size());
        for (Picture picture : Database.getPictures(realm, "101")) {
            assertTrue(new File(picture.realmGet$path()).exists());
        }
        // The photo grid shows both pictures.
        assertEquals(2, recycler(photos.getView(), R.id.gridview).getAdapter().getItemCount());

        open("102");
        photos = tab(PhotoFragment.class);
        ListView places = (ListView) photos.getView().findViewById(R.id.listview);
        // Order 102 lists two project places, each as its own row with a photo grid.
        assertEquals(2, places.getAdapter().getCount());
        View place = places.getAdapter().getView(1, null, places);
        assertEquals("QUADRO DE DISTRIBUIÇÃO", ((TextView) place.findViewById(R.id.title)).getText().toString());
        GridView grid = (GridView) place.findViewById(R.id.gridview);
        // Clicking the second cell of that place's grid opens a chooser dialog; item 0 of its list
        // is followed by a camera result below.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Files.write(camera.toPath(), new byte[]{1});
        photos.onActivityResult(2, Activity.RESULT_OK, null);
        // The picture from that camera result sits at index 2 and points at an existing file, and
        // the order then holds three pictures.
        assertTrue(new File(Database.getPictures(realm, "102").get(2).realmGet$path()).exists());
        assertEquals(3, Database.getPictures(realm, "102").size());
    }
}
