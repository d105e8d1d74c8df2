/*
 * Generation tags that capability objects report through getGeneration.
 */
package com.selrozo.movescount.manager.deviceid;

public enum DeviceGeneration {
    UNKNOWN,
    KOMPOSTI,
    WHITEBOARD
}
