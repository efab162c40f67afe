/*
 * Checks and requests the external-storage write permission through a context held in a static
 * field, so every instance uses the most recently supplied context.
 */
package com.dormerex.natper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class NativePermissions {

    final static int RequestCode = 0;
    /**
     * Stays null until a constructor gets a non-null context, so construct before calling either
     * method.
     */
    static Context ContextRef = null;

    public NativePermissions(Context contextRef) {
        // All instances share the latest context.
        if (contextRef != null) {
            ContextRef = contextRef;
        }
    }

    public boolean IsPermissionGranted() {
        return ContextCompat.checkSelfPermission(ContextRef, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public void RequestPermission() {

        // The cast fails if the stored context is not an Activity; a null context passes through
        // as null.
        Activity theActivity = (Activity)ContextRef;

        if (theActivity != null) {
            ActivityCompat.requestPermissions(theActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCode);
        }
    }
}
