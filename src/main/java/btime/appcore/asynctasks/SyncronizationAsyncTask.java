/*
 * Pushes locally recorded service-order state changes to the server in a background thread, and on
 * the main thread removes the local records the server acknowledged. doInBackground refreshes the
 * unproductive types, then sends received, accept, started and paused records in that order. Every
 * request reuses one shared params map, so keys are added per request and some are removed between
 * stages. Acknowledged ids are gathered in lists and deleted only in onPostExecute, while
 * completed orders are passed through progress updates so that the application queues uploads for
 * them. A server reply other than success cancels the task, so onCancelled runs instead and no
 * local record is deleted.
 */
package btime.appcore.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import btime.appcore.Constants;
import btime.appcore.MyApplication;
import btime.appcore.R;
import btime.appcore.Urls;
import btime.appcore.connection.Connection;
import btime.appcore.connection.PostConnection;
import btime.appcore.customviews.CustomProgressDialog;
import btime.appcore.database.Database;
import btime.appcore.model.Accept;
import btime.appcore.model.Completed;
import btime.appcore.model.Paused;
import btime.appcore.model.Received;
import btime.appcore.model.ServiceOrder;
import btime.appcore.model.Started;
import btime.appcore.model.UnProductiveType;
import btime.appcore.utils.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs with no input and no result; the String progress values are ids of completed service
 * orders.
 */
public class SyncronizationAsyncTask extends AsyncTask<Void, String, Void> {

    private MyApplication application;
    /**
     * Each list holds ids the server confirmed during doInBackground, and only onPostExecute reads
     * them, so the Realm deletes happen on the main thread.
     */
    private ArrayList<String> accepts = new ArrayList<>();
    private ArrayList<String> receiveds = new ArrayList<>();
    private ArrayList<String> pauseds = new ArrayList<>();
    private ArrayList<String> starteds = new ArrayList<>();
    /**
     * Service orders whose status was refused after their acceptance was synced, so they are
     * deleted locally as well.
     */
    private ArrayList<String> serviceOrders = new ArrayList<>();
    private OnSyncCompleted onSyncCompleted;
    /**
     * Stays true with the single-argument constructor, so that form shows no dialog and has no
     * callback.
     */
    private boolean background = true;

    /**
     * Receives true after onPostExecute has applied the deletions, or false when the task was
     * cancelled.
     */
    public interface OnSyncCompleted {
        void onSyncCompleted(boolean success);
    }

    /**
     * Holds the request body shared by every POST in one run, so a key left in place is also sent
     * with later requests.
     */
    private Map<String, Object> params;

    private CustomProgressDialog progressDialog;

    public SyncronizationAsyncTask(MyApplication application, OnSyncCompleted onSyncCompleted, boolean background) {
        this.application = application;
        this.background = background;
        this.onSyncCompleted = onSyncCompleted;
        // The params must exist before execute, because doInBackground writes into this map
        // straight away.
        instantiateParams();
    }

    /**
     * Leaves onSyncCompleted null, so neither completion path notifies anyone.
     */
    public SyncronizationAsyncTask(MyApplication application) {
        this.application = application;
        instantiateParams();
    }

