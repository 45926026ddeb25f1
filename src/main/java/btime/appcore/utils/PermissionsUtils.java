/*
 * Checks Android runtime permissions on API 23 and later for one chosen group, or for all of them,
 * and returns false while any permission in that group is missing. When asked to, it also starts
 * the system permission prompt, or shows an alert that leads to the app's settings screen once the
 * rationale flag is set. The prompt's answer arrives later, in the activity's permission callback
 * under RESULT_CODE, so a false return only means "not granted yet". A separate check covers the
 * draw-over-other-apps permission, which has its own settings screen.
 */
package btime.appcore.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import btime.appcore.R;

public class PermissionsUtils {

    /**
     * Group ids passed as `type` to checkPermission; a value that matches none of them reaches no
     * case, so the method returns true without checking anything.
     */
    public static final int PERMISSION_CALENDAR = 0;
    public static final int PERMISSION_CAMERA = 1;
    public static final int PERMISSION_CONTACTS = 2;
    public static final int PERMISSION_LOCATION = 3;
    public static final int PERMISSION_PHONE = 4;
    public static final int PERMISSION_STORAGE = 5;
    /**
     * Covers all eight permissions checked by the single-group cases, including GET_ACCOUNTS from
     * the contacts group, in one request.
     */
    public static final int ALL_PERMISSIONS = -1;

    /**
     * Every request made here uses this code, so the activity's onRequestPermissionsResult must
     * look for 33 to tell these answers from others.
     */
    public static final int RESULT_CODE = 33;

    /**
     * Callers that pass requestPermissions = true must pass an Activity, because each request
     * branch casts `context`; any exception inside, a failed cast included, is printed and the
     * method then returns true.
     */
    public static boolean checkPermission(Context context, int type, boolean requestPermissions){
        try {
            boolean result = true;

            // Below API 23 permissions are granted at install time, so no case runs and the method
            // returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                switch (type) {
                    case ALL_PERMISSIONS:

                        int resultGET_ACCOUNTS = context.checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
                        int resultPHONE_STATE = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                        int resultREAD_CALENDAR = context.checkSelfPermission(Manifest.permission.READ_CALENDAR);
                        int resultWRITE_CALENDAR = context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR);
                        int resultREAD_EXTERNAL_STORAGE = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                        int resultWRITE_EXTERNAL_STORAGE = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int resultACCESS_FINE_LOCATION = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                        int resultCAMERA = context.checkSelfPermission(Manifest.permission.CAMERA);

                        // The group fails if even one permission is missing; for example, with
                        // only CAMERA denied the whole eight-permission request is still sent.
                        if (resultGET_ACCOUNTS != PackageManager.PERMISSION_GRANTED ||
                                resultPHONE_STATE != PackageManager.PERMISSION_GRANTED ||
                                resultREAD_CALENDAR != PackageManager.PERMISSION_GRANTED ||
                                resultWRITE_CALENDAR != PackageManager.PERMISSION_GRANTED ||
                                resultREAD_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED ||
                                resultWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED ||
                                resultACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED ||
                                resultCAMERA != PackageManager.PERMISSION_GRANTED) {

                            if (requestPermissions) {
                                // For the whole set, only the GET_ACCOUNTS rationale flag chooses
                                // between the two branches: the system prompt first, the alert once
                                // the user has denied it.
                                if (((Activity)context).shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
                                    showAlert(context);
                                } else {
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.GET_ACCOUNTS,
                                            Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.READ_CALENDAR,
                                            Manifest.permission.WRITE_CALENDAR,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.CAMERA}, RESULT_CODE);
                                }
                            }
                            // Set on every missing-permission path, whether or not a prompt or
                            // alert was shown, because the user's answer is not known yet.
                            result = false;
                        }
                        break;
                    case PERMISSION_CALENDAR:

                        int resultReadCalendar = context.checkSelfPermission(Manifest.permission.READ_CALENDAR);
                        int resultWriteCalendar = context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR);

                        if (resultReadCalendar != PackageManager.PERMISSION_GRANTED || resultWriteCalendar != PackageManager.PERMISSION_GRANTED) {
                            if (requestPermissions) {
                                // Only READ_CALENDAR's rationale flag decides between the alert
                                // and the prompt, although both calendar permissions are requested
                                // together.
                                if (((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR)) {
                                    showAlert(context);
                                } else {
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, RESULT_CODE);
                                }
                            }
                            result = false;
                        }
                        break;
                    case PERMISSION_CAMERA:
                        int resultCamera = context.checkSelfPermission(Manifest.permission.CAMERA);
                        if (resultCamera != PackageManager.PERMISSION_GRANTED) {
                            if (requestPermissions) {
                                // This else branch calls Activity.requestPermissions directly
                                // rather than through ActivityCompat, which works here because the
                                // code only runs on API 23 and later.
                                if (((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                    showAlert(context);
                                } else {
                                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.CAMERA}, RESULT_CODE);
                                }
                            }
                            result = false;
                        }
                        break;
                    case PERMISSION_STORAGE:
                        int externalStorageRead = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                        int externalStorageWrite = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (externalStorageRead != PackageManager.PERMISSION_GRANTED ||
                                externalStorageWrite != PackageManager.PERMISSION_GRANTED) {
                            if (requestPermissions) {
                                // As with calendar, only the READ half of the storage pair decides
                                // whether the alert replaces the prompt.
                                if (((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    showAlert(context);
                                } else {
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RESULT_CODE);
                                }
                            }
                            result = false;
                        }
                        break;
                    case PERMISSION_PHONE:
                        int resultPhoneState = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                        if (resultPhoneState != PackageManager.PERMISSION_GRANTED) {
                            if (requestPermissions) {
                                if (((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                                    showAlert(context);
                                } else {
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, RESULT_CODE);
                                }
                            }
                            result = false;
                        }
                        break;
                    case PERMISSION_CONTACTS:
                        int resultGetAccounts = context.checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
                        if (resultGetAccounts != PackageManager.PERMISSION_GRANTED) {
                            if (requestPermissions) {
                                if (((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
                                    showAlert(context);
                                } else {
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.GET_ACCOUNTS}, RESULT_CODE);
                                }
                            }
                            result = false;
                        }
                        break;
                    case PERMISSION_LOCATION:
                        int resultLocation = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                        if (resultLocation != PackageManager.PERMISSION_GRANTED) {
                            if (requestPermissions) {
                                if (((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    showAlert(context);
                                } else {
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RESULT_CODE);
                                }
                            }
                            result = false;
                        }
                        break;

                }
            }
            return result;
        }catch(Exception ex){
            // Errors are only logged; control falls through to the final return, so a failure
            // counts as granted.
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Tells the user that the app needs these permissions and offers the app's settings page,
     * where they are granted.
     */
    @SuppressLint("InlinedApi")
    private static void showAlert(final Context context) {
        // The Settings button opens this app's details screen through a "package:" URI built from
        // the package name; Cancel has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.attention)
                .setMessage(R.string.need_permissions)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * On API 23 and later Settings.canDrawOverlays decides the result; if it is not granted and
     * showDialog is true, the system overlay-permission screen for this package is started instead
     * of a dialog, and false is still returned because the user has not answered yet.
     */
    public static boolean checkOverlayPermission(Context context, boolean showDialog){
        boolean granted;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                if (showDialog) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                }
                granted = false;
            } else {
                granted = true;
            }
        }else {
            // Older versions have no runtime overlay check, so the permission is treated as
            // granted.
            granted = true;
        }
        return granted;
    }
}
