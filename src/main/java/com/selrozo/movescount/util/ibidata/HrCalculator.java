package com.selrozo.movescount.util.ibidata;

import com.selrozo.movescount.model.MoveSampleSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters and calculates heart rates from IBI values.
 *
 */
public class HrCalculator {

    static final String TAG = HrCalculator.class.getSimpleName();

    static final int HR_INVALID = 0xff;
    static final int DEFAULT_HR = 0xff;

    /**
     * 60000 / 771 is about 77.8, which IbiBuffer.getHr rounds to 78 bpm.
     */
    static final int DEFAULT_STARTUP_IBI = 771; /* equals 78 [bpm] */

    static final int IBIBUFFER_SIZE = (15);
    /**
     * Converts an IBI in ms to bpm × 10: 600000 / 800 = 750, meaning 75.0 bpm.
     */
    static final int SCALER_IBI_TO_BPM_X10 = (60 * 10000);

    static final int IBIFILTER_IBILIMIT_LOW = (250);
    static final int IBIFILTER_IBILIMIT_HIGH = (2000);
    static final int IBIFILTER_UPDATE_RATIO = 30;
    static final int IBIFILTER_FRIEND_ACCEPTABLE_COUNT = (7);
    static final int IBIFILTER_SIMILARITY_CRITERIA = (7);
    // Detection area is 120 [bpm]
    static final int MISSING_BEAT_DETECTION_AREA = (SCALER_IBI_TO_BPM_X10 / 500);
    static final int MISSING_BEAT_SIMILARITY_CRITERIA = (10);
    // 60 seconds
    static final int MISSING_BEAT_LATCH_TIMEOUT = (60);
    static final int IBIFILTER_SMOOTH_FACTOR = 30;

    private IbiBuffer ibiBuffer;
    private HrFilter filter;

    /**
     * Each public call builds a fresh buffer and filter, so no state carries between calls.
     */
    private HrCalculator() {
        ibiBuffer = new IbiBuffer();
        filter = new HrFilter();
    }

    /**
     * Holds extra information for IBI when it has been filtered
     */
    private static class HrFiltered {
        /** HR value */
        public int heartRate;

        /** IBI that generated the HR */
        public int ibi;

        /** Time when the HR is valid */
        public long time;
    }

    /**
     * Filter IBI data and create list of HR values from them
     * @param ibis IBI values
     * @return Filtered Hr values
     */
    private ArrayList<HrFiltered> filterIbis(List<Integer> ibis) {
        ArrayList<HrFiltered> filtered = new ArrayList<>();

        // Running sum of every IBI, including rejected ones. Each HR is stamped with ms since the
        // start of the IBI series.
        long filtered_time = 0;

        for (Integer ibi : ibis) {
            // The buffer takes every positive IBI, even ones HrFilter then rejects as out of
            // range.
            ibiBuffer.newIbi(ibi);

            filter.newIbi(ibiBuffer, ibi);

            int hr = filter.getCurrentHeartRate();

            filtered_time += ibi;

            // A value of 0 means the filter has not yet produced a heart rate.
            if (hr != 0 && hr != HR_INVALID) {
                HrFiltered hrobj = new HrFiltered();

                hrobj.time = filtered_time;
                hrobj.ibi = ibi;
                hrobj.heartRate = hr;

                filtered.add(hrobj);
            }
        }

        return filtered;
    }

    /**
     * Update move sample array with filtered data in filteredIbis
     * @param samples Sample array to be updated
     * @param filteredIbis filtered IBI values
     */
    private void updateSamples(List<MoveSampleSet> samples, ArrayList<HrFiltered> filteredIbis) {
        // Sample offsets are measured from the first sample and matched against IBI offsets from
        // the first IBI. Both series are assumed to start together.
        long lastUpdateMillis = samples.get(0).LocalTime.getMillis();

        int currentFilteredIndex = 0;

        // The index only moves forward, so samples must be in increasing time order. With stamps
        // 800, 1600 and 2400, a sample at 2000 ms gets the 1600 HR, and one at 500 ms gets the
        // first HR.
        for (MoveSampleSet sample : samples) {
            long msSinceUpdate = Math.max(sample.LocalTime.getMillis() - lastUpdateMillis, 0);

            int oldFilteredIndex = currentFilteredIndex;

            while (currentFilteredIndex < filteredIbis.size()
                    && filteredIbis.get(currentFilteredIndex).time < msSinceUpdate) {
                oldFilteredIndex = currentFilteredIndex;
                currentFilteredIndex++;
            }

            // Step back to the matched entry so the next sample can reuse it.
            currentFilteredIndex = oldFilteredIndex;

            sample.HeartRate = filteredIbis.get(oldFilteredIndex).heartRate;
        }
    }

    /**
     * Convert IBI data to HR data
     * @param samples Sample array to be updated with filtered heart rates
     * @param ibis Sample array containing IBI values
     */
    private void updateSamplesWithIbis(List<MoveSampleSet> samples, List<Integer> ibis) {
        // Samples are left untouched when either list is empty or no HR passes the filter.
        // updateSamples needs at least one entry.
        if (samples.isEmpty() || ibis.isEmpty()) {
            new StringBuilder("No data to update with. Samples: ").append(samples.size())
                    .append(", IBIs: ").append(ibis.size());
            return;
        }

        new StringBuilder("Updating samples: ").append(samples.size()).append(" with IBIs: ")
                .append(ibis.size());

        ArrayList<HrFiltered> filtered = filterIbis(ibis);

        if (filtered.size() > 0) {
            new StringBuilder("Filtered: ").append(filtered.size());
            updateSamples(samples, filtered);
        }
    }

    /**
     * Convert IBI to HR and update sample sets. Calls private method internally.
     * @param samples Sample array to be updated with filtered heart rates
     * @param ibis Sample array containing IBI values
     */
    public static void updateSamplesWithIbiValues(List<MoveSampleSet> samples, List<Integer> ibis) {
        HrCalculator c = new HrCalculator();
        c.updateSamplesWithIbis(samples, ibis);
    }
}
