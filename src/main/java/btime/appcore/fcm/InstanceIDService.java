/*
 * Handles Firebase push-token refreshes. onTokenRefresh reads the current instance token and hands
 * it to sendRegistrationToServer. That method stores the token in the package-named shared
 * preferences under "token". When the local Realm database holds a user, it also sends the token
 * in a background request to the device registration URL.
 */
package btime.appcore.fcm;

import android.content.SharedPreferences;

import btime.appcore.Urls;
import btime.appcore.asynctasks.RequestAsyncTask;
import btime.appcore.database.Database;
import btime.appcore.utils.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

public class InstanceIDService extends FirebaseInstanceIdService {

	private static  final String TAG = "InstanceIDService";

	private static FirebaseInstanceIdService mInstance;
	/**
	 * Lazily creates a plain FirebaseInstanceIdService, not an InstanceIDService, and keeps it in
	 * a static field for later calls.
	 */
	public static FirebaseInstanceIdService getInstance() {
		if (mInstance == null) {
			mInstance = new FirebaseInstanceIdService();
		}
		return mInstance;
	}

	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d(TAG, "Refreshed token received");
		sendRegistrationToServer(refreshedToken);
	}

	private void sendRegistrationToServer(String refreshedToken) {
		SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// The token is saved before the user check, so it is kept even when no registration
		// request is sent.
		prefs.edit().putString("token", refreshedToken).apply();
		Realm realm = Realm.getDefaultInstance();
		if (Database.getUser(realm) != null) {
			Map<String, Object> args = new HashMap<>();
			args.put("device", refreshedToken);
			RequestAsyncTask request = new RequestAsyncTask(this, Urls.PUT_REGISTRATION_DEVICE, args, new RequestAsyncTask.ServiceListener() {

				@Override
				public void onResponse(int statusResponse, String responseText) {
					Log.d("registration", ""+statusResponse);
				}
			});

			request.setInBackground();
			request.execute();
		}
		// The Realm is closed on both branches; the request gets only the token map, not any Realm
		// objects.
		realm.close();
	}

}
