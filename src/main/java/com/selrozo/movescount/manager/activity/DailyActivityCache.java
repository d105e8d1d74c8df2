/*
 * Reads daily energy and step values from a connected watch over SDS and stores them in a trend
 * cache. The constructor subscribes to watch state changes. Each time the watch becomes connected
 * and its name maps to a whiteboard-capable device, it calls cacheDailyActivities for the current
 * serial. That method asks readActivityDays for the last seven days of each activity type and,
 * once that succeeds, for today again; each returned list of strings is parsed to numbers, written
 * to the trend cache and announced on the matching subject. readActivityDays sends one SDS GET per
 * requested day and takes the value out of each JSON reply with parseSdsValue.
 */
package com.selrozo.movescount.manager.activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.selrozo.movescount.activitytrend.TrendCache;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.sdsmanager.SdsManager;
import com.selrozo.movescount.manager.sdsmanager.model.SdsCallback;
import com.selrozo.movescount.manager.sdsmanager.model.SdsEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.exceptions.Exceptions;
import rx.Observable;
import rx.subjects.Subject;
import rx.Single;

public final class DailyActivityCache {

    /**
     * Activity kinds that can be read; the constant's name, such as StepsCount, becomes the last
     * path segment of the SDS request.
     */
    public enum ActivityType {
        Energy( 0 ),
        StepsCount( 1 );

        private int code;

        ActivityType( int code ) {
            this.code = code;
        }
    }

    /**
     * Day offsets relative to today, zero or negative. Today, Yesterday and DayBeforeYesterday
     * carry the same offsets as Day0, Day1 and Day2, so either name produces the same request.
     */
    public enum DayOffset {
        Today( 0 ),
        Yesterday( -1 ),
        DayBeforeYesterday( -2 ),
        Day0( 0 ),
        Day1( -1 ),
        Day2( -2 ),
        Day3( -3 ),
        Day4( -4 ),
        Day5( -5 ),
        Day6( -6 );

        /**
         * Number of days back from today, placed as is in the request path.
         */
        int offset;

        DayOffset( int offset ) {
            this.offset = offset;
        }
    }

    /**
     * Flips on every successful energy store, and its new value is what energyCachedSubject emits,
     * so emitted values alternate true, false, true across stores.
     */
    boolean energyCached = false;
    /**
     * Emits once per stored energy list. As a PublishSubject it keeps no value: a subscriber added
     * after a store sees nothing until the next store.
     */
    public Subject<Boolean, Boolean> energyCachedSubject = rx.subjects.PublishSubject.create();
    /**
     * Alternating flag like energyCached, but for step lists.
     */
    boolean stepsCached = false;
    /**
     * Step-list counterpart of energyCachedSubject, with the same no-replay behaviour.
     */
    public Subject<Boolean, Boolean> stepsCachedSubject = rx.subjects.PublishSubject.create();
    /**
     * Sends the per-day requests in readActivityDays.
     */
    final SdsManager sdsManager;
    /**
     * Source of the watch state that readActivityDays checks before sending any request.
     */
    private final WatchStateStore watchManager;

