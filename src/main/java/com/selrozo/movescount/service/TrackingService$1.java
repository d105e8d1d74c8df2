package com.selrozo.movescount.service;

import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.util.If;

/**
 * Sampling loop. About once a second it copies currentSamples into the active move when it differs
 * from the previous copy, and it ends when running is cleared.
 */
public final class TrackingService$1 implements Runnable {
    final TrackingService service;

    public TrackingService$1(final TrackingService service) {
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
                    // The first pass only takes a baseline. Sets with equal hashCode count as
                    // unchanged and are skipped.
                    if (
                            (lastSampleSet != null)
                                    && (service.currentSamples != null)
                                    && (lastSampleSet.hashCode() != service.currentSamples.hashCode())) {
                        if (If.notNull(service.activeMove) && service.activeMove.recording) {
                            MoveSampleSet sampleSet = new MoveSampleSet(service.currentSamples);
                            service.activeMove.samples.addSample(sampleSet);
                        }
                    }
                    if (service.currentSamples != null) {
                        lastSampleSet = new MoveSampleSet(service.currentSamples);
                    }
                }

                Thread.sleep(1000);
            }
        } catch (InterruptedException err) {
            new StringBuilder("XXX startTracking: mThreadMoveSampleTimer: Interrupted. e: ").append(err);
        }
    }
}
