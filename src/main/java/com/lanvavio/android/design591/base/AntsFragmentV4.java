/*
 * Support-library version of the lifecycle-aware base fragment. Each callback pushes a
 * FragmentEvent into lifecycleSubject, and the bind methods turn it into transformers that end a
 * stream at the matching event. onAttach stores the host as an Activity; onDestroy uses it to
 * cancel OkHttp requests and showAdDialog uses it to show page dialogs. It also logs analytics
 * actions under the host page's names.
 */
package com.lanvavio.android.design591.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanvavio.android.design591.ants.AntsSdk;
import com.lanvavio.android.design591.ants.AntsUtils;
import com.lanvavio.android.design591.ants.PageEntry;
import com.lanvavio.android.design591.dialog.AdDialogUtil;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.FragmentLifecycleProvider;
import com.trello.rxlifecycle.RxLifecycle;
import com.zhy.http.okhttp.OkHttpUtils;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class AntsFragmentV4 extends Fragment implements FragmentLifecycleProvider {

    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * Set in onAttach and not cleared in onDetach, so it still points to the last host after
     * detaching.
     */
    protected Activity activity;

    
    @Override
    public void onResume() {
        super.onResume();
        // Emitted after super so subscribers only see RESUME once the fragment is resumed. The
        // same rule holds for ATTACH, CREATE, CREATE_VIEW and START.
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public final <T> Observable.Transformer<T, T> bindToLifecycle() {
        return RxLifecycle.bindFragment(lifecycleSubject);
    }

    @Override
    public final <T> Observable.Transformer<T, T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilFragmentEvent(lifecycleSubject, event);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other Context throws a
        // ClassCastException here.
        activity = (Activity) context;
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }
    public void sendEvent(String about){
    	// Page names come from getActivity(), so the fragment must be attached when this is
    	// called.
    	PageEntry pageEntry = AntsUtils.getPageEntry(getActivity());
    	AntsSdk.onEvent(pageEntry.oName,pageEntry.oSubName,about);
    }
    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        // Cancels by the host activity's tag, so any request tagged with that activity is dropped,
        // not only the ones this fragment started.
        OkHttpUtils.getInstance().cancelTag(activity);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }
    
    protected void showAdDialog(){
        AdDialogUtil adDialogUtil = new AdDialogUtil();
        // Dialogs are looked up by this fragment's simple class name and shown on the stored host
        // activity.
        adDialogUtil.showPageDialogs(activity,this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onDestroyView() {
        // Emitted before super so streams bound to the view stop while the view still exists.
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

}
