/*
 * Robolectric tests for sign-in, password change, forgotten password and the screen chosen at
 * launch. Each test starts and resets the BackEnd server, so the accounts and orders are the same
 * every time. A fresh LoginActivity comes from launch, and signIn fills in both fields and presses
 * the button. Results are read from the latest dialog's message, from the activities the screen
 * starts, from Realm through Database, and from the app's shared preferences.
 */
package btime.appcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import btime.appcore.Await;
import btime.appcore.MyApplication;
import btime.appcore.R;
import btime.appcore.SignedIn;
import btime.appcore.database.Database;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void startBackEnd() throws Exception {
        BackEnd.start();
        // The reset discards whatever an earlier test changed on the server.
        BackEnd.reset();
    }

    private LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns "" when the latest dialog has no message view, so Await conditions can compare plain
     * strings.
     */
    static String latestDialogMessage() {
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private void signIn(String username, String password) {
        ((EditText) activity.findViewById(R.id.text_email)).setText(username);
        ((EditText) activity.findViewById(R.id.text_password)).setText(password);
        // The fields are checked only when the button is clicked, not as they are typed.
        activity.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void launchOpensTheFormTheRunningOrderOrTheMainScreen() throws Exception {
        activity = launch();
        // With nobody signed in, the launch stays on the form.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_form).getVisibility());

        MyApplication app = SignedIn.carlos();
        Realm realm = Realm.getDefaultInstance();
        SignedIn.order(realm, "102", "execution");
        // A signed-in user with order 102 in execution is sent straight to that order's screen,
        // which gets the id as the serviceOrderId extra.
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(ServiceOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("serviceOrderId"));

        Database.updateStatusServiceOrder(realm, "102", "pause");
        // With the order paused, the launch opens the main screen; a stored push token is saved
        // first.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("token", "token-1").commit();
        next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The token is registered with the back end in the background, so the test polls the
        // user's device list.
        Await.until(() -> BackEnd.devices(SignedIn.USERNAME).contains("token-1"));
    }

    @Test
    public void signInChecksTheFieldsAndStoresTheUserTheBackEndAccepts() {
        activity = launch();
        // The checks run in order: empty user, then empty password, both refused locally, then a
        // wrong password that only the server refuses, so that case is awaited.
        signIn("", "");
        assertEquals(activity.getString(R.string.input_user), latestDialogMessage());
        signIn(SignedIn.USERNAME, "");
        assertEquals(activity.getString(R.string.input_password), latestDialogMessage());
        signIn(SignedIn.USERNAME, "errada");
        Await.until(() -> latestDialogMessage().equals("Usuário ou senha inválidos"));

        signIn(SignedIn.USERNAME, "senha123");
        // peek leaves the intent queued, so the get on the next line can still read it.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Carlos Souza", Database.getUser(activity.realm).realmGet$name());
        assertEquals("chave-carlos", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("apikey", null));
        // Signing in also downloads and stores the unproductive types; the test account has three.
        assertEquals(3, Database.getUnproductiveTypes(activity.realm).size());
    }

    @Test
    public void firstAccessChangesThePasswordBeforeTheMainScreen() {
        activity = launch();
        signIn("ana@tecnicos.example", "primeiro1");
        // This account is on its first access, so the screen switches to the change-password form
        // instead of moving on.
        Await.until(() -> activity.findViewById(R.id.sign_form_change_password).getVisibility() == View.VISIBLE);
        EditText newPassword = (EditText) activity.findViewById(R.id.new_password);
        EditText confirm = (EditText) activity.findViewById(R.id.confirm_new_password);
        View change = activity.findViewById(R.id.button_change_password);
        change.performClick();
        assertEquals(activity.getString(R.string.input_password), latestDialogMessage());
        newPassword.setText("nova-senha");
        confirm.setText("outra");
        change.performClick();
        // An empty new password and then a confirmation that differs each give their own message,
        // and no request is made.
        assertEquals(activity.getString(R.string.input_password_not_confirmed), latestDialogMessage());

        confirm.setText("nova-senha");
        change.performClick();
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("nova-senha", BackEnd.user("ana@tecnicos.example").get("password"));
        // firstAccess is stored as the string "false", not as a boolean.
        assertEquals("false", Database.getUser(activity.realm).realmGet$firstAccess());
    }

    @Test
    public void forgottenPasswordShowsTheBackEndsAnswer() {
        activity = launch();
        // One address the back end knows and one it does not; the first toast must mention the
        // address, the second must be the not-found text.
        for (String username : new String[]{"ana@tecnicos.example", "ninguem@tecnicos.example"}) {
            activity.findViewById(R.id.text_lost_password).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(username);
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            Await.until(() -> ShadowToast.getLatestToast() != null);
            String toast = ShadowToast.getTextOfLatestToast();
            // Clearing the toasts makes the next round wait for a new toast and not reuse this
            // one.
            ShadowToast.reset();
            assertTrue(toast, username.startsWith("ana")
                    ? toast.contains("ana@tecnicos.example")
                    : toast.equals(activity.getString(R.string.username_not_found)));
        }
    }
}
