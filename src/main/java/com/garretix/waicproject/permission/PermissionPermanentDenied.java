/*
 * Kept at runtime so PermissionHelper's reflection finds it; it is chosen over PermissionDenied
 * whenever any refused permission can no longer be asked.
 */
package com.garretix.waicproject.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method PermissionHelper calls for the request with this code (see PermissionHelper).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionPermanentDenied {
    int requestCode();
}
