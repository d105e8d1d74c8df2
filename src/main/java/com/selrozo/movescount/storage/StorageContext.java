/*
 * Holds an Android Context in a public final field for storage code to use.
 */
package com.selrozo.movescount.storage;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("SimpleDateFormat")
public final class StorageContext {
    public final Context context;

    public StorageContext(Context context) {
        this.context = context;
    }
}
