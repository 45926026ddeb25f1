/*
 * Runs the login screen and the steps that follow a successful sign-in. onCreate first checks for
 * a locally stored user: if one exists, it opens ServiceOrderActivity when a service order is
 * running, otherwise it sends the device token and opens MainActivity. Without a stored user, the
 * form collects credentials, validateLogin checks them and login posts them; a 200 response
 * replaces local data with the returned user, then either reveals the first-access change-password
 * form or runs synchronization before opening the main page. The requestAsyncTask field is shared
 * by login, password recovery and password change, so only one of those requests can be in flight
 * at a time. The new-password fields exist only after showChangePasswordForm has run, and
 * validateNewPassword and newPassword depend on that order.
 */
package btime.appcore.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import btime.appcore.MyApplication;
import btime.appcore.R;
import btime.appcore.Urls;
import btime.appcore.asynctasks.RequestAsyncTask;
import btime.appcore.asynctasks.SyncronizationAsyncTask;
import btime.appcore.connection.Connection;
import btime.appcore.database.Database;
import btime.appcore.model.ServiceOrder;
import btime.appcore.model.User;
import btime.appcore.utils.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The realm used throughout is not declared here and comes from CoreActivity; Database helpers and
 * the password-change transaction all run against it.
 */
public class LoginActivity extends CoreActivity {
    /**
     * etNewPassword and etConfirmNewPassword stay null until showChangePasswordForm assigns them,
     * so only the listeners attached there may reach validateNewPassword and newPassword.
     */
    private EditText etUsername, etPassword, etNewPassword, etConfirmNewPassword;
    /**
     * Non-null while a login, recovery or password-change request is pending; each of those
     * methods starts a request only when it is null, and every response callback clears it first.
     */
    private RequestAsyncTask requestAsyncTask;
    /**
     * Passed to the Play Services error dialog and matched again in onActivityResult to tell its
     * result apart from other requests.
     */
    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    /**
     * Static and reloaded on every onCreate, then shared by the login, lost-password and
     * change-password buttons as click feedback.
     */
    public static Animation ALPHA_ANIMATION;

