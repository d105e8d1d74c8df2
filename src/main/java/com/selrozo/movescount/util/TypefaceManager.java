/*
 * Keeps one shared cache of Typeface objects loaded from the app's "fonts/" assets by file name.
 * applyTypeface reads the custom font attribute from a view's AttributeSet and sets the matching
 * cached typeface, loading it on first use.
 */
package com.selrozo.movescount.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrozo.movescount.android.R;

import java.util.HashMap;

public class TypefaceManager {
    private static final TypefaceManager INSTANCE = new TypefaceManager();
    private final HashMap<String, Typeface> mTypefaces;

    public static TypefaceManager getInstance() {
        return INSTANCE;
    }

    private TypefaceManager() {
        mTypefaces = new HashMap<String, Typeface>();
    }

    public void applyTypeface(TextView textView, Context context, AttributeSet set) {
        TypedArray array = context.obtainStyledAttributes(set, new int[]{R.attr.font});
        String font = array.getString(0);
        // The TypedArray must be recycled after reading it; the font string is read first, because
        // values are not valid after recycle.
        array.recycle();
        Typeface typeface = this.getTypeface(context, font);
        textView.setTypeface(typeface);
    }

    public Typeface getTypeface(Context context, String fontName) {
        Typeface typeface;
        // The HashMap is not synchronized. Each name is loaded once and kept for the life of the
        // process.
        if (this.mTypefaces.containsKey(fontName)) {
            typeface = this.mTypefaces.get(fontName);
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            this.mTypefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
