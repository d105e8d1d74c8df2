package com.selrozo.movescount.util.ibidata;

/**
 * Class for filtering IBI values to heart rates.
 *
 */
public class HrFilter {

    private IntUtil.FractionPart latchedTime = new IntUtil.FractionPart(0);
    private IntUtil.FractionPart latchedTimeAddition = new IntUtil.FractionPart(0);

    private int hrCurrent;
    private int hrFiltered;
    private int hrSmooth;
    private int currentHeartRate;

    private int latestOk;

    /**
     * Adds the ibi ms as whole seconds plus a ms remainder. 59 s + 800 ms plus 450 ms gives 60 s +
     * 250 ms, which reaches the latch timeout.
     */
    private void updateLatchTime(int ibi, IntUtil.FractionPart latchedSeconds, IntUtil.FractionPart latchedSecondsAddition) {
        IntUtil.uintMixedFractionAdd(ibi, latchedSeconds,
                latchedSecondsAddition, (1000));
    }

    private void resetLatchTime() {
        latchedTime.setValue(0);
        latchedTimeAddition.setValue(0);
    }

    public int getCurrentHeartRate() {
        return currentHeartRate;
    }

    /**
     * Add a new IBI value
     * @param ibiData IbiBuffer instance
     * @param ibi New IBI value
     */
    public void newIbi(IbiBuffer ibiData, int ibi) {

        // Gross filter IBI and pass the data only if within reasonable limits
        if (ibi < (HrCalculator.IBIFILTER_IBILIMIT_LOW)
                || ibi > (HrCalculator.IBIFILTER_IBILIMIT_HIGH)) {
            // Rejected IBIs still advance the latch, so the timeout keeps running.
            updateLatchTime(ibi, latchedTime, latchedTimeAddition);
            return;
        }
        // Get HR for age 14, the newest IBI in the buffer
        int referenceHr = ibiData.getHr(14);

        // Scale IBI to HR (x10), rounded to nearest integer
        int currentHr = IntUtil.intDivRound(HrCalculator.SCALER_IBI_TO_BPM_X10, ibi);

        // Use previous HR as current HR as default
        int newHrCurrent = hrFiltered;

        // Decide friend window size and required friend count
        int countRequiredFriendsInWindow;
        int friendWindowSize;

        // referenceHr is plain bpm from the newest buffer entry, while currentHr and hrCurrent are
        // bpm × 10. After an accepted IBI one comparison is enough. Otherwise a full buffer of 15
        // needs 1 + 15/3 = 6 friends.
        if (latestOk == 1) {
            // Previous IBI was accepted, compare only the latest pair
            countRequiredFriendsInWindow = 1;
            friendWindowSize = 2;
        } else {
            countRequiredFriendsInWindow = 1 + (ibiData.getArrayCount() / 3);
            friendWindowSize = HrCalculator.IBIBUFFER_SIZE;
        }

        // Makes friendWindowSize - 1 comparisons, each with a tolerance of 7 bpm.
        int calculatedFriendsInWindow = ibiData.friendCountNLatestS(friendWindowSize,
                HrCalculator.IBIFILTER_FRIEND_ACCEPTABLE_COUNT);

        // Reset latch logic default status
        latestOk = 0;

        updateLatchTime(ibi, latchedTime, latchedTimeAddition);

        // If friends and similar enough to reference
        if (calculatedFriendsInWindow >= countRequiredFriendsInWindow
                && (
                    // Check if within limits
                    hrCurrent <= HrCalculator.MISSING_BEAT_DETECTION_AREA

                    // current different more than handled similarity criteria
                    || Math.abs((hrCurrent / 20) - referenceHr)
                        >= HrCalculator.MISSING_BEAT_SIMILARITY_CRITERIA

                    // if latch timed out -> let any choice make through
                    || latchedTime.getValue() >= HrCalculator.MISSING_BEAT_LATCH_TIMEOUT)) {
            // Accepting a candidate restarts the latch. hrCurrent in the condition above still
            // holds the previous call's value, where 1200 means 120 bpm.
            resetLatchTime();
            newHrCurrent = currentHr;
        }

        // On rejection this is the previous filtered value.
        hrCurrent = newHrCurrent;

        // If initialization is needed
        if (hrFiltered == 0) {
            // The first accepted value seeds both filters. Until then hrFiltered, hrSmooth and
            // currentHeartRate stay 0, and HrCalculator drops 0.
            hrFiltered = hrCurrent;
            hrSmooth = hrCurrent;
        }

        // Fast operations for cases in which beat might be missed
        if (Math.abs(hrCurrent-currentHr) < 100) {
            // A value within 10 bpm (100 on the × 10 scale) is taken anyway and marked accepted,
            // so the next call uses the two-entry friend window.
            hrCurrent = currentHr;

            // Reset timer when missing beat detection is used
            resetLatchTime();
            latestOk = 1;
        }

        // Heart rate filter
        hrFiltered = IntUtil.intKalmanUpdate(hrFiltered, hrCurrent,
                HrCalculator.IBIFILTER_UPDATE_RATIO, 100);

        // Smooth filter
        // During high changes in HR, don't use this
        int hrFiltToSmooth;
        // hrFiltered moved 30% toward hrCurrent above: 700 toward 800 gives 730. Smoothing follows
        // the raw value when it is within 5 bpm of hrFiltered, and the filtered value otherwise.
        if (Math.abs(hrCurrent - hrFiltered)
                < 50) {
            hrFiltToSmooth = hrCurrent;
        } else {
            hrFiltToSmooth = hrFiltered;
        }

        // Convert and update for mainstream
        hrSmooth = IntUtil.intKalmanUpdate(hrSmooth, hrFiltToSmooth,
                HrCalculator.IBIFILTER_SMOOTH_FACTOR, 100);

        if (hrSmooth > 0) {
            // Converts back to whole bpm, rounding half up: 735 gives 74. The value is left
            // unchanged while hrSmooth is not positive.
            currentHeartRate = IntUtil.uintDivRound(hrSmooth, 10);
        }
    }
}
