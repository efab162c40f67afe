/*
 * Checks NativePermissions against a Robolectric activity: it reports denied at first, asks for
 * WRITE_EXTERNAL_STORAGE with request code 0, then reports granted once the application shadow
 * grants that permission.
 */
package com.dormerex.natper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NativePermissionsTest {

    @Test
    public void asksForStorageAndSeesTheGrant() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        NativePermissions permissions = new NativePermissions(activity);
        assertFalse(permissions.IsPermissionGranted());

        permissions.RequestPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // No permission result callback is delivered here, so IsPermissionGranted turning true
        // shows it reads the current grant rather than the outcome of the request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(permissions.IsPermissionGranted());
    }
}
