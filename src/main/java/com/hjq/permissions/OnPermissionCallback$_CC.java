/*
 * Static onDenied body that takes the callback instance as its first argument and ignores every
 * input.
 */
package com.hjq.permissions;

import java.util.List;

public final class OnPermissionCallback$_CC {


    // Default onDenied does nothing.
    public static void $default$onDenied(OnPermissionCallback _this, List<String> list, boolean flag) {
    }
}
