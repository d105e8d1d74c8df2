/*
 * Stand-in for the BottomBar library (com.roughike:bottom-bar), which no registry serves: only the
 * members the app calls.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
