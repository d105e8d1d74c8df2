package com.selrozo.movescount.util.ibidata;

/**
 * Implements a buffer for IBI values
 *
 */
public class IbiBuffer {

    /**
     * Circular buffer of the last 15 IBIs in ms. ibiArrayIndex is the next slot to write.
     */
    private int ibiArray[];
    private int ibiArrayIndex;
    private int ibiArrayCount;

    public IbiBuffer() {
        ibiArray = new int[HrCalculator.IBIBUFFER_SIZE];
        ibiArrayIndex = 0;
        ibiArrayCount = 0;

        // Unfilled slots read as 771 ms, so early lookups return 78 bpm.
        for (int i=0; i < HrCalculator.IBIBUFFER_SIZE; i++) {
            ibiArray[i] = HrCalculator.DEFAULT_STARTUP_IBI;
        }
    }

    /**
     * @return Number of IBIs stored into the buffer
     */
    public int getArrayCount() {
        return ibiArrayCount;
    }

    /**
     * Add new IBI into the buffer
     * @param ibi IBI value
     */
    public void newIbi(int ibi) {
        // Non-positive IBIs are dropped, so getHr never divides by zero or a negative.
        if (ibi <= 0) {
            return;
        }

        ibiArray[ibiArrayIndex] = ibi;

        ibiArrayIndex++;

        if (ibiArrayIndex >= HrCalculator.IBIBUFFER_SIZE) {
            ibiArrayIndex = 0;
        }

        // Stays at 15 once the buffer is full.
        ibiArrayCount = Math.min(ibiArrayCount+1, HrCalculator.IBIBUFFER_SIZE);
    }

    /**
     * Maps age to slot (age + ibiArrayIndex) mod 15. Age 0 is the oldest entry and age 14 the
     * newest.
     */
    private int getOrderedIndex(int age) {
        return IntUtil.uintAdjustFolded(age, ibiArrayIndex, 0, HrCalculator.IBIBUFFER_SIZE-1);
    }

    private int get(int age) {
        return ibiArray[getOrderedIndex(age)];
    }

    /**
     * Calculate heart rate corresponding given age
     * @param age Age (as array index)
     * @return Heart rate value corresponding given age
     */
    public int getHr(int age) {
        // parameter from 0 to 14. 14 being the one newest

        return IntUtil.uintDivRound(60 * 1000, get(age));
    }

    /**
     * Find out how many values within tolerance range exist starting from the beginning
     * @param linkCount How many values to check from the start
     * @param tolerance How much error tolerated
     * @return Number of values
     */
    public int friendCountNLatestS(int linkCount, int tolerance) {
        // Walks back from the newest entry over linkCount - 1 older ones. The reference moves only
        // on a match, so 75, 78, 90, 80 gives 2. The difference must be strictly less than the
        // tolerance.
        int retval = 0;
        int refHr = getHr(HrCalculator.IBIBUFFER_SIZE-1);
        int age = HrCalculator.IBIBUFFER_SIZE-1;

        for (int i=1; i < linkCount; i++) {
            age--;

            // Only reached when linkCount exceeds 15. The walk then wraps to the newest entry
            // again.
            if (age < 0) {
                age = HrCalculator.IBIBUFFER_SIZE-1;
            }

            int curHr = getHr(age);
            if (Math.abs((refHr - curHr)) < tolerance) {
                retval++;
                refHr = curHr;
            }
        }

        return retval;
    }
}
