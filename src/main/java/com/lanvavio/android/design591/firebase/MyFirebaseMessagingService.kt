/*
 * Turns Firebase data messages into system notifications whose tap opens the app through a back
 * stack that has MainTabNewActivity as its parent. onMessageReceived parses the data map into a
 * PushBean and passes it to handlePushBean. handlePushBean picks a custom layout with a downloaded
 * image when the options carry an img_url, and a plain text notification otherwise, then reports
 * the receipt. A badge counter kept in SPUtils under NOFICATION_UMBER is shared by every
 * notification path and raised once for each notification posted. Messages that fail to parse
 * still produce a default notification and also send an error report to the server.
 */
package com.lanvavio.android.design591.firebase

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import android.text.TextUtils
import android.util.Log
import android.widget.RemoteViews

import com.lanvavio.android.design591.R
import com.lanvavio.android.design591.comm.Config
import com.lanvavio.android.design591.comm.PushStatistical
import com.lanvavio.android.design591.comm.PushUtils
import com.lanvavio.android.design591.comm.TokenUtils
import com.lanvavio.android.design591.comm.UUIDUtil
import com.lanvavio.android.design591.entry.ErrorBean
import com.lanvavio.android.design591.entry.PushBean
import com.lanvavio.android.design591.okHttp.HttpCallback
import com.lanvavio.android.design591.okHttp.HttpUtils
import com.lanvavio.android.design591.page.MainTabNewActivity
import com.bradatro.utils.AppUtils
import com.bradatro.utils.DateUtil
import com.bradatro.utils.DeviceUtils
import com.bradatro.utils.SPUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.internal.bind.GsonUtils
import com.zhy.http.okhttp.callback.BitmapCallback