    /**
     * Only the state store and SDS manager are kept as fields. trendCache and watchList are
     * captured by the subscription below and used each time it fires.
     */
    public DailyActivityCache( final TrendCache trendCache, final WatchStateStore watchStateStore, SdsManager sdsManager, final WatchList watchList ) {
        this.watchManager = watchStateStore;
        this.sdsManager = sdsManager;

        // The subscription is made in the constructor, so caching reacts to connections as soon as
        // the object exists.
        watchStateStore.observeState()
                .filter( new rx.functions.Func1<WatchStateStore.StateChange, Boolean>() {
                    @Override
                    public Boolean call( WatchStateStore.StateChange stateChange ) {
                        // Passes only transitions into a connected state: the connection state
                        // must differ from the previous one and the new state must be connected. A
                        // task change while already connected, or a drop to disconnected, is
                        // ignored.
                        return stateChange.current.connectionState != stateChange.previous.connectionState && stateChange.current.isConnected();
                    }
                } )
                .observeOn( rx.android.schedulers.AndroidSchedulers.mainThread() )
                .subscribe( new rx.functions.Action1<WatchStateStore.StateChange>() {
                    @Override
                    public void call( WatchStateStore.StateChange stateChange ) {
                        // Runs on the Android main thread. Only watches whose current name gives
                        // whiteboard capability are cached; other watches are skipped for this
                        // connection.
                        if ( DeviceCapabilityFactory.createCapabilityInfo( watchList.getCurrentName() ).isWhiteboard() ) {
                            // The current internal serial is read when the connection happens, not
                            // when the object was built.
                            cacheDailyActivities( watchList.getCurrentSerialInternal(), trendCache );
                        }
                    }
                } );
    }

    /**
     * Produces one string per requested day, or fails. The watch must be connected and idle at
     * call time; otherwise the error comes through the returned Single and is not thrown. One
     * failing day fails the whole result. With no offsets, Observable.from emits nothing and the
     * result is an empty list.
     */
    public final Single<List<String>> readActivityDays(final String serial, final ActivityType activityType, final Integer... dayRelativesToToday ) throws ActivityException {
        WatchState state = watchManager.getState();
        // Busy means any task other than IDLE. The check runs once, before any request, so later
        // state changes during the reads are not checked again.
        if ( !state.isConnected() || state.currentTask != WatchState.CurrentTask.IDLE ) {
            return Single.error( new ActivityException( "Unable to get activity, watch not connected or busy" ) );
        }

        // flatMap merges replies as they complete, so the list is in arrival order, which need not
        // match the order of the offsets passed in.
        return Observable.from( dayRelativesToToday )
                .flatMap(
                        new rx.functions.Func1() {
                            @Override
                            public Object call( Object o ) {
                                final Integer relativeDay = (Integer) o;
                                return sdsManager.callSdsEnsureSuccess( SdsEvent.Method.GET, String.format( "selrozo://%s/Activity/Day/%s/%s", serial, relativeDay, activityType.toString() ), "" ).toObservable()
                                        .map( new rx.functions.Func1() {
                                            @Override
                                            public Object call( Object callback ) {
                                                String body = ( (SdsCallback) callback ).getBody();
                                                String key;

                                                // Both activity types read the same key, Content.
                                                // The default branch is not reached by either
                                                // declared constant.
                                                switch ( activityType ) {
                                                    case Energy:
                                                        key = "Content";
                                                        break;
                                                    case StepsCount:
                                                        key = "Content";
                                                        break;
                                                    default:
                                                        key = "";
                                                        break;
                                                }

                                                // A reply without a Content field yields null, and
                                                // that null is placed in the result list.
                                                return parseSdsValue( body, key );
                                            }
                                        } );
                            }
                        }
                )
                .toList()
                .toSingle();
    }

    /**
     * Returns the string value of the first top-level field named key, or null when no field
     * matches. Malformed JSON is rethrown through Exceptions.propagate. A body that parses but is not an object
     * throws from getAsJsonObject and is not caught here.
     */
    static String parseSdsValue( String body, String key ) throws RuntimeException {
        try {
            for ( Map.Entry<String, JsonElement> entry : new JsonParser().parse( body ).getAsJsonObject().entrySet() ) {
                if ( key.equals( entry.getKey() ) ) {
                    // Example: a reply {"Content": 1234.5} yields "1234.5", because a primitive
                    // value is returned as its text form.
                    return entry.getValue().getAsString();
                }
            }
        } catch ( JsonSyntaxException ex ) {
            new StringBuilder( "parseValueAsStringFromSdsCallbackBody: Failed, key: " ).append( key ).append( "body:" ).append( body )
                    .append( ", ex: " ).append( ex.toString() );
            // JsonSyntaxException is already unchecked, so propagate rethrows it unchanged. Inside
            // the map in readActivityDays it becomes that day's error.
            throw Exceptions.propagate( ex );
        }

        return null;
    }

