package com.lanvavio.android.design591;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part for the start and the tests: starts the screens the app asks for and runs its looper. */
public final class Host {
    private Host() {}

    private static Application providersStarted;
    private static final List<ActivityController<?>> launched = new ArrayList<>();
    /** The manifest's permissions of protection level normal, which Android grants at install. */
    private static final java.util.List<String> INSTALL_TIME = java.util.Arrays.asList(Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);

    /**
     * Once in an app's life, does what Android does at install and before the app's first component: grants the normal
     * (install-time) permissions the manifest asks for and starts the content providers it declares.
     */
    public static void startProviders() {
        Application app = RuntimeEnvironment.getApplication();
        if (providersStarted != app) {
            providersStarted = app;
            try {
                PackageManager pm = app.getPackageManager();
                for (String permission : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                    if (INSTALL_TIME.contains(permission)) shadowOf(app).grantPermissions(permission);
                }
                for (ProviderInfo info : app.getPackageManager()
                        .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                    Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
                }
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        startProviders();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Ends every screen launched so far, as the end of the app's process would (their bus subscriptions with them). */
    public static void closeAll() {
        for (ActivityController<?> controller : launched) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        launched.clear();
    }

    /**
     * Runs the main looper for 50 ms of its clock, letting network answers arrive; returns the screen then in front. A
     * screen asked for again while it is in front and its launch mode is singleTop gets the intent in onNewIntent.
     */
    public static Activity step(Activity current) throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return current;
        try {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            if (screen.isInstance(current) && RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(next.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                for (ActivityController<?> controller : launched) {
                    if (controller.get() == current) controller.newIntent(next);
                }
                return current;
            }
            return launch(screen, next);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
