/*
 * Base platform fragment that mirrors its lifecycle into an Rx subject so streams can be bound to
 * it. Each callback pushes the matching FragmentEvent, and bindToLifecycle or bindUntilEvent turn
 * the subject into transformers that end a stream at the chosen or matching event. sendEvent logs
 * analytics under the host activity's page names.
 */
package com.lanvavio.android.design591.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.lanvavio.android.design591.ants.AntsSdk;
import com.lanvavio.android.design591.ants.AntsUtils;
import com.lanvavio.android.design591.ants.PageEntry;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.FragmentLifecycleProvider;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class AntsFragment extends Fragment implements FragmentLifecycleProvider {
    /**
     * Holds the last FragmentEvent and replays it to new subscribers, so bindToLifecycle can pick
     * the end event that matches the current stage.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    @Override
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public final <T> Observable.Transformer<T, T> bindToLifecycle() {
        // bindFragment ends the stream at the counterpart of the latest event. For example, a
        // stream bound after RESUME ends at PAUSE.
        return RxLifecycle.bindFragment(lifecycleSubject);
    }

    @Override
    public final <T> Observable.Transformer<T, T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilFragmentEvent(lifecycleSubject, event);
    }
    
    public void sendEvent(String about){
    	// The page names come from the host activity, so this only gives a page entry while the
    	// fragment is attached.
    	PageEntry pageEntry = AntsUtils.getPageEntry(getActivity());
    	AntsSdk.onEvent(pageEntry.oName,pageEntry.oSubName, about);
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Setup stages are emitted after super returns, so a subscriber sees ATTACH only once the
        // fragment is really attached.
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onDestroy() {
        // Teardown stages are emitted before super runs, so streams bound until DESTROY are
        // unsubscribed while the fragment is still intact.
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // CREATE_VIEW is emitted after onViewCreated, so streams bound here end at DESTROY_VIEW,
        // which onDestroyView sends before the view goes away.
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }
}
