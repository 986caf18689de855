package com.lanvavio.android.design591.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvavio.android.design591.okHttp.HttpCallback;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.lanvavio.android.design591.page.FacebookShareCallback;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.HashMap;

import okhttp3.Call;

/**
 * Sharing to Line and Facebook, and the share statistic of a work image.
 */
public class ShareUtils {

    /**
     * Opens Line's "send text" page with the url as the message; without the Line app the link
     * opens in the browser.
     */
    public static void shareToLine(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://line.me/R/msg/text/?" + Uri.encode(url)));
        context.startActivity(intent);
    }

    /**
     * Shows Facebook's share dialog for the url, with title as the quote. context must be an
     * Activity.
     */
    public static void shareToFacebook(Context context, String title, String url) {
        ShareDialog shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(CallbackManager.Factory.create(), new FacebookShareCallback());
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(title)
                .build();
        shareDialog.show(content);
    }

    /**
     * Records a share, download or collect of a work image; type names the channel ("line", "fb",
     * "down", ...). The reply and errors are ignored.
     */
    public static void reportAction(Context context, String workId, String type, String imgId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("work_id", workId);
        params.put("img_id", imgId);
        HttpUtils.postWithParams(context, Config.statisticWorkSharePath, params, new HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
    }
}
