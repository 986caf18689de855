package com.lanvavio.android.design591;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lanvavio.android.design591.page.MainTabNewActivity;
import com.lanvavio.android.design591.page.StartActivity;
import com.bradatro.utils.SPUtils;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import server.ApiServer;

/**
 * The start: runs the program the way Android would, with the stand-in API server, on a device where the app has run
 * before (the guide, shown once, is marked seen as GuildeFragment marks it). It launches StartActivity as the launcher
 * intent, starts each screen the app asks for, runs the main looper and its clock until the main screen shows,
 * then prints the screen and saves a screenshot to target/start-screen.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.startForApp();
        try {
            SPUtils.put(RuntimeEnvironment.getApplication(), "guilde", false);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity shown = Host.launch(StartActivity.class, launch);
            for (int i = 0; i < 400 && !(shown instanceof MainTabNewActivity); i++) shown = Host.step(shown);
            for (int i = 0; i < 50; i++) Host.step(shown);
            System.out.println("Screen: " + shown.getClass().getName());
            printTexts(shown.getWindow().getDecorView());
            View root = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
