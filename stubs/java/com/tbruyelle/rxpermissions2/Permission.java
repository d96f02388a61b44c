package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions' Permission (the library is not on Maven Central): the answer the
 * user gave to a request, as PermissionUtil reads it.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    /** Refused, but the system may still ask again (not "don't ask again"). */
    public final boolean shouldShowRationale;

    public Permission(String name, boolean granted, boolean shouldShowRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
    }
}
