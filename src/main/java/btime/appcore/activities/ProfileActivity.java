/*
 * Lets the user edit the stored user's email, phone and cell numbers and pick a new profile
 * picture, then posts them to the profile endpoint. onCreate reads the user from the activity's
 * Realm and fills the fields. Tapping the picture opens a chooser that leads to the camera or the
 * gallery; onActivityResult decodes and scales the result and writes it as a JPEG to USER_PATH.
 * updateInformations sends the fields, plus that file when it exists, and on a successful reply
 * copies the sent values into the Realm user and leaves. onDestroy deletes both picture files, so
 * a picked picture lasts only as long as this activity instance.
 */
package btime.appcore.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import btime.appcore.R;
import btime.appcore.Urls;
import btime.appcore.adapters.PictureOptionDialogAdapter;
import btime.appcore.asynctasks.RequestAsyncTask;
import btime.appcore.connection.apache.http.entity.mime.MultipartEntity;
import btime.appcore.connection.apache.http.entity.mime.content.FileBody;
import btime.appcore.connection.apache.http.entity.mime.content.StringBody;
import btime.appcore.database.Database;
import btime.appcore.model.User;
import btime.appcore.utils.CircleTransform;
import btime.appcore.utils.ImageUtils;
import btime.appcore.utils.Log;

