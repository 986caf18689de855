package com.lanvavio.android.design591;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.lanvavio.android.design591.comm.UserInfo;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.ApiServer;

/** Base of the jobs' tests: the app runs under Robolectric against the stand-in API server, started per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.startForApp();
        Host.startProviders();
    }

    @After
    public void stopServer() {
        Host.closeAll();
        ((MyApplication) app).getDaoSession().getDatabase().close();   // as the process's end would, not a finalizer later
        UserInfo.getInstance().user = null;   // the process's end forgets the login held in memory too
        server.stop();
    }

    /** Starts logged in as the given seed user, as a saved login from an earlier run would. */
    protected void loginAs(String phoneOrAuthId) {
        UserInfo.getInstance().saveUser(app, server.loginJson(phoneOrAuthId));
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Host.launch(screen, intent);
    }

    protected <T extends Activity> T launch(Class<T> screen) {
        return Host.launch(screen, new Intent(app, screen));
    }

    /** Runs the app (starting the screens it asks for) until the condition holds; returns the screen then in front. */
    protected Activity runUntil(Activity current, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) current = Host.step(current);
        if (!done.getAsBoolean()) throw new AssertionError("the app did not get there in 20 s of its time");
        return current;
    }

    /** Runs the app until the server has received a request to the path, then lets its answer arrive. */
    protected Activity runUntilReceived(Activity current, String path) throws InterruptedException {
        current = runUntil(current, () -> !server.received(path).isEmpty());
        for (int i = 0; i < 5; i++) current = Host.step(current);
        return current;
    }
}
