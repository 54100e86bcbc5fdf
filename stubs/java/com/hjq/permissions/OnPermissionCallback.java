// Stand-in for XXPermissions' callback (the library is not served to Maven).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
        OnPermissionCallback$_CC.$default$onDenied(this, permissions, never);
    }
}
