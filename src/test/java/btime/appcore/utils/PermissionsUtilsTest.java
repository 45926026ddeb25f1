/*
 * Checks PermissionsUtils.checkPermission on Robolectric's application, granting permissions
 * through its shadow. A group passes only once every permission in it is granted, and grants build
 * up through the test. ALL_PERMISSIONS also needs accounts, phone state, both storage permissions
 * and fine location, while an id that matches no group passes.
 */
package btime.appcore.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilsTest {

    @Test
    public void groupPassesOnlyWhenEveryPermissionInItIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PermissionsUtils.checkPermission(app, PermissionsUtils.PERMISSION_CAMERA, false));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionsUtils.checkPermission(app, PermissionsUtils.PERMISSION_CAMERA, false));

        // Read access alone leaves the calendar group failing; it passes only after write access
        // is granted too.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        assertFalse(PermissionsUtils.checkPermission(app, PermissionsUtils.PERMISSION_CALENDAR, false));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        assertTrue(PermissionsUtils.checkPermission(app, PermissionsUtils.PERMISSION_CALENDAR, false));

        // Camera and both calendar permissions are already granted here, so the five granted next
        // complete the set.
        assertFalse(PermissionsUtils.checkPermission(app, PermissionsUtils.ALL_PERMISSIONS, false));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionsUtils.checkPermission(app, PermissionsUtils.ALL_PERMISSIONS, false));
    }

    @Test
    public void unknownGroupPasses() {
        // An id matching no group passes without any permission being granted.
        assertTrue(PermissionsUtils.checkPermission(RuntimeEnvironment.getApplication(), 99, false));
    }
}
