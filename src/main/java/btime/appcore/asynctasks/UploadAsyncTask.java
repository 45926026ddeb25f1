/*
 * Uploads one service order's pending pictures, checklist answers and completion signature to the
 * server in the background, with a progress notification. onPreExecute counts the order's pictures
 * and posts the notification; doInBackground posts each picture not yet uploaded, then the
 * checklists, then the signature, calling publishProgress so onProgressUpdate moves the bar. The
 * shared success flag records any failed step and stops the later ones. Local completion data and
 * files are removed only when the final request returns 200 with success still true. On finishing
 * or cancelling, the task unregisters itself from the application and clears the notification.
 */
package btime.appcore.asynctasks;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import btime.appcore.Constants;
import btime.appcore.MyApplication;
import btime.appcore.R;
import btime.appcore.Urls;
import btime.appcore.connection.Connection;
import btime.appcore.connection.PostConnection;
import btime.appcore.connection.apache.http.entity.mime.HttpMultipartMode;
import btime.appcore.connection.apache.http.entity.mime.MultipartEntity;
import btime.appcore.connection.apache.http.entity.mime.content.FileBody;
import btime.appcore.connection.apache.http.entity.mime.content.StringBody;
import btime.appcore.database.Database;
import btime.appcore.model.CheckList;
import btime.appcore.model.Completed;
import btime.appcore.model.Picture;
import btime.appcore.model.ServiceOrder;
import btime.appcore.utils.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAsyncTask extends AsyncTask<Void, Integer, Void> {

    private Context mContext;
    private String serviceOrderId;
    /**
     * Created in onPreExecute and reused by onProgressUpdate and the finish and cancel callbacks,
     * so those callbacks depend on onPreExecute having run first.
     */
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyMgr;
    /**
     * mNotificationId is set to 1 in onPreExecute for every instance, so all instances post under
     * the same notification id. actualPicture counts progress ticks and totalPictures is the bar's
     * maximum.
     */
    int mNotificationId, actualPicture = 0, totalPictures;
    /**
     * Starts true and is set false by any failed step in doInBackground; it is checked before each
     * picture and before the local data is deleted.
     */
    private boolean success = true;
    /**
     * Static listener shared by every instance; only onPostExecute calls it, so the cancel
     * callbacks never trigger a refresh.
     */
    public static UpdateAdapter updateAdapter;

    public UploadAsyncTask(Context context, String serviceOrderId) {
        mContext = context;
        this.serviceOrderId = serviceOrderId;
    }

    public String getServiceOrderId() {
        return serviceOrderId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Opened on the calling thread and closed at the end of this method; doInBackground opens
        // its own instance because Realm instances are bound to the thread that opened them.
        Realm realm = Realm.getDefaultInstance();
        ServiceOrder serviceOrder = Database.getServiceOrder(realm, serviceOrderId);
        Log.d("upload", "onpreExecute");
        mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext.getApplicationContext())
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(mContext.getString(R.string.message_upload))
                .setColor(ContextCompat.getColor(mContext, R.color.primary_dark))
                .setContentText("OS: " + (serviceOrder != null ? serviceOrder.realmGet$idByProvider() : serviceOrderId))
                .setAutoCancel(false)
        ;
        mNotificationId = 1;
        // Counts every picture of the order, including ones already uploaded; doInBackground
        // publishes one tick per picture, skipped ones too, so with 5 pictures of which 2 are
        // uploaded the bar still ends at 5 of 5.
        totalPictures = Database.getPictures(realm, serviceOrderId).size();
        mBuilder.setProgress(totalPictures, 0, false);
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
        realm.close();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.d("upload", "onPost");
        ((MyApplication) mContext.getApplicationContext()).removeUploadAsyncTask(this);
        mNotifyMgr.cancel(mNotificationId);
        // Lets a registered screen refresh its lists after any completed run.
        if (updateAdapter != null)
            updateAdapter.updateAdapters();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.d("upload", "onCancel");
        ((MyApplication) mContext.getApplicationContext()).removeUploadAsyncTask(this);
        mNotifyMgr.cancel(mNotificationId);
    }

    /**
     * Performs the same unregister and notification cleanup as the no-argument overload.
     */
    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        Log.d("upload", "onCancel");
        ((MyApplication) mContext.getApplicationContext()).removeUploadAsyncTask(this);
        mNotifyMgr.cancel(mNotificationId);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Without connectivity nothing is sent and the run ends with success false.
        if (!Connection.isConnected(mContext)) success = false;
        else {
            // The preferences file named after the package supplies the apikey and the last stored
            // latitude and longitude for every request.
            SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            Log.d("upload", "doinBackground");
            Realm realm = Realm.getDefaultInstance();
            try {
                Completed completed = Database.getCompleted(realm, serviceOrderId);
                final ServiceOrder serviceOrder = Database.getServiceOrder(realm, serviceOrderId);
                // Both the order and its completion record are required; if either is missing,
                // nothing is sent ("cancel 7").
                if (serviceOrder != null && completed != null) {
                    Log.d("serviceOrder", serviceOrder.toString());
                    Log.d("completed", completed.toString());
                    // Unproductive visits skip the picture and checklist steps and go straight to
                    // the signature request.
                    if (!completed.realmGet$unproductive()) {
                        RealmResults<Picture> pictures = Database.getPictures(realm, serviceOrderId);
                        try {
                            for (Picture picture : pictures) {
                                // Exits before sending the next picture once a failure has been
                                // recorded.
                                if (!success) {
                                    realm.close();
                                    return null;
                                }
                                // Pictures already marked uploaded are skipped, so a rerun resends
                                // only the ones that failed before.
                                if (!picture.realmGet$uploaded()) {
                                    File file = new File(picture.realmGet$path());
                                    if (file.exists()) {
                                        FileBody bin = new FileBody(file);
                                        Log.d("upload", "file existe");
                                        // Each picture is sent as its own multipart request to the
                                        // photo endpoint.
                                        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                                        try {
                                            reqEntity.addPart("serviceOrder", new StringBody(serviceOrder.realmGet$id()));
                                            reqEntity.addPart("apikey", new StringBody(prefs.getString("apikey", "")));
                                            // The project picture link is optional and is sent
                                            // only when one is set.
                                            if(picture.realmGet$projectPicture() != null)
                                                reqEntity.addPart("projectPicture", new StringBody(picture.realmGet$projectPicture().realmGet$id()));
                                            reqEntity.addPart("picture", bin);
                                            // Upload time in Unix seconds; for example 1234567
                                            // milliseconds becomes "1234".
                                            reqEntity.addPart("dateTime", new StringBody("" + (Calendar.getInstance().getTimeInMillis() / 1000)));
                                            prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                                            // Latitude and longitude are sent only when a latitude
                                            // is stored; a missing longitude is then sent as 0.
                                            if (prefs.contains("latitude")) {
                                                reqEntity.addPart("latitude", new StringBody("" + prefs.getFloat("latitude", 0)));
                                                reqEntity.addPart("longitude", new StringBody("" + prefs.getFloat("longitude", 0)));
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                            realm.close();
                                            break;
                                        }
                                        PostConnection postConnection = new PostConnection(Urls.UPLOAD_PHOTOS, reqEntity, false, true);
                                        try {
                                            postConnection.sendPost();
                                            if (postConnection.getResponseCode() == 200) {
                                                // Marking the picture uploaded right after a 200
                                                // keeps it from being sent again if a later step
                                                // fails.
                                                Database.updateUploadedPicture(realm, picture.realmGet$id());
                                                Log.d("Upload", "" + postConnection.getResponseText());
                                            } else {
                                                // Any non-200 answer ends the whole run, leaving the
                                                // later pictures, the checklists and the signature
                                                // unsent.
                                                success = false;
                                                realm.close();
                                                Log.d("upload", "cancel 0");
                                                return null;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            success = false;
                                            realm.close();
                                            Log.d("upload", "cancel 1");
                                            return null;
                                        }
                                    } else {
                                        // A missing image file fails the run, so no signature
                                        // request is sent while a picture file is gone.
                                        Log.d("File", "Not Found: " + picture.realmGet$path());
                                        success = false;
                                        realm.close();
                                        return null;
                                    }
                                }
                                // Published for every picture, sent or skipped, so each loop pass
                                // moves the bar by one.
                                publishProgress(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            realm.close();
                            success = false;
                            return null;
                        }
                        // Builds a JSON array with one {"id", "reply"} object per checklist, where
                        // the reply comes from the checklist's ask field; an entry that throws
                        // JSONException is left out.
                        JSONArray cks = new JSONArray();
                        RealmResults<CheckList> checkLists = Database.getChecklists(realm, serviceOrder.realmGet$id());
                        for (CheckList checkList : checkLists) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("id", checkList.realmGet$id());
                                jsonObject.put("reply", checkList.realmGet$ask());
                                cks.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The checklist request is sent as plain fields rather than multipart,
                        // with the whole array serialized into the single checkLists string.
                        Map<String, Object> fields = new HashMap<>();
                        fields.put("serviceOrder", serviceOrder.realmGet$id());
                        fields.put("serviceVersion", Constants.SERVICE_VERSION);
                        fields.put("appVersion", Constants.APP_VERSION);
                        // Here the coordinates are added as float values; the multipart requests
                        // send them as strings.
                        if (prefs.contains("latitude")) {
                            fields.put("latitude", prefs.getFloat("latitude", 0));
                            fields.put("longitude", prefs.getFloat("longitude", 0));
                        }
                        fields.put("apikey", prefs.getString("apikey", ""));
                        fields.put("checkLists", cks.toString());
                        Log.d("checkLists", cks.toString());
                        PostConnection postConnectionChecklists = new PostConnection(Urls.CHECKLIST, fields, false, true);
                        try {
                            postConnectionChecklists.sendPost();
                            // Only a 200 lets the run continue to the signature; any other code
                            // ends the run with success false.
                            if (postConnectionChecklists.getResponseCode() == 200) {
                                Log.d("Upload", "" + postConnectionChecklists.getResponseText());
                            } else {
                                realm.close();
                                Log.d("upload", "cancel 2");
                                success = false;
                                return null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            realm.close();
                            Log.d("upload", "cancel 3");
                            success = false;
                            return null;
                        }
                    }
                    // The signature step runs for productive and unproductive visits alike. If the
                    // signature file does not exist, no final request is sent and the local data
                    // is kept.
                    File file = new File(completed.realmGet$signPath());
                    if (file.exists()) {
                        FileBody bin = new FileBody(file);
                        Log.d("upload", "file existe");
                        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                        try {
                            reqEntity.addPart("serviceOrder", new StringBody(serviceOrder.realmGet$id()));
                            reqEntity.addPart("apikey", new StringBody(prefs.getString("apikey", "")));
                            reqEntity.addPart("employeeName", new StringBody(completed.realmGet$employeeName()));
                            // Optional completion fields are added only when non-null, so the
                            // server receives only the fields that were filled in.
                            if (completed.realmGet$employeeCode() != null)
                                reqEntity.addPart("employeeCode", new StringBody(completed.realmGet$employeeCode()));
                            // The unproductive flag is encoded as "1" or "0".
                            reqEntity.addPart("unproductive", new StringBody(completed.realmGet$unproductive() ? "1" : "0"));
                            // systemStatus is sent only when the hasActiveSystemMessage boolean
                            // resource is true.
                            if (mContext.getResources().getBoolean(R.bool.hasActiveSystemMessage))
                                reqEntity.addPart("systemStatus", new StringBody(completed.realmGet$systemStatus() ? "1" : "0"));
                            if (completed.realmGet$reason() != null)
                                reqEntity.addPart("reason", new StringBody(completed.realmGet$reason()));
                            if (completed.realmGet$reasonDescription() != null)
                                reqEntity.addPart("reasonDescription", new StringBody(completed.realmGet$reasonDescription()));
                            reqEntity.addPart("sign", bin);
                            // Unlike the picture requests, this dateTime is the stored completion
                            // time, not the time of upload.
                            reqEntity.addPart("dateTime", new StringBody("" + completed.realmGet$datetime()));
                            if (prefs.contains("latitude")) {
                                reqEntity.addPart("latitude", new StringBody("" + prefs.getFloat("latitude", 0)));
                                reqEntity.addPart("longitude", new StringBody("" + prefs.getFloat("longitude", 0)));
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            success = false;
                            realm.close();
                            Log.d("upload", "cancel 4");
                            return null;
                        }
                        PostConnection postConnection = new PostConnection(Urls.END, reqEntity, false, true);
                        try {
                            postConnection.sendPost();
                            Log.d("END", postConnection.getResponseText());
                            if (postConnection.getResponseCode() == 200) {
                                // Local data is deleted only when the final request succeeds and
                                // success is still true.
                                if (success) {
                                    Database.deleteCompleted(realm, serviceOrderId);
                                    // Removes the order's folder, named by serviceOrderId, under
                                    // the app's files directory.
                                    deleteRecursive(new File(mContext.getFilesDir() + File.separator + serviceOrderId));
                                }
                            } else {
                                success = false;
                                realm.close();
                                Log.d("upload", "cancel 5");
                                return null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            success = false;
                            realm.close();
                            Log.d("upload", "cancel 6");
                            return null;
                        }
                    }
                } else {
                    success = false;
                    realm.close();
                    Log.d("upload", "cancel 7");
                    return null;
                }
            } catch (Exception e) {
                success = false;
                realm.close();
                return null;
            }
            realm.close();
        }
        return null;
    }

    /**
     * Deletes depth-first: children are removed before their parent because a directory must be
     * empty before it can be deleted. A failed delete is logged, not thrown, and a child that
     * cannot be deleted also leaves its parent directory in place.
     */
    public void deleteRecursive(File fileOrDirectory){
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        if (!fileOrDirectory.delete()) {
            Log.e("DELETE_FILE", "Arquivo " + fileOrDirectory.getName() + " nao deletado.");
        } else {
            Log.d("DELETE_FILE", "Arquivo " + fileOrDirectory.getName() + " deletado.");
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The published values are ignored; each call advances the count by exactly one.
        actualPicture++;
        mBuilder.setProgress(totalPictures, actualPicture, false);
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Implemented by a screen that must refresh its lists after an upload run finishes.
     */
    public interface UpdateAdapter {
        void updateAdapters();
    }
}
