/*
 * Holds one catch record, made of a catch type, a count and an item ID, with an enum that maps
 * catch types to integer codes.
 */
package com.selrozo.movescount.model;

import java.util.List;

public class CatchItem {
    public enum CatchItemType {

        CatchItemType_BigGame(0),
        CatchItemType_SmallGame(1),
        CatchItemType_Bird(2),
        CatchItemType_Fish(3),
        /**
         * Min, Max and Default reuse codes 0 and 3, so they are distinct constants that compare
         * equal by toInt().
         */
        CatchItemType_Min(0),
        CatchItemType_Max(3),
        CatchItemType_Default(0);

        private int targetType;
        private String untranslatedText;

        private CatchItemType(Integer targetType) {
            this.targetType = targetType;
        }

        private CatchItemType(String untranslatedText) {
        }

        public final int toInt() {
            return targetType;
        }

        public final String getText() {
            return untranslatedText;
        }

        public static CatchItemType fromString(String readableType) {
            if (readableType != null) {
                for (CatchItemType type : CatchItemType.values()) {
                    if (readableType.equalsIgnoreCase(type.untranslatedText)) {
                        return type;
                    }
                }
            }
            return null;
        }

        /**
         * Returns the first constant in declaration order with that code, so fromValue(0) gives
         * BigGame and fromValue(3) gives Fish, never the Min, Max or Default aliases; unknown or
         * null values give null.
         */
        public static CatchItemType fromValue(Integer value) {
            if (value != null) {
                for (CatchItemType type : CatchItemType.values()) {
                    if (value == type.toInt()) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    public CatchItemType CatchType;
    public int CatchCount;
    public String CatchItemID;

    CatchItem(String catchItemID, CatchItemType catchType, int catchCount) {
        CatchType = catchType;
        CatchCount = catchCount;
        CatchItemID = catchItemID;
    }

    /**
     * Adds up the counts of the given list, not this item's own count; an empty list gives 0.
     */
    int sumOfCatches(List<CatchItem> catches) {
        int sum = 0;
        for (CatchItem item : catches) {
            sum += item.CatchCount;
        }
        return sum;
    }
}
