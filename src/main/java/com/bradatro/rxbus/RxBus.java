package com.bradatro.rxbus;

import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.FragmentLifecycleProvider;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus: events are posted under an int code, and each subscriber receives the
 * events of one code on the main thread until its owner's lifecycle ends.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Events<?>, Events<?>> bus =
            new SerializedSubject<Events<?>, Events<?>>(PublishSubject.<Events<?>>create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(int code, Object content) {
        bus.onNext(new Events<Object>(code, content));
    }

    public static SubscriberBuilder with(ActivityLifecycleProvider owner) {
        return new SubscriberBuilder(owner.<Events<?>>bindToLifecycle());
    }

    public static SubscriberBuilder with(FragmentLifecycleProvider owner) {
        return new SubscriberBuilder(owner.<Events<?>>bindToLifecycle());
    }

    public static class SubscriberBuilder {
        private final Observable.Transformer<Events<?>, Events<?>> lifecycle;
        private int event;
        private Action1<Events<?>> onNext;

        SubscriberBuilder(Observable.Transformer<Events<?>, Events<?>> lifecycle) {
            this.lifecycle = lifecycle;
        }

        public SubscriberBuilder setEvent(int event) {
            this.event = event;
            return this;
        }

        public SubscriberBuilder onNext(Action1<Events<?>> action) {
            this.onNext = action;
            return this;
        }

        public Subscription create() {
            return INSTANCE.bus
                    .filter(new Func1<Events<?>, Boolean>() {
                        @Override
                        public Boolean call(Events<?> events) {
                            return events.code == event;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(lifecycle)
                    .subscribe(onNext);
        }
    }
}
