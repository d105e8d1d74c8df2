/*
 * Merges the progress values and active flags of several BaseStateProvider tasks into one progress
 * stream and one flag stream. The constructor pairs each task's flag and value streams and
 * combines all pairs into an average. It drops repeated averages, tags each result with the
 * previous value and feeds the result into a BehaviorSubject that valueChanges returns.
 * flagChanges builds a new combined stream on each call that reports true while any task's flag is
 * true.
 */
package com.selrozo.movescount.manager.sync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

public final class SyncStatusCombiner implements StateProvider {
    private List<BaseStateProvider> syncTasks;

    private rx.subjects.BehaviorSubject<ValueChangeEvent> progressSubject;

    public SyncStatusCombiner(List<BaseStateProvider> tasks) {
        syncTasks = tasks;

        progressSubject = rx.subjects.BehaviorSubject.create();

        List<Observable<ProgressSample>> streams = new ArrayList<>();
        // Each pair emits only after both of the task's streams have emitted, and it is stamped
        // with the later of their two timestamps.
        for(BaseStateProvider task : tasks) {
            Observable<ToggleEvent> flags = task.flagChanges();
            Observable<ValueChangeEvent> values = task.valueSubject.asObservable();
            rx.functions.Func2<ToggleEvent, ValueChangeEvent, ProgressSample> combine = new rx.functions.Func2<ToggleEvent, ValueChangeEvent, ProgressSample>() {
                @Override
                public ProgressSample call(ToggleEvent activity, ValueChangeEvent progress) {
                    return new ProgressSample(activity, progress, activity.timestamp > progress.timestamp ? activity.timestamp : progress.timestamp);
                }
            };

            streams.add(Observable.combineLatest(Arrays.asList(flags, values), rx.functions.Functions.fromFunc(combine)));
        }

        // Average the progress of the active tasks; inactive tasks count only when finished
        Observable.combineLatest(streams, new rx.functions.FuncN<ValueChangeEvent>() {
            @Override
            public ValueChangeEvent call(Object... args) {
                // The combined stream emits only once every task's pair has emitted; e.g. A active
                // at 0.5, B inactive at 1, C inactive at 0.2 gives (0.5 + 1) / 2 = 0.75, and C is
                // ignored.
                float combinedProgress = 0f;
                long lastChange = 0L;
                int activeCount = 0;

                for(Object objectArg : args) {
                    ProgressSample arg = (ProgressSample) objectArg;
                    if(arg.activity.flag) {
                        combinedProgress += arg.progress.current;
                        activeCount++;
                    } else if(arg.progress.current == 1f) {
                        combinedProgress += 1f;
                        activeCount++;
                    }

                    // The result carries the newest timestamp of all the pairs.
                    if(arg.timestamp > lastChange) {
                        lastChange = arg.timestamp;
                    }
                }

                // With no task counted the result stays 0 instead of dividing by zero.
                if(activeCount != 0) {
                    combinedProgress /= activeCount;
                }

                return new ValueChangeEvent(
                        combinedProgress,
                        0f,
                        lastChange);
            }
        }).distinctUntilChanged(new rx.functions.Func1<ValueChangeEvent, Float>() {
            @Override
            public Float call(ValueChangeEvent valueChangeEvent) {
                // Only the progress number is compared, so emissions that change only the
                // timestamp are dropped.
                return valueChangeEvent.current;
            }
        }).scan(new ValueChangeEvent(0f, 0f), new rx.functions.Func2<ValueChangeEvent, ValueChangeEvent, ValueChangeEvent>() {
            @Override
            public ValueChangeEvent call(ValueChangeEvent last, ValueChangeEvent inValue) {
                // Seeded with (0, 0), which is emitted first; then e.g. 0.4 followed by 0.6 yields
                // current 0.6 with previous 0.4.
                return new ValueChangeEvent(inValue.current, last.current, inValue.timestamp);
            }
        }).serialize().subscribe(progressSubject);
    }

    @Override
    public Observable<ValueChangeEvent> valueChanges() {
        // BehaviorSubject replays the latest value, so a late subscriber at once gets the current
        // progress, or the (0, 0) seed.
        return this.progressSubject;
    }

    @Override
    public Observable<ToggleEvent> flagChanges() {
        // A new chain is built on each call and emits only after every task's flag stream has
        // emitted.
        List<Observable<ToggleEvent>> streams = new ArrayList<>();
        for(BaseStateProvider task : syncTasks) {
            streams.add(task.flagChanges());
        }

        return Observable.combineLatest(streams, new rx.functions.FuncN<ToggleEvent>() {
            @Override
            public ToggleEvent call(Object... args) {

                // Returns on the first active task; false only when all are inactive.
                for(Object arg : args) {
                    if(((ToggleEvent) arg).flag) {
                        return new ToggleEvent(true);
                    }
                }

                return new ToggleEvent(false);
            }
        }).distinctUntilChanged(new rx.functions.Func1<ToggleEvent, Boolean>() {
            @Override
            public Boolean call(ToggleEvent event) {
                return event.flag;
            }
        });
    }

    /**
     * Pairs one task's latest flag and value with the later of their timestamps, for the averaging
     * step.
     */
    private final class ProgressSample {
        final ToggleEvent activity;
        final ValueChangeEvent progress;
        final long timestamp;

        public ProgressSample(ToggleEvent activity, ValueChangeEvent progress, long timestamp) {
            this.activity = activity;
            this.progress = progress;
            this.timestamp = timestamp;
        }
    }
}
