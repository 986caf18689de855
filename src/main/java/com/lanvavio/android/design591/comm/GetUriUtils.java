/*
 * Builds ACTION_VIEW intents from URI strings and opens an app's Play Store page only when some
 * activity can receive the intent, otherwise showing a short toast.
 */
package com.lanvavio.android.design591.comm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bradatro.utils.T;

import java.util.List;

public class GetUriUtils {
    public static Intent createViewIntent(Context context, String uri) {
        Intent intent;

        // Prefixing with "" turns a null uri into the text "null", so Uri.parse never receives
        // null.
        Uri uriData = Uri.parse("" + uri);

        intent = new Intent(Intent.ACTION_VIEW, uriData);
        return intent;
    }

    public static boolean isUnhandled(Context context,Intent intent) {
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.GET_INTENT_FILTERS);
        return handlers == null || handlers.size() <= 0;
    }

    public static void openInGooglePlay(Context context, String pkg) {
        Intent intent = createViewIntent(context, "market://details?id=" + pkg);
        // NEW_TASK lets startActivity succeed when the Context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Pinning the package to the Play Store app makes isUnhandled true when that app is
        // absent, which picks the toast branch.
        intent.setPackage("com.android.vending");
        if (!isUnhandled(context,intent)) {
            context.startActivity(intent);
        }else {
            T.showShort(context,"您未安裝google play" + "無法完成跳轉");
        }
    }
}
