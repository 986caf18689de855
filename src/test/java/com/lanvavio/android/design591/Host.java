package com.lanvavio.android.design591;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does the host's part for the start and the tests: starts the screens the app asks for and runs its looper. */
public final class Host {
    private Host() {}

    private static Application providersStarted;

    /** Starts the manifest's content providers once in an app's life, as Android does before its first component. */
    public static void startProviders() {
        Application app = RuntimeEnvironment.getApplication();
        if (providersStarted != app) {
            providersStarted = app;
            try {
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
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper for 50 ms of its clock, letting network answers arrive; returns the screen then in front. */
    public static Activity step(Activity current) throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return current;
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