import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends CoreActivity{

    /**
     * Size limit handed to ImageUtils.scaleImage for every picked picture.
     */
    private static final float MAX_IMAGE_SIZE = 1024;
    /**
     * Request codes for the two picture sources; onActivityResult tells them apart by these
     * values.
     */
    private static final int PICK_FROM_CAMERA = 2;
    private static final int PICK_FROM_GALLERY = 1;
    /**
     * Request code for the camera and storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 44;
    private EditText userEmail;
    private EditText userPhone;
    private EditText userCel;
    private ImageView imageProfile;
    /**
     * Non-null while a profile request is in flight; updateInformations does nothing until the
     * response listener sets it back to null.
     */
    private RequestAsyncTask requestAsyncTask;
    /**
     * Static, but reassigned in every onCreate; it names the processed picture in the app's
     * private files directory, which is the file that gets uploaded.
     */
    private static String USER_PATH;
    /**
     * Camera output target on external storage, deleted once its picture has been copied to
     * USER_PATH.
     */
    private static String TEMP_PATH;
    /**
     * Loaded once per onCreate and played on the picture view at each tap, before the chooser
     * opens.
     */
    private Animation ALPHA_ANIMATION;
    private User user;
    /**
     * File at TEMP_PATH that is handed to the camera app and read back in onActivityResult.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ALPHA_ANIMATION = AnimationUtils.loadAnimation(this, R.anim.alpha_anim);
        ALPHA_ANIMATION.reset();
        TEMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "user.jpg";
        USER_PATH = getFilesDir().getAbsolutePath() + File.separator + "user.jpg";
        photoFile = new File(TEMP_PATH);

        // Read before any view is filled, since the name and contact fields below all come from
        // it.
        user = Database.getUser(realm);

        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.edit_profile));
        }
        // Makes the toolbar's up arrow act exactly like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        userEmail = (EditText) findViewById(R.id.edit_user_email);
        TextView userName = (TextView) findViewById(R.id.edit_user_name);
        userName.setText(user.realmGet$name());

        // Null or empty stored values leave the field as the layout inflated it; the same rule
        // holds for both numbers below.
        if (user.realmGet$email()!=null && !user.realmGet$email().isEmpty()) {
            userEmail.setText(user.realmGet$email());
        }
        userPhone = (EditText) findViewById(R.id.edit_user_phone);
        if (user.realmGet$phoneNumber()!=null && !user.realmGet$phoneNumber().isEmpty()) {
            userPhone.setText(user.realmGet$phoneNumber());
        }
        userCel = (EditText) findViewById(R.id.edit_user_celular);
        if (user.realmGet$cellNumber()!=null && !user.realmGet$cellNumber().isEmpty()) {
            userCel.setText(user.realmGet$cellNumber());
        }

        imageProfile = (ImageView) findViewById(R.id.img_edit_user_profile);

        // Shows the stored picture URL cropped to a circle, with the male drawable while loading
        // and on load errors; the catch covers exceptions raised while the request is being built,
        // and falls back to the same drawable.
        try {
            Picasso.with(this).load(user.realmGet$picture()).fit().centerInside()
                    .error(R.drawable.male).placeholder(R.drawable.male)
                    .transform(new CircleTransform()).into(imageProfile);
        } catch (Exception e) {
            imageProfile.setImageResource(R.drawable.male);
            e.printStackTrace();
        }
        imageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(ALPHA_ANIMATION);
                showPhotoPickDialog();
            }
        });
        // Enter on the phone field submits only on key-down, so the matching key-up does not send
        // a second request; returning true consumes the key, and any other key gets default
        // handling.
        userPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    updateInformations();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Kept as a field so the response listener can still log the parts that were sent.
     */
    private MultipartEntity reqEntity;

    /**
     * Builds a multipart body from the three fields and the saved picture and posts it; a call
     * while a request is already pending is ignored, so repeated Enter presses or save taps send
     * only once.
     */
    private void updateInformations(){
        if (requestAsyncTask == null) {
            final String email = userEmail.getEditableText().toString();
            final String phoneNumber = userPhone.getEditableText().toString();
            final String cellNumber = userCel.getEditableText().toString();
            // Text parts are sent even when empty; the picture part is added only when USER_PATH
            // exists, that is, only when a picture was picked during this activity instance.
            reqEntity = new MultipartEntity();
            try {
                reqEntity.addPart("email", new StringBody(email));
                reqEntity.addPart("phoneNumber", new StringBody(phoneNumber));
                reqEntity.addPart("cellNumber", new StringBody(cellNumber));
                File fFile = new File(USER_PATH);
                if (fFile.exists()) {
                    reqEntity.addPart("pictureSrc", new FileBody(fFile));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The listener runs when the request completes; the values it stores are the strings
            // captured above.
            requestAsyncTask = new RequestAsyncTask(this, Urls.POST_PROFILE, reqEntity, new RequestAsyncTask.ServiceListener() {
                @Override
                public void onResponse(int statusResponse, String responseText) {

                    // For any status other than 200, nothing is stored and the screen stays open;
                    // logging and the guard reset still happen.
                    if (statusResponse == 200) {
                        try {
                            final JSONObject jsonObject = new JSONObject(responseText);
                            // The local user changes only when data.update is exactly "success";
                            // any other reply leaves Realm and the screen as they are.
                            if (jsonObject.optJSONObject("data").optString("update").equals("success")) {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // The values that were sent, whatever the fields hold
                                        // now.
                                        user.realmSet$cellNumber(cellNumber);
                                        user.realmSet$email(email);
                                        user.realmSet$phoneNumber(phoneNumber);
                                        // The picture URL is replaced only when the reply carries
                                        // pictureSrc, so a text-only update keeps the old picture.
                                        if (jsonObject.optJSONObject("data").has("pictureSrc")) {
                                            user.realmSet$picture(jsonObject.optJSONObject("data").optString("pictureSrc"));
                                        }
                                        // Leaves the screen once the new values have been stored.
                                        onBackPressed();
                                    }
                                });


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }

                    Log.d("profile", "url " + Urls.POST_PROFILE);
                    Log.d("profile", "params " + reqEntity.toString());
                    Log.d("profile", "status " + statusResponse);
                    Log.d("profile", "response " + responseText);


                    // Clears the guard on every path that reaches here, success or failure, so
                    // another save can be sent.
                    requestAsyncTask = null;
                }
            });
            requestAsyncTask.execute();

        }
    }

    /**
     * Option order has to match the switch indices: 0 opens the camera and 1 the gallery; closing
     * the dialog without a choice does nothing.
     */
    private void showPhotoPickDialog(){
        String[] OPTIONS = {"Câmera", "Galeria de fotos"};
        Integer[] ICONS = {R.drawable.ic_camera_alt, R.drawable.ic_photo_library};
        ListAdapter adapter = new PictureOptionDialogAdapter(this, OPTIONS, ICONS);

        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.AppCompatAlertDialogStyle);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: fromCamera(); break;
                    case 1: fromCard(); break;
                }
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Needs both camera and storage permissions; if either is missing it asks for both and
     * returns, and onRequestPermissionsResult calls it again once both are granted.
     */
    public void fromCamera(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Creates the empty target file up front so the camera app has an existing file to write
        // into.
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bundle extras = new Bundle();
        // Asks the camera app to write the full picture into photoFile, which is where
        // onActivityResult reads it from.
        extras.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        extras.putBoolean("return-data", true);
        intent.putExtras(extras);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Both were requested, camera first; with both granted the camera starts as a tap
                // would start it, with its output file.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    fromCamera();
                }
                break;
        }
    }

    /**
     * Every launch in this class, camera or gallery, goes through this override.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Launch failures (no handling app, missing permission) are silently ignored
        try {
            super.startActivityForResult(intent, requestCode);
        } catch(Exception ignored) {

        }
    }

    /**
     * Opens a picker limited to images; the chosen item's URI comes back in onActivityResult under
     * PICK_FROM_GALLERY.
     */
    public void fromCard(){
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, ProfileActivity.PICK_FROM_GALLERY);
    }

    /**
     * Loads the picked picture into a Bitmap, scales it with MAX_IMAGE_SIZE, saves it to USER_PATH
     * and shows it. An OK result with any other request code leaves thePic null, so nothing is
     * saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks leave both the saved file and the image view unchanged.
        if (resultCode == RESULT_OK) {
            Bitmap thePic = null;
            if (requestCode == ProfileActivity.PICK_FROM_CAMERA) {
                try {
                    InputStream in = new FileInputStream(photoFile);
                    thePic = BitmapFactory.decodeStream(in);
                    in.close();
                    thePic = ImageUtils.scaleImage(photoFile.getAbsolutePath(), thePic, MAX_IMAGE_SIZE);
                } catch (IOException e) {
                    // A camera read failure returns without touching the saved file or the view.
                    e.printStackTrace();
                    return;
                }
            }else if (requestCode == ProfileActivity.PICK_FROM_GALLERY) {
                Uri selectedImage = data.getData();
                try {
                    InputStream in = getContentResolver().openInputStream(selectedImage);
                    thePic = BitmapFactory.decodeStream(in);
                    in.close();
                    thePic = ImageUtils.scaleImage(ImageUtils.getRealPathFromURI(this, selectedImage), thePic, MAX_IMAGE_SIZE);
                } catch (IOException e) {
                    // Unlike the camera branch, a failure here does not return: a null thePic
                    // skips the save, while a failure after decoding keeps the unscaled bitmap and
                    // saves that.
                    e.printStackTrace();
                }
            }

            // Compressed as a JPEG at quality 100 in memory, then written over any earlier pick at
            // USER_PATH.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (thePic != null) {
                try {
                    thePic.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                } catch(IllegalStateException ignored) {
                }

                File fileProfile = new File(USER_PATH);
                try {
                    if (!fileProfile.exists()) {
                        fileProfile.createNewFile();
                    }

                    FileOutputStream fo = new FileOutputStream(fileProfile);
                    try {
                        fo.write(bytes.toByteArray());
                    } finally {
                        fo.close();
                    }

                    // The camera's temporary copy is removed once saved; fromCamera creates the
                    // file again before the next capture.
                    if (requestCode == PICK_FROM_CAMERA) {
                        File fTemp = new File (TEMP_PATH);
                        fTemp.delete();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Shows the newly saved file as a circle, using placeholder_camera while it loads
                // and if loading fails.
                try {
                    Picasso.with(this)
                            .load(Uri.fromFile(new File(USER_PATH)))
                            .fit().centerInside().transform(new CircleTransform()).error(R.drawable.placeholder_camera)
                            .placeholder(R.drawable.placeholder_camera).into(imageProfile);
                } catch (Exception e) {
                    imageProfile.setImageResource(R.drawable.placeholder_camera);
                }
            }
        }
    }

    /**
     * Turns the first menu item's title white; this relies on onCreateOptionsMenu having inflated
     * profile_menu so that index 0 exists.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.getItem(0);
        CharSequence title = item.getTitle();
        SpannableString s = new SpannableString(title);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, title.length(), 0);
        item.setTitle(s);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.profile_menu, menu);

        return true;
    }

    /**
     * Every item is reported as handled, but only save does anything; up navigation goes through
     * the toolbar listener instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.save) {
            updateInformations();
        }
        return true;
    }

    /**
     * Deletes the saved picture and the camera file, so a later instance starts with no picture
     * part until a new one is picked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        File fFile = new File (USER_PATH);
        if (fFile.exists()) {
            fFile.delete();
        }
        if (photoFile != null && photoFile.exists()) {
            photoFile.delete();
        }
    }
}
