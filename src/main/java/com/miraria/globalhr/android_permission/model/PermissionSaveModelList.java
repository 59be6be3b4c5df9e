package com.miraria.globalhr.android_permission.model;

import java.util.HashMap;

/**
 * The user's agreement per permission, kept in Preferences.
 */
public class PermissionSaveModelList extends HashMap<String, Boolean> {

    public boolean hasAgreePermission(String permission) {
        return Boolean.TRUE.equals(get(permission));
    }
}
