// Stand-in for Google Play services' GoogleApiAvailability (not on Maven Central). Availability
// answers from a setting a test can change (setAvailabilityStatus); SUCCESS by default.
package com.google.android.gms.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static final String CHANNEL_ID = "play_services_errors";
    private static final int NOTIFICATION_ID = 39789;

    private static volatile int availabilityStatus = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** The status every availability check answers from now on. */
    public static void setAvailabilityStatus(int status) {
        availabilityStatus = status;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Ignores the context and returns the value last given to setAvailabilityStatus; the
        // library's version inspects the Play services package installed on the device.
        return availabilityStatus;
    }

    public boolean isUserResolvableError(int errorCode) {
        // SERVICE_INVALID counts as not resolvable here, while the library also treats it as an
        // error the user can resolve.
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case ConnectionResult.SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            case ConnectionResult.SERVICE_INVALID:
                return "SERVICE_INVALID";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    private String getMessage(int errorCode) {
        return "Google Play services are not available (" + getErrorString(errorCode) + ").";
    }

    public void showErrorNotification(Context context, int errorCode) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Google Play services", NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new android.app.Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new android.app.Notification.Builder(context);
        }
        // The notification has no tap action; the library's notification opens the screen to
        // install, update or enable Play services.
        builder.setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("Google Play services")
                .setContentText(getMessage(errorCode))
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
