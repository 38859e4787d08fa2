// Stand-in for RxPermissions (RxJava 1 version, not on Maven Central). It asks nobody: each
// permission is answered from what the app has been granted, the rationale flag from the activity.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class RxPermissions {
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /** Emits one Permission per requested name, in order, then completes. */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> answers = new ArrayList<>();
        for (String name : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
            boolean rationale = !granted && context instanceof Activity
                    && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, name);
            answers.add(new Permission(name, granted, rationale));
        }
        return Observable.from(answers);
    }
}
