/*
 * Records a GPS-tracked workout inside a bound Android service. Accepted GPS fixes extend the
 * move's track, a running distance and a map route, and heart-rate callbacks replace the shared
 * currentSamples object. A SamplingLoop thread copies currentSamples into the active move once per
 * second whenever it has changed. Recording needs activeMove with its recording flag set and a
 * non-null mapRoute. stopTracking() stops the loop, completes the header, compresses and saves the
 * move, then calls reset(). Callbacks added through addListener receive every accepted fix,
 * recording or not.
 */
package com.selrozo.movescount.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableService;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.maps.GeoPoint;
import com.selrozo.movescount.maps.PolylineData;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.model.MoveSamples;
import com.selrozo.movescount.model.MoveTrack;
import com.selrozo.movescount.model.MoveTrackPoint;
import com.selrozo.movescount.model.move.Move;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.If;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class TrackingService extends InjectableService implements HeartRateManager.HeartRateListener {
    public ActiveMove activeMove;
    public HeartRateManager trackingManager;
    MoveRepository storage;
    public ActivityHelper activityHelper;

    public LocationManager locationManager;
    public PolylineData mapRoute;

	/**
	 * Written by the location listener, onHeartRateData and reset(), and read by the SamplingLoop
	 * thread; volatile lets that thread see each newly assigned object.
	 */
	public volatile MoveSampleSet currentSamples = new MoveSampleSet();
    public Location lastLocation;
    /**
     * Metres summed with Location.distanceTo between consecutive accepted fixes while recording;
     * reset() zeroes it and stopTracking() rounds it into the header.
     */
    private float totalDistance = 0;
    private final IBinder binder = new TrackingBinder();
    private final ArrayList<LocationCallback> listeners = new ArrayList<>();
    /**
     * Cleared by stopTracking() to end SamplingLoop.run(), which sets it back to true when it
     * starts.
     */
    volatile boolean running = false;
    public volatile boolean paused = false;
    public Thread sampleTimer;
    /**
     * Holds one listener; onCreate registers only index 0, while onDestroy unregisters every
     * entry.
     */
    final TrackingLocationListener[] locationListeners = new TrackingLocationListener[]{
            new TrackingLocationListener(),
    };

    @Override
    protected final void inject(AppComponent2 component) {
        component.inject(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        try {
            // Requests GPS fixes no more often than every 1000 ms and only after 10 m of movement.
            // A missing location permission raises SecurityException, which is swallowed, so the
            // service keeps running with no fixes.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000,
                    10,
                    locationListeners[0]
            );
        } catch (SecurityException ex) {
        } catch (IllegalArgumentException ex) {
            new StringBuilder("GPS provider does not exist ").append(ex.getMessage());
        }

        // trackingManager is dereferenced here, so injection must already have filled it;
        // heart-rate readings then arrive in onHeartRateData.
        this.trackingManager.addListener(this);

        this.activeMove = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A move still in progress is saved through stopTracking() before teardown.
        if (If.notNull(this.activeMove)) {
            stopTracking();
        }

        if (locationManager != null) {
            for (TrackingLocationListener listener : locationListeners) {
                // Each removal is caught separately, so one failure does not skip the remaining
                // listeners or the heart-rate unregistering below.
                try {
                    locationManager.removeUpdates(listener);
                }
                catch (Exception ignored) {
                }
            }
        }

        this.trackingManager.removeListener(this);
    }


    private final class TrackingLocationListener implements android.location.LocationListener {

        @Override
        public final void onLocationChanged(final Location location) {
            // A fix without an accuracy value is dropped. Accuracy is a radius in metres: 150
            // passes, 250 fails, and exactly 200 is still accepted.
            boolean acceptable = location.hasAccuracy() && !(location.getAccuracy() > 200);

            // A fix older than the last accepted one on the elapsed-realtime clock is dropped, so
            // late deliveries cannot move the position backwards; equal times pass.
            acceptable = acceptable && (lastLocation == null
                    || lastLocation.getElapsedRealtimeNanos() <= location.getElapsedRealtimeNanos());

            if (acceptable) {
                // Fixes extend the move only while an active move is recording; otherwise they
                // still reach listeners and update lastLocation.
                if (If.notNull(activeMove) && activeMove.recording) {
                    MoveTrackPoint trackPoint = new MoveTrackPoint();
                    trackPoint.Latitude = location.getLatitude();
                    trackPoint.Longitude = location.getLongitude();
                    trackPoint.LocalTime = DateTime.now();
                    if (location.hasAltitude()) {
                        trackPoint.Altitude = (float) location.getAltitude();
                    }
                    if (location.hasSpeed()) {
                        trackPoint.Speed = (double) location.getSpeed();
                    }
                    if (location.hasBearing()) {
                        trackPoint.Bearing = location.getBearing();
                    }
                    new StringBuilder("XXX Storing track&sample point, LocalTime: ").append(trackPoint.LocalTime.toString());
                    activeMove.track.addTrackPoint(trackPoint);

                    // These fields are written into whatever object currentSamples holds now.
                    // onHeartRateData swaps in a fresh object, so a sample copied right after a
                    // heart-rate reading lacks these values until the next fix writes them again.
                    if (location.hasAltitude()) {
                        currentSamples.Altitude = (float) location.getAltitude();
                    }
                    if (location.hasSpeed()) {
                        currentSamples.Speed = location.getSpeed();
                    }
					currentSamples.LocalTime = DateTime.now();

                    // The first accepted fix has no predecessor, so distance starts with the
                    // second. lastLocation also advances while not recording, so the first
                    // recorded leg is measured from the last fix before recording began. Example:
                    // a 12.4 m total plus a 0.7 m leg gives 13.1, stored as 13.
                    if (lastLocation != null) {
                        totalDistance += lastLocation.distanceTo(location);
                        currentSamples.Distance = Math.round(totalDistance);
                    }

                    // mapRoute is dereferenced on every recorded fix, so it must be set before
                    // recording starts; reset() sets it to null.
                    mapRoute.addPoint(new GeoPoint(location.getLatitude(), location.getLongitude()));
                }

                for (LocationCallback listener : listeners) {
                    listener.onLocationUpdate(location);
                }

                // Updated for every accepted fix, recorded or not; the acceptance check and
                // getCurrentPosition both read it.
                lastLocation = location;
            }
        }

        @Override
        public final void onProviderDisabled(String provider) {
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Connection and device-info changes from HeartRateManager are ignored; only onHeartRateData
     * is acted on.
     */
    @Override
    public final void onConnectionChanged(int state) {
    }

    @Override
    public final void onDeviceInfoChanged() {
    }

    public interface LocationCallback {
        void onLocationUpdate(Location location);
    }

    /**
     * One move in progress: the caller's header, plus samples filled by SamplingLoop and a track
     * filled by the location listener, both gated by recording.
     */
    public final class ActiveMove {
        final MoveHeader header;
        final MoveSamples samples;
        final MoveTrack track;
        public boolean recording;

        public ActiveMove(MoveHeader header) {
            this.header = header;
            samples = new MoveSamples();
            track = new MoveTrack();
        }
    }

    /**
     * Returned from onBind so a client in the same process can reach this service object directly.
     */
    public final class TrackingBinder extends Binder {
        public TrackingService getService() {
            return TrackingService.this;
        }
    }

    // ----------
    // Public API
    // ----------

    public final void addListener(LocationCallback listener) {
        // contains() matches by equals, so adding the same callback twice still notifies it only
        // once per fix.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(LocationCallback listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public final Location getLastKnownLocation() {
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * Prefers the last fix accepted by the listener, falls back to the system's cached GPS fix,
     * and returns null when neither exists.
     */
    public final GeoPoint getCurrentPosition() {
        GeoPoint geoPoint = null;
        if (lastLocation != null) {
            geoPoint = new GeoPoint(
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude()
            );
        } else {
            final Location l = getLastKnownLocation();
            if (l != null) {
                geoPoint = new GeoPoint(
                        l.getLatitude(),
                        l.getLongitude()
                );
            }
        }

        return geoPoint;
    }

    public final StorageId stopTracking() {
        stopForeground(true);

        // Clearing running and then joining the thread ensures SamplingLoop has added its last
        // sample before the samples are compressed below. The join can wait up to one 1000 ms
        // sleep.
        running = false;

        if ((sampleTimer != null) && sampleTimer.isAlive()) {
            try {
                sampleTimer.join();
            } catch (InterruptedException err) {
                new StringBuilder("XXX stopTracking: mThreadMoveSampleTimer.join() Interrupted. e: ").append(err);
            }
        }

        final StorageId id;
        // Without an active move the failure is only logged; state is still reset and an empty
        // StorageId is returned, so callers have to check the id.
        if (If.isNull(this.activeMove)) {
            final HashMap<String, String> map = new HashMap<>();
            map.put("Error", "No currently tracked move available");
            Analytics.logEventWithParams("Move Tracking Stop Failed", map);
            reset();
            id = StorageId.empty();
        } else {
            final ActiveMove trackedMove = this.activeMove;
            final int distance = Math.round(totalDistance);
            trackedMove.header.mIsCompleted = true;
            // Whole seconds from the header's start time to now; for example, a start at 10:00:00
            // and a stop at 10:42:30 give 2550.0.
            final Period period = new Period(trackedMove.header.LocalStartTime, DateTime.now());
            trackedMove.header.Duration = (double) period.toStandardSeconds().getSeconds();
            trackedMove.header.Distance = distance;
            // The belt's last reading carries its average, peak and lowest heart rate; none without a belt.
            trackedMove.header.AvgHR = currentSamples.AverageHeartRate;
            trackedMove.header.PeakHR = currentSamples.PeakHeartRate;
            trackedMove.header.MinHR = currentSamples.MinHeartRate;
            new StringBuilder("stopTracking: Storing move, Duration: ").append(trackedMove.header.Duration.toString())
                    .append(", ActivityID: ").append(trackedMove.header.ActivityID);
            final Move move = new Move();
            move.setHeader(trackedMove.header);
            // An empty sample list or track is left off the move, and each part is compressed only
            // when it is present.
            if (!trackedMove.samples.getSampleSets().isEmpty()) {
                trackedMove.samples.compressSamples();
                move.setSamples(trackedMove.samples);
            }
            if (!trackedMove.track.getTrackPoints().isEmpty()) {
                trackedMove.track.compressTrackPoints();
                move.setTrack(trackedMove.track);
            }
            // The id from saveDirty is returned even when its value is empty; that case is only
            // reported to analytics.
            id = storage.saveDirty(move);
            if (!If.notEmpty(id.value)) {
                final HashMap<String, String> map = new HashMap<>();
                map.put("Error", "Finishing move failed");
                Analytics.logEventWithParams("Move Tracking Stop Failed", map);
            }

            reset();
        }

        return id;
    }

    /**
     * Clears only per-move state; listeners, running, paused and sampleTimer keep their values.
     */
    public final void reset() {
        currentSamples = new MoveSampleSet();
        activeMove = null;
        totalDistance = 0;

        lastLocation = null;
        mapRoute = null;
    }

    @Override
    public final void onHeartRateData(int heartRate, int avgHeartRate, int peakHeartRate, int minHeartRate) {
        // Assigns a new object instead of updating the current one. SamplingLoop compares objects
        // by hashCode against its last copy, and values from the previous set are not carried
        // over.
        final MoveSampleSet samples = new MoveSampleSet();
        samples.HeartRate = heartRate;
        samples.AverageHeartRate = avgHeartRate;
        samples.PeakHeartRate = peakHeartRate;
        samples.MinHeartRate = minHeartRate;
        samples.LocalTime = DateTime.now();
        currentSamples = samples;
    }

    /**
     * Runs on sampleTimer: it samples currentSamples once per second until running is cleared or
     * the thread is interrupted.
     */
    public static final class SamplingLoop implements Runnable {
        final TrackingService service;

        public SamplingLoop(final TrackingService service) {
            this.service = service;
        }

        @Override
        public final void run() {
            MoveSampleSet lastSampleSet = null;

            service.running = true;
            service.paused = false;
            try {
                while (service.running) {
                    if (!service.paused) {
                        // The first tick only takes a snapshot. Later ticks store a sample only
                        // when the hashCode differs from the snapshot, so unchanged readings add
                        // nothing.
                        if (
                                (lastSampleSet != null)
                                        && (service.currentSamples != null)
                                        && (lastSampleSet.hashCode() != service.currentSamples.hashCode())) {
                            if (If.notNull(service.activeMove) && service.activeMove.recording) {
                                // A separate object is stored, not currentSamples itself, so later
                                // writes by the listeners do not reach stored samples.
                                MoveSampleSet sampleSet = new MoveSampleSet(service.currentSamples);
                                service.activeMove.samples.addSample(sampleSet);
                            }
                        }
                        if (service.currentSamples != null) {
                            lastSampleSet = new MoveSampleSet(service.currentSamples);
                        }
                    }

                    // Sleeps even while paused; an interrupt during the sleep ends the loop.
                    Thread.sleep(1000);
                }
            } catch (InterruptedException err) {
                new StringBuilder("XXX startTracking: mThreadMoveSampleTimer: Interrupted. e: ").append(err);
            }
        }
    }
}
