package com.lanvavio.android.design591;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does the host's part for the start and the tests: starts the screens the app asks for and runs its looper. */
public final class Host {
    private Host() {}

    /** Starts a screen; the first time, it also starts the content providers the manifest declares, as Android does. */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanvavio.android.design591.firebaseinitprovider");
        }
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