    private void instantiateParams() {
        params = new HashMap<>();
        params.put("serviceVersion", Constants.SERVICE_VERSION);
        params.put("appVersion", Constants.APP_VERSION);
        // Preferences named after the package; the coordinates are sent only when a latitude has
        // been stored, and longitude falls back to 0 if only latitude exists.
        SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
        if (sharedPreferences.contains("latitude")) {
            params.put("latitude", sharedPreferences.getFloat("latitude", 0));
            params.put("longitude", sharedPreferences.getFloat("longitude", 0));
        }
        // Sent in seconds, e.g. 1700000000123 ms becomes 1700000000; the stages below replace it
        // with each record's own datetime.
        params.put("dateTime", Calendar.getInstance().getTimeInMillis() / 1000);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // When offline nothing is sent, and onPostExecute still runs with empty lists and reports
        // success.
        if (Connection.isConnected(application)) {
            // This Realm instance belongs to the background thread and is closed at the end of the
            // connected branch.
            Realm realm = Realm.getDefaultInstance();

            try {
                SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
                // The API key is read when the task runs; if reading it throws, the requests go
                // out without it.
                this.params.put("apikey", sharedPreferences.getString("apikey", ""));
            } catch (Exception e) {

            }

            PostConnection postConnection = new PostConnection(Urls.UNPRODUCTIVE, this.params, false, true);
            try {
                postConnection.sendPost();
                // Any status other than 200 only logs the body, and the stored types stay as they
                // were.
                if (postConnection.getResponseCode() == 200) {
                    try {
                        String response = postConnection.getResponseText();
                        Log.d("RECEIVE REQUEST", "response " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            UnProductiveType unProductiveType = new UnProductiveType();
                            unProductiveType.realmSet$id(jsonArray.optJSONObject(i).optString("id"));
                            unProductiveType.realmSet$name(jsonArray.optJSONObject(i).optString("name"));
                            Log.d("unproductive", unProductiveType.toString());
                            // Each id/name pair from the data array is passed to the database one
                            // at a time.
                            Database.updateRealmObject(realm, unProductiveType);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String response = postConnection.getResponseText();
                    Log.d("RECEIVE REQUEST", "response " + response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Ends up holding the datetime of the last received record iterated, which becomes the
            // dateTime of the single batch request.
            long datetime = 0;

            final RealmResults<Received> receivedResults = Database.getReceiveds(realm);
            if (!receivedResults.isEmpty()) {
                final JSONArray jsonArray = new JSONArray();
                for (Received received :
                        receivedResults) {
                    // Received ids are stored as strings but sent as integers, so each one must
                    // parse as a number.
                    jsonArray.put(Integer.parseInt(received.realmGet$id()));
                    datetime = received.realmGet$datetime();
                }
                this.params.put("serviceOrders", jsonArray);
                this.params.put("dateTime", datetime);
                postConnection = new PostConnection(Urls.POST_RECEIVE, this.params, false, true);
                try {
                    postConnection.sendPost();
                    if (postConnection.getResponseCode() == 200) {
                        try {
                            String response = postConnection.getResponseText();
                            Log.d("RECEIVE REQUEST", "response " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without a data object throws NullPointerException, which the
                            // outer catch handles, so nothing from this batch is marked.
                            if (jsonObject.optJSONObject("data").optString("update").equals("success")) {
                                JSONArray jsonArrayResponse = jsonObject.optJSONObject("data").optJSONArray("serviceOrders");
                                // Only the ids the server lists back are marked, so a partial
                                // acknowledgement deletes only those records locally.
                                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                    Received received = Database.getReceived(realm, jsonArrayResponse.optString(i));
                                    receiveds.add(received.realmGet$id());
                                }
                            } else {
                                // cancel(true) only sets the flag and interrupts the thread; the
                                // loops keep running, but AsyncTask then calls onCancelled instead
                                // of onPostExecute.
                                this.cancel(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Removed so that the per-order requests below do not also carry the received batch.
            this.params.remove("serviceOrders");

            final RealmResults<Accept> acceptRealmResults = Database.getAccepts(realm);
            for (Accept accept :
                    acceptRealmResults) {
                this.params.put("serviceOrder", accept.realmGet$id());
                // The boolean goes out as 1 or 0, e.g. true becomes accept=1.
                this.params.put("accept", accept.realmGet$accept() ? 1 : 0);
                this.params.put("dateTime", accept.realmGet$datetime());
                postConnection = new PostConnection(Urls.POST_ACCEPT, this.params, false, true);
                try {
                    postConnection.sendPost();
                    if (postConnection.getResponseCode() == 200) {
                        String response = postConnection.getResponseText();
                        Log.d("ACCEPT REQUEST", "response " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optJSONObject("data").optString("update").equals("success")) {
                            accepts.add(accept.realmGet$id());
                            ServiceOrder serviceOrder = Database.getServiceOrder(realm, accept.realmGet$id());
                            // Once an acceptance is synced, a refusal means the order itself is
                            // deleted too, in the last loop of onPostExecute.
                            if (serviceOrder.realmGet$serviceStatus().equals("refused")) {
                                serviceOrders.add(serviceOrder.realmGet$id());
                            }
                        } else {
                            this.cancel(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Removed before the start requests, so those carry only serviceOrder and dateTime
            // beyond the base keys.
            this.params.remove("accept");

            for (Started started :
                    Database.getStarteds(realm)) {
                this.params.put("serviceOrder", started.realmGet$id());
                this.params.put("dateTime", started.realmGet$datetime());
                postConnection = new PostConnection(Urls.POST_START_SERVICE, this.params, false, true);
                try {
                    postConnection.sendPost();
                    if (postConnection.getResponseCode() == 200) {
                        String response = postConnection.getResponseText();
                        Log.d("RECEIVE REQUEST", "response " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optJSONObject("data").optString("update").equals("success")) {
                            starteds.add(started.realmGet$id());
                        } else {
                            this.cancel(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The pause loop puts serviceOrder back for each record, and this method never removes
            // it afterwards.
            this.params.remove("serviceOrder");

            for (Paused paused :
                    Database.getPauseds(realm)) {
                this.params.put("serviceOrder", paused.realmGet$id());
                this.params.put("paused", paused.realmGet$paused() ? 1 : 0);
                this.params.put("dateTime", paused.realmGet$datetime());
                postConnection = new PostConnection(Urls.POST_PAUSE, this.params, false, true);
                try {
                    postConnection.sendPost();
                    // Here the body is read before the status check, so it is logged even for
                    // non-200 replies.
                    Log.d("postConnection", postConnection.getResponseCode() + "");
                    String response = postConnection.getResponseText();
                    Log.d("postConnection", response + "");
                    if (postConnection.getResponseCode() == 200) {
                        Log.d("RECEIVE REQUEST", "response " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optJSONObject("data").optString("update").equals("success")) {
                            Log.d("RECEIVE REQUEST", "response " + response);
                            pauseds.add(paused.realmGet$id());
                        } else {
                            this.cancel(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.params.remove("paused");

            for (Completed completed :
                    Database.getCompleteds(realm)) {
                // Delivers each completed id to onProgressUpdate on the main thread; AsyncTask
                // drops these updates once the task is cancelled.
                publishProgress(completed.realmGet$id());
            }

            // Skipped if an exception escapes the stages above, because close is not in a finally
            // block.
            realm.close();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String[] values) {
        super.onProgressUpdate(values);
        // Each update carries exactly one id, and the application takes the UploadAsyncTask it is
        // given.
        application.addUploadAsyncTask(new UploadAsyncTask(application, values[0]));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown only in foreground mode, is created once per task and cannot be
        // cancelled by the user, so only the completion paths close it.
        if (!background) {
            try {
                if (progressDialog == null) {
                    progressDialog = CustomProgressDialog.create(application);
                    progressDialog.setTitle(R.string.waiting);
                    progressDialog.setMessage(application.getString(R.string.syncronizing_old_user), "");
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // A separate instance for the main thread, because Realm instances cannot be shared across
        // threads.
        Realm realm = Realm.getDefaultInstance();
        for (String serviceOrderId :
                receiveds) {
            // Each deletion has its own try, so one missing record does not stop the rest.
            try {
                Database.deleteRealmObject(realm, Database.getReceived(realm, serviceOrderId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (String serviceOrderId :
                accepts) {
            try {
                Database.deleteRealmObject(realm, Database.getAccept(realm, serviceOrderId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (String serviceOrderId :
                starteds) {
            try {
                Database.deleteRealmObject(realm, Database.getStarted(realm, serviceOrderId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (String serviceOrderId :
                pauseds) {
            try {
                Database.deleteRealmObject(realm, Database.getPaused(realm, serviceOrderId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Orders are deleted after their accept records, which were looked up by the same ids.
        for (String serviceOrderId :
                serviceOrders) {
            try {
                Database.deleteRealmObject(realm, Database.getServiceOrder(realm, serviceOrderId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        realm.close();
        if (onSyncCompleted != null) {
            // Always true here, because a cancelled task never reaches this method.
            onSyncCompleted.onSyncCompleted(true);
        }
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (onSyncCompleted != null) {
            onSyncCompleted.onSyncCompleted(false);
        }
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }
}
