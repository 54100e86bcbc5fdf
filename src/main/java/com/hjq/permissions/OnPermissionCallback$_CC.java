package com.hjq.permissions;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.util.List;

/**
 * Static holder for the interface's default onDenied, so implementers of OnPermissionCallback need
 * not override it.
 */
@SynthesizedClassV2(kind = 7, versionHash = "5e5398f0546d1d7afd62641edb14d82894f11ddc41bce363a0c8d0dac82c9c5a")
public final class OnPermissionCallback$_CC {


    // Default onDenied does nothing.
    public static void $default$onDenied(OnPermissionCallback _this, List<String> list, boolean flag) {
    }
}
