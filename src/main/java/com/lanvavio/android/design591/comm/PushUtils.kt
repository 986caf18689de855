/*
 * Turns push payloads, SMS data, in-app dialog data and welcome data into Intents for the right
 * screen. Each create method copies its source's target type, ids and URL into a PushUtilsBean and
 * starts a Bundle. buildIntent then chooses the activity by numeric type and adds that screen's
 * extras to the same Bundle. Only afterwards are the Bundle's contents attached with putExtras, so
 * keys added before that call are included. Most paths also set FLAG_ACTIVITY_CLEAR_TOP;
 * createPushIntent does so only when asked to open home.
 */
package com.lanvavio.android.design591.comm

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lanvavio.android.design591.entry.DialogIntentBean
import com.lanvavio.android.design591.entry.PushBean
import com.lanvavio.android.design591.entry.PushUtilsBean
import com.lanvavio.android.design591.entry.SmsData
import com.lanvavio.android.design591.entry.WelcomeBean
import com.lanvavio.android.design591.page.ArticleProDetailActivity
import com.lanvavio.android.design591.page.CommentsActivity
import com.lanvavio.android.design591.page.CompanyDetailActivity
import com.lanvavio.android.design591.page.DetailWorkActivity
import com.lanvavio.android.design591.page.MainTabNewActivity
import com.lanvavio.android.design591.page.MessageActivity
import com.lanvavio.android.design591.page.PushDetailActivity
import com.lanvavio.android.design591.page.PushLikeActivity

open class PushUtils {
    companion object {

        /**
         * The dialog's jump_id is used as the page id. fromType is set to "dialog" before the
         * screen extras are added.
         */
        fun createDialogIntent(context: Context, dialogIntentBean: DialogIntentBean): Intent {
            var pushUtilsBean = PushUtilsBean()
            pushUtilsBean.type = dialogIntentBean.type
            pushUtilsBean.page_id = dialogIntentBean.jump_id
            pushUtilsBean.jump_url = dialogIntentBean.jump_url
            var bundle = Bundle()
            bundle.putString("fromType", "dialog")
            var createPushIntent = buildIntent(context, pushUtilsBean, bundle)
            createPushIntent.putExtras(bundle)
            createPushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return createPushIntent
        }

        fun createSmsIntent(context: Context, smsData: SmsData): Intent {
            var pushUtilsBean = PushUtilsBean()
            pushUtilsBean.type = smsData.page_type
            pushUtilsBean.page_id = smsData.page_id
            // The SMS type goes into optionType, which only type 501 reads, as comment_type.
            pushUtilsBean.optionType = smsData.type
            var bundle = Bundle()
            var createPushIntent = buildIntent(context, pushUtilsBean, bundle)
            bundle.putString("fromType", "start")
            createPushIntent.putExtras(bundle)
            createPushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return createPushIntent
        }

        fun createPushIntent(context: Context, pushBean: PushBean, isOpenHome: Boolean): Intent {
            var pushUtilsBean = PushUtilsBean()
            pushUtilsBean.type = pushBean.type
            pushUtilsBean.jump_url = pushBean.options?.jump_url
            // The page id is built by string concatenation. If options is null, page_id becomes
            // the text "null" rather than staying null.
            pushUtilsBean.page_id = "" + pushBean.options?.page_id
            pushUtilsBean.push_id = pushBean.push_id
            pushUtilsBean.optionType = pushBean.options?.type
            var bundle = Bundle()
            // The whole PushBean is also passed as a Serializable extra, next to the fields
            // buildIntent pulls out of it.
            bundle.putSerializable("pushBean", pushBean)
            var createPushIntent = buildIntent(context, pushUtilsBean, bundle)
            // Only this branch adds the "goHome" marker and the clear-top flag. Without it, the
            // intent carries just the screen extras and the PushBean.
            if (isOpenHome) {
                bundle.putString("fromType", "goHome")
                createPushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            createPushIntent.putExtras(bundle)
            return createPushIntent
        }

        fun createWelcomeIntent(context: Context, welcomeBean: WelcomeBean): Intent {
            // Only the first welcome entry is used. An empty data list throws here.
            var data = welcomeBean.data.get(0)
            var pushUtilsBean = PushUtilsBean()
            pushUtilsBean.type = data.jump_type
            pushUtilsBean.jump_url = data.jump_url
            pushUtilsBean.page_id = "" + data.page_id
            // The welcome page_id also fills push_id, which buildIntent reads only for type 700.
            pushUtilsBean.push_id = data.page_id
            var bundle = Bundle()
            var createPushIntent = buildIntent(context, pushUtilsBean, bundle)
            bundle.putString("fromType", "start")
            createPushIntent.putExtras(bundle)
            createPushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return createPushIntent
        }

        /**
         * Sets the target class by type and puts that screen's ids into the caller's bundle; the
         * bundle is not attached here. For example, type 202 with page_id "15" gives
         * DetailWorkActivity with work_id "15". Type 300 gives MainTabNewActivity with select 2.
         * Any unlisted type falls back to MainTabNewActivity with select 0.
         */
        private fun buildIntent(context: Context, pushUtilsBean: PushUtilsBean, bundle: Bundle): Intent {
            var intent = Intent()
            when (pushUtilsBean.type) {
                //作品
                201, 202 -> {
                    intent.setClass(context, DetailWorkActivity::class.java)
                    bundle.putString("work_id", pushUtilsBean.page_id)
                }
                402 -> {
                    intent.setClass(context, ArticleProDetailActivity::class.java)
                    bundle.putString("proId", pushUtilsBean.page_id)
                }
                //公司
                301 -> {
                    intent.setClass(context, CompanyDetailActivity::class.java)
                    bundle.putString("companyId", pushUtilsBean.page_id)

                }
                400, 401 -> {
                    intent.setClass(context, MainTabNewActivity::class.java)
                    bundle.putInt("select", 1)
                }
                300 -> {
                    intent.setClass(context, MainTabNewActivity::class.java)
                    bundle.putInt("select", 2)
                }
                //推播訊息
                700 -> {
                    intent.setClass(context, PushDetailActivity::class.java)
                    bundle.putInt("push_id", pushUtilsBean.push_id)
                }
                //網跳
                800 -> {
                    intent.setClass(context, com.lanvavio.android.design591.page.WebNewActivity::class.java)
                    bundle.putString("jump_url", pushUtilsBean.jump_url)
                }
                //按讚
                900 -> {
                    intent.setClass(context, PushLikeActivity::class.java)
                    bundle.putString("work_id", pushUtilsBean.page_id)
                }
                // 收信匣
                500 -> {
                    // Type 500 opens MessageActivity with no extra ids.
                    intent.setClass(context, MessageActivity::class.java)
                }
                501 -> {
                    intent.setClass(context, CommentsActivity::class.java)
                    bundle.putString("commentId", pushUtilsBean.page_id)
                    bundle.putString("comment_type", pushUtilsBean.optionType)
                }
                else -> {
                    intent.setClass(context, MainTabNewActivity::class.java)
                    bundle.putInt("select", 0)
                }
            }
            return intent
        }
    }
}