import okhttp3.Call

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Reads the stored counter, which defaults to 0 when unset, and writes it back plus one. Only
     * the pre-O branches call this, and there the count is never shown on the notification.
     */
    private fun incrementNotificationCount(context: Context) {
        val count = SPUtils.get(context, NOFICATION_UMBER, 0) as Int
        SPUtils.put(context, NOFICATION_UMBER, count + 1)
    }

    /**
     * Posts a text-only notification built from message.title and message.content. It is also the
     * fallback when the image download in showNotificationWithImage fails.
     */
    private fun showNotification(context: Context, pushBean: PushBean) {
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // From Android O on, a notification must belong to a channel, so group "100app" and
        // channel "2" are created on every call. Creating a channel whose ID already exists does
        // not reset the settings the user has changed for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannelGroup(NotificationChannelGroup("100app","100app"))
            val mChannel = NotificationChannel("2",
                    "Channel2", NotificationManager.IMPORTANCE_DEFAULT)

            // Configure the notification channel.
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.group = "100app"
            mChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(mChannel)
            val badgenumber = SPUtils.get(context, NOFICATION_UMBER, 0) as Int + 1
            val notificationBuilder = NotificationCompat.Builder(this, "2")
                    .setSmallIcon(R.mipmap.notification_logo_2)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                    .setSubText("100室內設計")
                    .setContentTitle(pushBean.message.title)
                    .setContentText(pushBean.message.content)
                    .setAutoCancel(true)
                    .setNumber(badgenumber)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_PROMO)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setColor(Color.parseColor("#ff0000"))

            val intent = PushUtils.createPushIntent(context, pushBean, true)
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addParentStack(MainTabNewActivity::class.java)

            //添加intent
            stackBuilder.addNextIntent(intent)
            // The same value, push_id + 1, is used as the PendingIntent request code and as the
            // notification ID. For push_id 7 both are 8, so a second push with the same ID
            // replaces the shown notification. FLAG_UPDATE_CURRENT refreshes the extras of the
            // existing PendingIntent with the new intent.
            val pendingIntent = stackBuilder.getPendingIntent(pushBean.push_id + 1, PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.setContentIntent(pendingIntent)
            notificationManager.notify(pushBean.push_id + 1, notificationBuilder.build())
            SPUtils.put(context, NOFICATION_UMBER, badgenumber)
        } else {
            // Below O the counter is raised before the notification is built. The channel ID
            // passed to the builder is ignored on these versions.
            incrementNotificationCount(context)
            val notificationBuilder = NotificationCompat.Builder(this, "2")
                    .setSmallIcon(R.mipmap.notification_logo_2)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                    .setSubText("100室內設計")
                    .setContentTitle(pushBean.message.title)
                    .setContentText(pushBean.message.content)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_PROMO)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setColor(Color.parseColor("#ff0000"))
            val intent = PushUtils.createPushIntent(context, pushBean, true)
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addParentStack(MainTabNewActivity::class.java)

            //添加intent
            stackBuilder.addNextIntent(intent)
            val pendingIntent = stackBuilder.getPendingIntent(pushBean.push_id + 1, PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.setContentIntent(pendingIntent)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(pushBean.push_id + 1, notificationBuilder.build())
        }
    }

    /**
     * The image path is taken only when options is non-null and img_url is non-empty, so a push
     * whose options failed to parse or were absent falls back to text. The receipt is reported in
     * either case. On O and later the image notification is posted later, from the download
     * callback, so this report can run before it appears.
     */
    private fun handlePushBean(pushBean: PushBean) {
        if (pushBean.options != null
                && !TextUtils.isEmpty(pushBean.options.img_url)) {
            showNotificationWithImage(this, pushBean)
        } else
            showNotification(this, pushBean)
        PushStatistical.reportGroupReceive(applicationContext, pushBean)
    }

    /**
     * The image is downloaded and shown only on O and later. The pre-O branch posts the same text
     * notification that showNotification would post.
     */
    private fun showNotificationWithImage(context: Context, bean: PushBean) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannelGroup(NotificationChannelGroup("100app","100app"))
            val mChannel = NotificationChannel("2",
                    "Channel2", NotificationManager.IMPORTANCE_DEFAULT)
            // Configure the notification channel.
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.group = "100app"
            mChannel.setShowBadge(true)
            manager.createNotificationChannel(mChannel)
            // The bitmap is loaded asynchronously under the tag "push_image". On error,
            // showNotification takes over, recreating the channel and raising the badge counter
            // itself, so the counter is still raised exactly once.
            HttpUtils.loadBitmap(applicationContext, bean.options.img_url,
                    "push_image", object : BitmapCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    showNotification(context, bean)
                }
                override fun onResponse(response: Bitmap, id: Int) {
                    // The custom RemoteViews from push_layout_main shows the downloaded image with
                    // the title and content. The standard title and text set on the builder are
                    // still supplied for places that do not render the custom view.
                    val remoteViews = RemoteViews(context.packageName, R.layout.push_layout_main)
                    remoteViews.setImageViewBitmap(R.id.push_image, response)
                    remoteViews.setTextViewText(R.id.push_title, bean.message.title)
                    remoteViews.setTextViewText(R.id.push_content, bean.message.content)
                    // The counter is read inside the callback rather than before the download
                    // starts, so it includes any notifications posted while the image was loading.
                    val badgenumber = SPUtils.get(context, NOFICATION_UMBER, 0) as Int + 1
                    val builder = NotificationCompat.Builder(context, "2")
                            .setSmallIcon(R.mipmap.notification_logo_2)
                            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.logo))
                            .setContent(remoteViews)
                            .setSubText("100室內設計")
                            .setContentTitle(bean.message.title)
                            .setContentText(bean.message.content)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setNumber(badgenumber)
                            .setColor(Color.parseColor("#ff0000"))
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setCategory(NotificationCompat.CATEGORY_PROMO)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    val intent = PushUtils.createPushIntent(context, bean, true)
                    val stackBuilder = TaskStackBuilder.create(context)
                    stackBuilder.addParentStack(MainTabNewActivity::class.java)

                    //添加intent
                    stackBuilder.addNextIntent(intent)
                    val pendingIntent = stackBuilder.getPendingIntent(bean.push_id + 1, PendingIntent.FLAG_UPDATE_CURRENT)
                    builder.setContentIntent(pendingIntent)
                    manager.notify(bean.push_id + 1, builder.build())
                    SPUtils.put(context, NOFICATION_UMBER, badgenumber)

                }

            })
        } else {
            incrementNotificationCount(context)
            val notificationBuilder = NotificationCompat.Builder(this, "2")
                    .setSmallIcon(R.mipmap.notification_logo_2)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                    .setSubText("100室內設計")
                    .setContentTitle(bean.message.title)
                    .setContentText(bean.message.content)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_PROMO)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setColor(Color.parseColor("#ff0000"))

            val intent = PushUtils.createPushIntent(context, bean, true)
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addParentStack(MainTabNewActivity::class.java)

            //添加intent
            stackBuilder.addNextIntent(intent)
            val pendingIntent = stackBuilder.getPendingIntent(bean.push_id + 1, PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.setContentIntent(pendingIntent)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(bean.push_id + 1, notificationBuilder.build())
        }
    }

    /**
     * Builds an ErrorBean with the app version, SDK level, device ID, model and the current time,
     * plus the raw string values of the four data fields. An absent field becomes the text "null"
     * through the string concatenation. The matching *_type entry is added only when the field is
     * present.
     */
    private fun sendParseErrorReport(message: RemoteMessage) {
        val errorBean = ErrorBean()
        errorBean.versionName = AppUtils.getVersionName()
        errorBean.versionCode = "" + AppUtils.getVersionCode()
        errorBean.sdkVersion = "" + DeviceUtils.getSdkVersion()
        errorBean.imei = UUIDUtil.deviceId
        errorBean.model = "" + DeviceUtils.getModel()
        errorBean.time = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
        val map = HashMap<String, String>()
        map["type"] = "" + message.data["type"]
        if (message.data["type"] != null)
            map["type_type"] = "" + message.data["type"]!!.javaClass.simpleName
        map["push_id"] = "" + message.data["push_id"]
        if (message.data["push_id"] != null)
            map["push_id_type"] = "" + message.data["push_id"]!!.javaClass.simpleName
        map["options"] = "" + message.data["options"]
        map["message"] = "" + message.data["message"]
        errorBean.errorContent = map
        val gson = Gson()
        val toJson = gson.toJson(errorBean)
        sendError(toJson)
    }

    /**
     * Posts the JSON report under the "error" key to Config.recordErrorInfoPath. Both the outcome
     * and any failure are only printed, and nothing is retried.
     */
    private fun sendError(errorCollect: String) {
        val url = Config.recordErrorInfoPath
        val params = HashMap<String, String>()
        params["error"] = errorCollect
        HttpUtils.postWithParams(applicationContext, url, params, object : HttpCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                println("respon= $e")
            }

            override fun onResponse(response: String, id: Int) {
                println("respon= $response")
            }
        })
    }

    /**
     * Only the data payload leads to a notification from this service. A notification payload is
     * only logged.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage!!.from)
        Log.d(TAG, "Data: " + remoteMessage.data)
        // A message with an empty data map posts nothing and reports nothing.
        if (remoteMessage.data.isNotEmpty()) {
            println(" MyFirebaseMessagingService=" + remoteMessage.data.toString())
            val pushBean = PushBean()
            try {
                // Fields are set in order, so when parsing fails the earlier fields keep their
                // values and the later ones keep PushBean defaults. Integer.valueOf throws on a
                // missing or non-numeric value, and an absent message parses to null, which throws
                // here; both jump to the catch.
                pushBean.push_id = Integer.valueOf(remoteMessage.data["push_id"])!!
                pushBean.type = Integer.valueOf(remoteMessage.data["type"])!!
                pushBean.message = GsonUtils.buildGson().fromJson(remoteMessage.data["message"], PushBean.MessageBean::class.java)
                        ?: throw JsonParseException("no message")
                // Options may come out null when the field is absent; handlePushBean checks for
                // that before reading img_url.
                pushBean.options = GsonUtils.buildGson().fromJson(remoteMessage.data["options"], PushBean.OptionsBean::class.java)
            } catch (e: Exception) {
                pushBean.type = 100
                if (pushBean.message == null) {
                    val messageBean = PushBean.MessageBean()
                    messageBean.title = "100室內設計"
                    messageBean.content = "有您一條消息"
                    pushBean.message = messageBean
                }
                handlePushBean(pushBean)
                sendParseErrorReport(remoteMessage)
                e.printStackTrace()
                return
            }

            handlePushBean(pushBean)
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification?.body)
        }
    }

    /**
     * Saves the new push token and uploads it.
     */
    override fun onNewToken(token: String) {
        // The token is stored locally before the upload, so it is kept even if the network call
        // fails.
        super.onNewToken(token)
        TokenUtils.savePushToken(this, token);
        PushStatistical.uploadRegId(applicationContext, token)
    }

    companion object {

        private val TAG = "MyFirebaseMsgService"
        /**
         * The SPUtils key for the badge counter that all notification paths read and update.
         */
        private val NOFICATION_UMBER = "noficationumber"
    }
}