    /**
     * Starts the reads and returns at once, and results are stored later from callbacks. Each read
     * has its own subscription, so errors from a read go to that read's error handler, not to the
     * top-level one.
     */
    public final void cacheDailyActivities( final String serial, final TrendCache trendCache ) {
        // Energy starts before StepsCount, but the two chains then run independently.
        Observable.from( new ActivityType[]{ ActivityType.Energy, ActivityType.StepsCount } )
                .flatMap( new rx.functions.Func1() {
                    @Override
                    public Object call( Object o ) {
                        final ActivityType activityType = (ActivityType) o;
                        // Offsets 0 to -6 request seven days, from today back to six days ago.
                        readActivityDays( serial, activityType, 0, -1, -2, -3, -4, -5, -6 )
                                .doOnSuccess( new rx.functions.Action1<List<String>>() {
                                    @Override
                                    public void call( List<String> strings ) {
                                        // doOnSuccess runs before the seven-day list is stored
                                        // below, so this today-only request starts first. The
                                        // watch must be idle again at that moment, or the request
                                        // fails into its own error handler.
                                        readActivityDays( serial, activityType, DayOffset.Today.offset )
                                                .doOnSuccess( new rx.functions.Action1<List<String>>() {
                                                    @Override
                                                    public void call( List<String> strings ) {

                                                    }
                                                } ).subscribe( new rx.functions.Action1<List<String>>() {
                                            @Override
                                            public void call( List<String> strings ) {
                                                new StringBuilder( "cacheActivityResult: Serial: " ).append( serial ).append( ", activity: " ).append( activityType.toString() )
                                                        .append( ", activityResults: " ).append( strings.toString() );

                                                // An empty list stores nothing and emits nothing.
                                                if ( strings.isEmpty() ) {
                                                    return;
                                                }

                                                switch ( activityType ) {
                                                    case Energy:
                                                        try {
                                                            // Every value is parsed before any is stored, so one
                                                            // bad entry leaves the cache unchanged for this
                                                            // list.
                                                            List<Float> energyValues = new ArrayList<>();

                                                            for ( String energyValue : strings ) {
                                                                // Float.valueOf accepts forms such as "12.5" or
                                                                // "1e3"; text it rejects goes to the
                                                                // NumberFormatException catch.
                                                                energyValues.add( Float.valueOf( energyValue ) );
                                                            }

                                                            // This list holds the single value for today only.
                                                            trendCache.putEnergyValues( serial, energyValues );

                                                            // The flag toggles only after putEnergyValues
                                                            // returns, so a failed parse neither flips it nor
                                                            // emits.
                                                            energyCached = energyCached ? false : true;
                                                            energyCachedSubject.onNext( energyCached );
                                                            Boolean.valueOf( energyCached );
                                                        } catch ( NumberFormatException ex ) {
                                                            new StringBuilder( "cacheActivityResult: Not cached: Activity: " ).append( activityType.toString() )
                                                                    .append( ", NumberFormatException: " ).append( ex.toString() );
                                                        }
                                                        break;
                                                    case StepsCount:
                                                        try {
                                                            List<Integer> stepsValues = new ArrayList<>();

                                                            for ( String stepsValue : strings ) {
                                                                // Integer.valueOf rejects decimals, so a step value
                                                                // of "12.5" stops this list from being stored.
                                                                stepsValues.add( Integer.valueOf( stepsValue ) );
                                                            }

                                                            trendCache.putStepValues( serial, stepsValues );

                                                            stepsCached = !stepsCached;
                                                            stepsCachedSubject.onNext( stepsCached );
                                                            Boolean.valueOf( stepsCached );
                                                        } catch ( NumberFormatException ex ) {
                                                            new StringBuilder( "cacheActivityResult: Not cached: Activity: " ).append( activityType.toString() )
                                                                    .append( ", NumberFormatException: " ).append( ex.toString() );
                                                        }
                                                        break;
                                                    default:
                                                        new StringBuilder( "cacheActivityResult: Not cached: Unknown activity: " ).append( activityType.toString() );
                                                        break;
                                                }
                                            }
                                        }, new rx.functions.Action1<Throwable>() {
                                                    @Override
                                                    public void call( Throwable throwable ) {
                                                        new StringBuilder( "readOneDayActivity: Subscribe OneDay error: throwable: " ).append( throwable.toString() );
                                                    }
                                                }
                                        );
                                    }
                                } )


                                .subscribe( new rx.functions.Action1<List<String>>() {
                                    @Override
                                    public void call( List<String> strings ) {
                                        new StringBuilder( "cacheActivityResult: Serial: " ).append( serial ).append( ", activity: " ).append( activityType.toString() )
                                                .append( ", activityResults: " ).append( strings.toString() );

                                        // Handles the seven-day list the same way the today
                                        // handler above does, here with up to seven values.
                                        if ( strings.isEmpty() ) {
                                            return;
                                        }

                                        switch ( activityType ) {
                                            case Energy:
                                                try {
                                                    List<Float> energyValues = new ArrayList<>();

                                                    for ( String energyValue : strings ) {
                                                        energyValues.add( Float.valueOf( energyValue ) );
                                                    }

                                                    // Values are stored in list order, which follows
                                                    // reply arrival order from readActivityDays.
                                                    trendCache.putEnergyValues( serial, energyValues );

                                                    // Both the seven-day store and the today store flip
                                                    // the flag. When both succeed, a connection gives
                                                    // two emissions per type, and the flag ends where it
                                                    // began: false becomes true, then false.
                                                    energyCached = energyCached ? false : true;
                                                    energyCachedSubject.onNext( energyCached );
                                                    Boolean.valueOf( energyCached );
                                                } catch ( NumberFormatException ex ) {
                                                    new StringBuilder( "cacheActivityResult: Not cached: Activity: " ).append( activityType.toString() )
                                                            .append( ", NumberFormatException: " ).append( ex.toString() );
                                                }
                                                break;
                                            case StepsCount:
                                                try {
                                                    List<Integer> stepsValues = new ArrayList<>();

                                                    for ( String stepsValue : strings ) {
                                                        stepsValues.add( Integer.valueOf( stepsValue ) );
                                                    }

                                                    trendCache.putStepValues( serial, stepsValues );

                                                    stepsCached = !stepsCached;
                                                    stepsCachedSubject.onNext( stepsCached );
                                                    Boolean.valueOf( stepsCached );
                                                } catch ( NumberFormatException ex ) {
                                                    new StringBuilder( "cacheActivityResult: Not cached: Activity: " ).append( activityType.toString() )
                                                            .append( ", NumberFormatException: " ).append( ex.toString() );
                                                }
                                                break;
                                            default:
                                                new StringBuilder( "cacheActivityResult: Not cached: Unknown activity: " ).append( activityType.toString() );
                                                break;
                                        }
                                    }
                                }, new rx.functions.Action1<Throwable>() {
                                            @Override
                                            public void call( Throwable throwable ) {
                                                new StringBuilder( "readSevenDayActivity: Subscribe SevenDay error: throwable: " ).append( throwable.toString() );
                                            }
                                        }
                                );
                        // Returning an empty Observable means the outer onNext never fires. The
                        // outer stream completes once both types have started their reads.
                        return rx.Observable.empty();
                    }
                } ).subscribe( new rx.functions.Action1<Object>() {
            @Override
            public void call( Object s ) {
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call( Throwable throwable ) {
                // Reached only if starting a chain throws. Read failures arrive as Single errors
                // and go to the per-read handlers.
                new StringBuilder( "cacheDailyActivities: Subscribe top error: throwable: " ).append( throwable.toString() );
            }
        } );
    }

}