    /**
     * Se tiver login
     * redireciona para a página principal
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //verifica se já existe usuário cadastrado no banco de dados
        User user = Database.getUser(realm);
        // A null user means nobody is signed in on this device, so the redirects are skipped and
        // only the login form is shown.
        if (user != null) {

            //Verifica se há alguma ordem de serviço em execução.
            RealmResults<ServiceOrder> starteds = Database.getServiceOrdersInRunningOn(realm);
            // A running service order takes priority over the main page; with several running, the
            // first in the query result decides which id is passed as "serviceOrderId".
            if (!starteds.isEmpty()) {
                //Redireciona para a página de ordem de serviço
                Intent intent = new Intent(this, ServiceOrderActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back from the
                // target screen cannot return to this login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceOrderId", starteds.get(0).realmGet$id());
                startActivity(intent);
            } else {
                // The stored push token is re-sent only on the main-page path; the service-order
                // path does not call registrationFCM.
                registrationFCM();
                //Redireciona para a página principal
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        }

        // The animation is loaded before the buttons are wired up because their click listeners
        // start it; reset rewinds it to its first frame.
        ALPHA_ANIMATION  = AnimationUtils.loadAnimation(this, R.anim.alpha_anim);
        ALPHA_ANIMATION.reset();
        setContentView(R.layout.activity_login);

        etUsername = (EditText) findViewById(R.id.text_email);
        etPassword = (EditText) findViewById(R.id.text_password);

        // Pressing Enter in the password field submits the form like the login button. Returning
        // true consumes only the key-down of Enter; key-up and every other key return false and
        // reach the field normally.
        etPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    validateLogin();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation is only visual feedback; validation starts at once and does not
                // wait for it to end.
                v.startAnimation(ALPHA_ANIMATION);
                validateLogin();
            }
        });
        findViewById(R.id.text_lost_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(ALPHA_ANIMATION);
                showForgottenDialog();
            }
        });
    }

    /**
     * Valida senha e nome de usuário se estão em branco
     * Valida o acesso ao login se existe internet
     */
    private void validateLogin() {
        // The checks run in order (username, password, connectivity) and only the first failure is
        // reported. With both fields empty, for example, only the input_user message appears.
        if (etUsername.getText().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.input_user);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        } else if (etPassword.getText().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.input_password);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        } else if (Connection.isConnected(this)) {
            login();
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Exibe o diálogo de recuperação de senha
     */
    private void showForgottenDialog() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        // The input field is built in code rather than inflated, so its text colour is set
        // explicitly to match the app's default text colour.
        final EditText edittext = new EditText(this);
        edittext.setTextColor(ContextCompat.getColor(this, R.color.defaultTextColor));

        alert.setTitle(R.string.recovery_password);

        alert.setView(edittext);

        alert.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Offline, the toast is shown and the typed username is never sent. Unlike
                // validateLogin, an empty username is not rejected here and is posted as is.
                if (Connection.isConnected(LoginActivity.this)) {
                    forgotPassword(edittext.getText().toString());
                    dialog.dismiss();
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The manager is captured for the dismiss listener, which hides the keyboard from
        // whichever activity view holds focus once the dialog closes; with no focused view there
        // is nothing to hide.
        final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (LoginActivity.this.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        alert.show();
    }

    /**
     * Validação de campos
     */
    private void validateNewPassword() {
        // Both empty-field cases show the same input_password message. Only when both fields are
        // filled is equality tested: "abc" against "abd" shows input_password_not_confirmed, while
        // "abc" against "abc" goes on to the connectivity check and newPassword.
        if (etNewPassword.getEditableText().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.input_password);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        } else if (etConfirmNewPassword.getEditableText().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.input_password);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        } else if (etConfirmNewPassword.getEditableText().toString().equals(
                etNewPassword.getEditableText().toString())) {
            if (Connection.isConnected(this)) {
                newPassword();
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.input_password_not_confirmed);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the activity returns to the foreground, so an unresolved Play Services
        // problem shows its dialog again; the boolean result is not used here.
        checkPlayServices();
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A user-resolvable error shows the
     * platform dialog and returns false; any other error, or an exception thrown by the check,
     * also returns false without showing anything.
     */
    private boolean checkPlayServices() {
        boolean isAvailable = false;

        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(this);
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(this, result,
                            REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
                }
            } else {
                isAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAvailable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_RECOVER_PLAY_SERVICES:
                // Cancelling the Play Services dialog shows a toast and closes this screen; any
                // other result code for this request leaves the login screen open.
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.common_google_play_services_updating_title),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            // Results for any other request code are left to the superclass.
            default:
                super.onActivityResult(requestCode, resultCode, data);

        }
    }

    private void forgotPassword(String username) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);

        if (Connection.isConnected(this)) {
            // If any request is already pending, including a login or a password change, this call
            // does nothing and gives no feedback.
            if (requestAsyncTask == null) {
                requestAsyncTask = new RequestAsyncTask(this, Urls.POST_RECOVERY_PASSWORD, params, new RequestAsyncTask.ServiceListener() {
                    @Override
                    public void onResponse(final int statusResponse, final String responseText) {
                        // Cleared before parsing so that a malformed response still allows the
                        // next request to start.
                        requestAsyncTask = null;
                        Log.d("Request", "status: " + statusResponse);
                        Log.d("Request", "responseText: " + responseText);
                        try {
                            final JSONObject jObj = new JSONObject(responseText);
                            // On 200 the toast shows the server's "send-mail" text. Every other
                            // status shows the fixed not-found message, whatever the body says. If
                            // the body fails to parse, the generic error is shown.
                            if (statusResponse == 200) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The text shown comes straight from the "send-mail" field
                                        // inside the server's "data" object; if that field is
                                        // absent, optString yields an empty toast.
                                        Toast.makeText(LoginActivity.this, jObj.optJSONObject("data").optString("send-mail"), Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginActivity.this, getString(R.string.username_not_found), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, getString(R.string.error_sth_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                requestAsyncTask.execute();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    private void login() {
        Map<String, Object> params = new HashMap<>();
        // The typed strings are sent untrimmed, so leading or trailing spaces become part of the
        // credentials.
        params.put("username", etUsername.getText().toString());
        params.put("password", etPassword.getText().toString());

        if (Connection.isConnected(this)) {
            if (requestAsyncTask == null) {
                requestAsyncTask = new RequestAsyncTask(LoginActivity.this, Urls.POST_LOGIN, params,
                        new RequestAsyncTask.ServiceListener() {
                            @Override
                            public void onResponse(int statusResponse, String responseText) {
                                requestAsyncTask = null;
                                Log.d("Request", "status: " + statusResponse);
                                try {
                                    JSONObject jObj = new JSONObject(responseText);
                                    if (statusResponse == 200) {
                                        // Database.deleteAll runs before persistUser, so the user
                                        // written next is not removed by it.
                                        Database.deleteAll(realm);
                                        persistUser(jObj.getJSONObject("data"));
                                        // firstAccess is compared as the string "true". Any other
                                        // value, including a missing key that optString turns into
                                        // "", goes to the synchronization path.
                                        if (jObj.optJSONObject("data").optString("firstAccess").equals("true")) {
                                            showChangePasswordForm();
                                        } else {
                                            // executeOnExecutor with THREAD_POOL_EXECUTOR lets the
                                            // sync run in parallel instead of queuing behind other
                                            // AsyncTasks on the default serial executor.
                                            new SyncronizationAsyncTask((MyApplication) getApplication(), new SyncronizationAsyncTask.OnSyncCompleted() {
                                                @Override
                                                public void onSyncCompleted(boolean completed) {
                                                    // On a completed sync the token is registered and
                                                    // the main page opened with a cleared back stack;
                                                    // otherwise the erro_login toast appears and the
                                                    // screen stays on the login form.
                                                    if (completed) {
                                                        registrationFCM();

                                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(LoginActivity.this, getString(R.string.erro_login), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }

                                        FirebaseMessaging.getInstance();

                                    } else {
                                        // For any non-200 status, the message from the server's
                                        // "error" object is shown in the access-not-allowed
                                        // dialog.
                                        showDialog(jObj.optJSONObject("error").optString("message"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showDialog(getString(R.string.error_sth_went_wrong));
                                }
                            }
                        });
                requestAsyncTask.execute();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the push token saved in this package's shared preferences to the device-registration
     * URL. It builds its own task outside the requestAsyncTask guard, so it can run alongside a
     * pending login request, and its response is only logged.
     */
    public void registrationFCM() {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // With no "token" key stored, no request is made at all; the "" default is never sent.
        if (sharedPreferences.contains("token")) {
            Map<String, Object> params = new HashMap<>();
            params.put("device", sharedPreferences.getString("token", ""));

            // The application context is used so the request does not depend on this activity
            // instance, which is about to be replaced by the next screen.
            RequestAsyncTask request = new RequestAsyncTask(getApplicationContext(), Urls.PUT_REGISTRATION_DEVICE, params, new RequestAsyncTask.ServiceListener() {
                @Override
                public void onResponse(int statusResponse, String responseText) {
                    Log.d("registration", params.toString());
                    Log.d("registration", statusResponse + "");
                    Log.d("registration", responseText + "");
                }
            });
            request.setInBackground();
            request.execute();
        }
    }

    /**
     * The old password is read from the login form's password field, so that field must still hold
     * what the user signed in with when the change-password form is submitted.
     */
    private void newPassword() {
        Map<String, Object> params = new HashMap<>();
        params.put("oldPassword", etPassword.getText().toString());
        params.put("newPassword", etNewPassword.getText().toString());

        if (Connection.isConnected(this)) {
            if (requestAsyncTask == null) {
                requestAsyncTask = new RequestAsyncTask(LoginActivity.this, Urls.POST_PASSWORD, params,
                        new RequestAsyncTask.ServiceListener() {
                            @Override
                            public void onResponse(final int statusResponse, final String responseText) {
                                requestAsyncTask = null;
                                Log.d("Request", "status: " + statusResponse);
                                Log.d("Request", "responseText: " + responseText);
                                try {
                                    JSONObject jObj = new JSONObject(responseText);
                                    if (statusResponse == 200) {
                                        // The firstAccess flag is set to "false" so that the
                                        // change-password form is not forced again; the write is
                                        // posted to the UI thread and runs inside a transaction.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                realm.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        // Database.getUser receives the transaction's realm,
                                                        // so the change is made to the record inside the
                                                        // active transaction.
                                                        Database.getUser(realm).realmSet$firstAccess("false");
                                                    }
                                                });
                                            }
                                        });
                                        // After a successful change the same steps as a normal
                                        // login follow: token registration, then the main page
                                        // with a cleared back stack.
                                        registrationFCM();
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);

                                        finish();
                                    } else {
                                        // As in login, a non-200 response shows the server's error
                                        // message, and a parse failure or missing object shows the
                                        // generic message.
                                        showDialog(jObj.optJSONObject("error").optString("message"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showDialog(getString(R.string.error_sth_went_wrong));
                                }
                            }
                        });
                requestAsyncTask.execute();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    private void showChangePasswordForm() {
        // The visibility swap is posted to the UI thread because this method is reached from the
        // login response callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.sign_form).setVisibility(View.GONE);
                findViewById(R.id.sign_form_change_password).setVisibility(View.VISIBLE);
            }
        });

        // These views are already part of the inflated layout, only hidden, so they can be looked
        // up and wired before the posted visibility change has run.
        etNewPassword = (EditText) findViewById(R.id.new_password);
        etConfirmNewPassword = (EditText) findViewById(R.id.confirm_new_password);
        // Enter on the confirmation field submits the form, mirroring the Enter handling on the
        // login password field.
        etConfirmNewPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    validateNewPassword();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.button_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(ALPHA_ANIMATION);
                validateNewPassword();
            }
        });
    }

    /**
     * Builds a User from the login response's "data" object. optString returns "" for a missing
     * key, so every field ends up as a string, never null.
     */
    private void persistUser(JSONObject data) {
        User user = new User();
        user.realmSet$id(data.optString("id"));
        user.realmSet$firstAccess(data.optString("firstAccess"));
        user.realmSet$name(data.optString("name"));
        user.realmSet$email(data.optString("email"));
        user.realmSet$company(data.optString("company"));
        user.realmSet$picture(data.optString("picture"));
        user.realmSet$apikey(data.optString("apikey"));
        user.realmSet$cellNumber(data.optString("cellNumber"));
        user.realmSet$phoneNumber(data.optString("phoneNumber"));

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The apikey is also saved under "apikey" in the same package-named preferences file from
        // which registrationFCM reads "token".
        sharedPreferences.edit().putString("apikey", user.realmGet$apikey()).apply();

        // The crash reporter is tagged with the signed-in user's id, email and name so that later
        // reports can be tied to this account.
        Crashlytics.setUserIdentifier(user.realmGet$id());
        Crashlytics.setUserEmail(user.realmGet$email());
        Crashlytics.setUserName(user.realmGet$name());

        Database.updateRealmObject(realm, user);
    }

    /**
     * Wraps the dialog in runOnUiThread so the response callbacks can call it. The title is always
     * access_not_allowed, even when the message is the generic error.
     */
    private void showDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(R.string.access_not_allowed);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        });
    }
}
