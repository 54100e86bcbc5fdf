package com.brivofen.tuleyou.launcher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the launcher the way the device does, against the backend stand-in. */
public final class TestSupport {
    private static BackendServer backend;
    private static final Properties data = new Properties();

    private TestSupport() {
    }

    /** The backend stand-in, started once for the JVM; its data reset to the data file's. */
    public static BackendServer backend() throws IOException {
        if (backend == null) {
            backend = new BackendServer(0, Paths.get("stubs/server/backend.properties"));
            data.putAll(backend.data);
            System.setProperty("launcher.base_url", backend.baseUrl());
        }
        backend.data.clear();
        backend.data.putAll(data);
        backend.usageLogs.clear();
        return backend;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with a launcher activity. */
    public static void install(String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Grants or refuses all-files access, as the user does on the system's page. */
    public static void setStorageManager(boolean allowed) {
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app().getApplicationInfo().uid, app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(manager);
        shadow.setDefaultNetworkActive(online);
        if (online) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadow.setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        }
    }

    /** Starts MainActivity with the channel file holding channelFile (none when null). */
    public static ActivityController<MainActivity> start(String channelFile) {
        if (channelFile != null) FileUtils.saveFile(app(), channelFile);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Ends the activity; its destroy ends its polling timer, so that it reaches into no later test. */
    public static void stop(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
    }

    public static void connectivityChanged(boolean online) {
        setOnline(online);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds: replies arrive on okhttp's threads. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }
}
