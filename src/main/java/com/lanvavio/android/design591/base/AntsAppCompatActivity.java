/*
 * Base activity that feeds its lifecycle into an Rx subject, logs page enter and exit analytics,
 * and tidies up on destroy. Each lifecycle callback pushes an ActivityEvent into lifecycleSubject,
 * and the bind methods build transformers from that subject, so streams composed with them end at
 * the matching lifecycle event. onCreate also logs an app-open event when the intent came from a
 * push, then subscribes to RxBus event 1, which finishes the page. Network requests tagged with
 * the activity are cancelled in onDestroy.
 */
package com.lanvavio.android.design591.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.lanvavio.android.design591.ants.AntsSdk;
import com.lanvavio.android.design591.ants.AntsUtils;
import com.lanvavio.android.design591.ants.PageEntry;
import com.lanvavio.android.design591.dialog.AdDialogUtil;
import com.lanvavio.android.design591.entry.PushBean;
import com.bradatro.rxbus.Events;
import com.bradatro.rxbus.RxBus;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.RxLifecycle;
import com.zhy.http.okhttp.OkHttpUtils;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class AntsAppCompatActivity extends AppCompatActivity implements ActivityLifecycleProvider {
    /**
     * A BehaviorSubject replays the latest event to late subscribers, so RxLifecycle can tell
     * which stage the activity is in when a stream is bound after onCreate.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private Context hostContext=AntsAppCompatActivity.this;
    /**
     * Runs for each RxBus event 1 delivered through subscribeRxBus. It closes the page whatever
     * the event carries.
     */
    private void onRxBusEvent(Events event) {
        finish();
    }

    @Override
    public final Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public final <T> Observable.Transformer<T, T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilActivityEvent(lifecycleSubject, event);
    }
    /**
     * Looks up the page's analytics names through AntsUtils and logs them with the given label as
     * the action.
     */
    public void sendEvent(String about){
        PageEntry pageEntry = AntsUtils.getPageEntry(this);
        AntsSdk.onEvent(pageEntry.oName,pageEntry.oSubName,about);
    }

    @Override
    public final <T> Observable.Transformer<T, T> bindToLifecycle() {
        return RxLifecycle.bindActivity(lifecycleSubject);
    }
    protected void showAdDialog(){
        AdDialogUtil adDialogUtil = new AdDialogUtil();
        // The activity's simple class name is the key passed to AdDialogUtil for choosing which
        // dialogs belong to this page.
        adDialogUtil.showPageDialogs(hostContext,this.getClass().getSimpleName());
    }
    public void onPageEnter(){
        PageEntry pageEntry = AntsUtils.getPageEntry(this);
        AntsSdk.onEvent(pageEntry.oName,pageEntry.oSubName,"进入页面");
    }
    public void onPageExit(){
        PageEntry pageEntry = AntsUtils.getPageEntry(this);
        AntsSdk.onEvent(pageEntry.oName,pageEntry.oSubName,"页面退出");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 28 and higher the window is kept out of the display cutout area. The attributes
        // must be written back with setAttributes for the change to apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        // Setup events are emitted after the super call and teardown events before it, so bound
        // streams start once a stage is ready and stop before it is torn down.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        String goHome = getIntent().getStringExtra("fromType");
        PushBean pushBean = (PushBean) getIntent().getSerializableExtra("pushBean");
        // A push open is logged only when fromType is exactly "goHome". The push_id is appended to
        // the action when a PushBean is present, so a pushBean with push_id 42 logs "推送打開_42";
        // without one the suffix is left empty.
        if (goHome!=null&&goHome.equals("goHome")) {
            if(pushBean!=null){
            AntsSdk.onEvent("打开APP","", "推送打开_"+pushBean.push_id);
            }else{
            AntsSdk.onEvent("打开APP","", "推送打开_");
            }
        }
        subscribeRxBus();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // Cancels every OkHttp request tagged with this activity, so no callback comes back to a
        // destroyed page.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
        // The exit event is logged once per destroy, while onPageEnter runs on every resume.
        // Returning to this page several times therefore logs several entries for a single exit.
        onPageExit();
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
        onPageEnter();
       
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    // finishes this page when RxBus event 1 is posted
    public void subscribeRxBus() {
        RxBus.with(this)
                .setEvent(1)
                .onNext(event -> onRxBusEvent(event))
                .create();

    }
}
