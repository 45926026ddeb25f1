/*
 * Starting InstanceIDService while a user is signed in must register the current token with the
 * back end under that user. It must also keep the token under "token" in the preferences file
 * named after the package.
 */
package btime.appcore.fcm;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import btime.appcore.Await;
import btime.appcore.MyApplication;
import btime.appcore.SignedIn;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class InstanceIDServiceTest {

    @Test
    public void aRefreshedTokenIsKeptAndRegisteredForTheSignedInUser() throws Exception {
        MyApplication app = SignedIn.carlos();
        String token = FirebaseInstanceId.getInstance().getToken();

        Robolectric.buildService(InstanceIDService.class).create().startCommand(0, 1);
        // Registration completes after startCommand returns, so the test waits until the back end
        // lists the token before checking the stored preference.
        Await.until(() -> BackEnd.devices(SignedIn.USERNAME).contains(token));

        assertEquals(token, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("token", null));
    }
}
