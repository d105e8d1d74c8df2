package com.selrozo.movescount.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.TypefaceManager;
import com.selrozo.movescount.util.WatchTextValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * A Selrozo EditText.
 * <p/>
 * Alternatively you can style this widget using style attributes.
 * <p/>
 * Supported style attributes:
 * <p/>
 * android:maxLength - Sets the maxLength. If invalid characters are removed when the max length is exceeded or an empty string is replaced on
 * top of the original string, running over the maxLength can't be detected.
 * <p/>
 * android:background - Sets the color of the field when flashing. This color will apply when an invalid character is entered or tried to be
 * added should the selected character length be exceeded. Will not work unless a specific 'flashColor' is set in addition to this.
 * <p/>
 * flashColor - Sets the color to flash to when exceeding the string limit or adding invalid characters.
 * <p/>
 * characterFiltering - Toggles character filtering on or off. When enabled, characters that fail the validation will be removed.
 */
public class SelrozoEditText extends EditText {

    private boolean flashing = false;
    private boolean charFiltering = false;
    private int colorNormal = Color.BLACK;
    private int colorFlash = Color.RED;
    /**
     * 32767 means no limit: a MaxLengthFilter is installed only for values below it.
     */
    private int maxLength = 32767;

    /**
     * Created from code, this view gets no filters, no flash colours and no custom typeface.
     */
    public SelrozoEditText(Context context) {
        super(context);
    }

    public SelrozoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
        TypefaceManager.getInstance().applyTypeface(this, context, attrs);
    }

    public SelrozoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(context, attrs);
        TypefaceManager.getInstance().applyTypeface(this, context, attrs);
    }

    /**
     * Only the attribute named style is read; background, flashColor, maxLength and
     * characterFiltering set directly on the element are ignored here.
     */
    private void readStyleAttributes(final Context context, final AttributeSet attrs) {
        flashing = false;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("style")) {
                int attrsId = attrs.getAttributeResourceValue(i, 0);

                // Read background color attribute from the current style.
                final TypedArray backgroundAttribute = context.obtainStyledAttributes(attrsId,
                        new int[]{
                                android.R.attr.background
                        }
                );

                // Read flashColor attribute from the current style.
                final TypedArray flashColorAttribute = context.obtainStyledAttributes(attrsId,
                        new int[]{
                                R.attr.flashColor
                        }
                );

                // Read maxLength attribute from current style.
                final TypedArray maxLengthAttribute = context.obtainStyledAttributes(attrsId,
                        new int[]{
                                android.R.attr.maxLength
                        }
                );

                // Read characterFiltering attribute from the current style.
                final TypedArray characterFilteringAttribute = context.obtainStyledAttributes(attrsId,
                        new int[]{
                                R.attr.characterFiltering
                        }
                );

                // Only if both attributes are on will the value be interpreted.
                TypedValue tValue = new TypedValue();

                // getValue only checks that both attributes are present; tValue is overwritten by
                // the second call and never read.
                if (backgroundAttribute.getValue(0, tValue) && flashColorAttribute.getValue(0, tValue)) {
                    colorNormal = backgroundAttribute.getColor(0, Color.BLACK);
                    colorFlash = flashColorAttribute.getColor(0, Color.BLACK);
                    flashing = true;
                }

                // Read again for each style found; without a style attribute the defaults remain:
                // no filtering and no length limit.
                maxLength = maxLengthAttribute.getInt(0, 32767);
                charFiltering = characterFilteringAttribute.getBoolean(0, false);

                // Debug message about the read attributes.
                String logMsg = "flashing = %s maxLength = %d charFiltering = %s";
                String isFlashing = flashing ? "true" : "false";
                String isCharFiltering = charFiltering ? "true" : "false";
                logMsg = String.format(logMsg, isFlashing, maxLength, isCharFiltering);

                // All four arrays are recycled once their values are copied into fields.
                backgroundAttribute.recycle();
                flashColorAttribute.recycle();
                maxLengthAttribute.recycle();
                characterFilteringAttribute.recycle();
            }
        }

        // setFilters replaces every existing filter, including the one TextView builds from
        // android:maxLength. The limit is therefore enforced only by MaxLengthFilter, which runs
        // after CharacterFilter and sees the cleaned text.
        List<InputFilter> filters = new ArrayList<>();

        if (charFiltering) {
            filters.add(new CharacterFilter());
        }

        if (maxLength < 32767) {
            filters.add(new MaxLengthFilter(maxLength));
        }

        InputFilter[] filterArray = new InputFilter[filters.size()];
        filters.toArray(filterArray);

        setFilters(filterArray);
    }

    /**
     * Returning null keeps the typed text; a non-null result replaces source from start to end.
     */
    private final class CharacterFilter implements InputFilter {

        private CharacterFilter() {
        }

        @Override
        public CharSequence filter(CharSequence source,
                                   int start,
                                   int end,
                                   Spanned dest,
                                   int dstart,
                                   int dend) {
            CharSequence filtered = null;
            char[] chars = new char[end - start];
            TextUtils.getChars(source, start, end, chars, 0);
            String stringChars = new String(chars);

            if (!WatchTextValidator.getInstance().isValidInput(source.toString())) {
                if (flashing) {
                    // Fades from the flash colour back to the normal colour over 150 ms;
                    // ArgbEvaluator blends each channel instead of interpolating the packed int.
                    ValueAnimator flashAnim = ObjectAnimator.ofInt(SelrozoEditText.this, "backgroundColor", colorFlash, colorNormal);
                    flashAnim.setDuration(150);
                    flashAnim.setEvaluator(new ArgbEvaluator());
                    flashAnim.start();
                }
                filtered = WatchTextValidator.getInstance().removeInvalidCharacters(stringChars);
            }

            return filtered;
        }
    }

    private final class MaxLengthFilter implements InputFilter {

        private final int limit;

        public MaxLengthFilter(int limit) {
            this.limit = limit;
        }

        @Override
        public CharSequence filter(CharSequence source,
                                   int start,
                                   int end,
                                   Spanned dest,
                                   int dstart,
                                   int dend) {
            CharSequence filtered = null;
            // Length dest will have once the range from dstart to dend is replaced. Example: 10
            // characters with 2 selected give 8, and with a limit of 12 up to 4 characters may be
            // inserted.
            int removeCount = ((dest.length() - (dend - dstart)));
            int charactersLeft = limit - removeCount;

            // No room left, so the whole insertion is dropped.
            if (charactersLeft <= 0) {
                if (flashing) {
                    ValueAnimator flashAnim = ObjectAnimator.ofInt(SelrozoEditText.this, "backgroundColor", colorFlash, colorNormal);
                    flashAnim.setDuration(150);
                    flashAnim.setEvaluator(new ArgbEvaluator());
                    flashAnim.start();
                }
                filtered = "";
            } else if (charactersLeft >= (end - start)) {
                filtered = null;
            } else {
                // Only the first charactersLeft characters are kept; for example, with 4 left and
                // 6 typed, the first 4 remain.
                CharSequence subSequence = source.subSequence(start, start + charactersLeft);
                if (flashing) {
                    ValueAnimator flashAnim = ObjectAnimator.ofInt(SelrozoEditText.this, "backgroundColor", colorFlash, colorNormal);
                    flashAnim.setDuration(150);
                    flashAnim.setEvaluator(new ArgbEvaluator());
                    flashAnim.start();
                }
                filtered = subSequence;
            }

            return filtered;
        }
    }
}
