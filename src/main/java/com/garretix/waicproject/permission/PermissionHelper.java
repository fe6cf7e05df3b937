/*
 * Runs the permission flow in two halves. The chained builder ends in request, which asks only for
 * the permissions not yet granted, and the static requestPermissionsResult sorts the answer the
 * owner receives. Both halves end in invoke, which calls the owner's methods carrying the matching
 * annotation and code. requestCode and requestPermissions must be set before request is called.
 */
package com.garretix.waicproject.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions for an Activity or a support Fragment and answers through the
 * owner's methods annotated with the request code: {@link PermissionSucceed} when all are granted,
 * else {@link PermissionPermanentDenied} when a refused one may not be asked again ("don't ask
 * again"), else {@link PermissionDenied}. The annotated methods may be private and take no
 * arguments.
 */
public class PermissionHelper {
    private final Object owner;
    /**
     * Stays 0 unless requestCode is called.
     */
    private int requestCode;
    private String[] permissions;

    private PermissionHelper(Object owner) {
        this.owner = owner;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public static PermissionHelper with(Fragment fragment) {
        return new PermissionHelper(fragment);
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper requestPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Already granted (or below Android 6): the success method runs at once. */
    public void request() {
        Activity activity = activityOf(owner);
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            invoke(owner, PermissionSucceed.class, requestCode);
        } else if (owner instanceof Fragment) {
            ((Fragment) owner).requestPermissions(missing.toArray(new String[0]), requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Any refusal makes the result a denial, and one refusal the system no longer explains makes
     * it permanent. Example: [granted, refused without rationale] gives PermissionPermanentDenied.
     * An empty grantResults keeps denied false and reaches the success method.
     */
    public static void requestPermissionsResult(Object owner, int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = activityOf(owner);
        boolean denied = false;
        boolean permanently = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                // Checked for each refused permission; it is false after the user chose not to be
                // asked again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    permanently = true;
                }
            }
        }
        if (!denied) {
            invoke(owner, PermissionSucceed.class, requestCode);
        } else if (permanently) {
            invoke(owner, PermissionPermanentDenied.class, requestCode);
        } else {
            invoke(owner, PermissionDenied.class, requestCode);
        }
    }

    /**
     * A Fragment owner resolves through getActivity, so it must be attached when request runs or
     * when the result arrives.
     */
    private static Activity activityOf(Object owner) {
        return owner instanceof Fragment ? ((Fragment) owner).getActivity() : (Activity) owner;
    }

    /**
     * Searches only the owner class's own declared methods, not its superclasses, and calls every
     * match. Two methods with the same annotation and code therefore both run, in the unspecified
     * order of getDeclaredMethods. An exception thrown inside a called method arrives wrapped in
     * IllegalStateException.
     */
    private static void invoke(Object owner, Class<? extends Annotation> type, int requestCode) {
        for (Method method : owner.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation != null && codeOf(annotation) == requestCode) {
                try {
                    // Lets private annotated methods be called.
                    method.setAccessible(true);
                    method.invoke(owner);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(method + " could not be called", e);
                }
            }
        }
    }

    private static int codeOf(Annotation annotation) {
        if (annotation instanceof PermissionSucceed) {
            return ((PermissionSucceed) annotation).requestCode();
        } else if (annotation instanceof PermissionDenied) {
            return ((PermissionDenied) annotation).requestCode();
        }
        // invoke passes only the three annotation types, so reaching this line means
        // PermissionPermanentDenied.
        return ((PermissionPermanentDenied) annotation).requestCode();
    }
}
