package btime.appcore.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import btime.appcore.R;
import btime.appcore.connection.PostConnection;
import btime.appcore.connection.apache.http.entity.mime.MultipartEntity;
import btime.appcore.connection.apache.http.entity.mime.content.StringBody;
import btime.appcore.customviews.CustomProgressDialog;

import java.io.IOException;
import java.util.Map;

/**
 * One request to the back end, sent off the main thread with the stored apikey (while one is
 * stored). The listener hears the status and the body on the main thread; a request that fails is
 * heard as status 0 with an empty body, and a cancelled one is not heard at all.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, Void> {

    public interface ServiceListener {
        void onResponse(int statusResponse, String responseText);
    }

    private Context context;
    private String url;
    private Map<String, Object> params;
    private MultipartEntity entity;
    private ServiceListener serviceListener;
    private boolean inBackground = false;
    private CustomProgressDialog progressDialog;
    private int statusResponse = 0;
    private String responseText = "";

    public RequestAsyncTask(Context context, String url, Map<String, Object> params, ServiceListener serviceListener) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.serviceListener = serviceListener;
    }

    public RequestAsyncTask(Context context, String url, MultipartEntity entity, ServiceListener serviceListener) {
        this.context = context;
        this.url = url;
        this.entity = entity;
        this.serviceListener = serviceListener;
    }

    /**
     * No progress dialog is shown for this request.
     */
    public RequestAsyncTask setInBackground() {
        inBackground = true;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!inBackground) {
            progressDialog = CustomProgressDialog.create(context);
            progressDialog.setTitle(R.string.waiting);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The same preferences file where LoginActivity stores the apikey.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String apikey = prefs.getString("apikey", null);
        try {
            PostConnection postConnection;
            if (entity != null) {
                if (apikey != null) {
                    entity.addPart("apikey", new StringBody(apikey));
                }
                postConnection = new PostConnection(url, entity, false, inBackground);
            } else {
                if (apikey != null) {
                    params.put("apikey", apikey);
                }
                postConnection = new PostConnection(url, params, false, inBackground);
            }
            postConnection.sendPost();
            // The body is read first, so a reply that breaks off keeps the failed status.
            responseText = postConnection.getResponseText();
            statusResponse = postConnection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        serviceListener.onResponse(statusResponse, responseText);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
