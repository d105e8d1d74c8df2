/*
 * Lets the user choose one of five feelings for an activity and returns the choice to the caller
 * as an activity result. onCreate reads the activity id and any earlier feeling from the intent
 * extras and shows the matching label. It tints the selected glyph with the activity's color and
 * gives the rest the default text color. onResume drops the icons in with staggered animations. A
 * tap, or the home button, slides them back out, and the result is set only when the last icon's
 * animation, the one for FEELING_POOR, has ended. The chosen feeling travels as the Feeling enum
 * itself under the selectedFeeling extra.
 */
package com.selrozo.movescount.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.view.GlyphIcon;

import java.util.ArrayList;

import javax.inject.Inject;

public class FeelingSelectorActivity extends BaseActivity {

    /**
     * Each constant carries a numeric value, a string resource for its label and a glyph code
     * handed to GlyphIcon.setIconId. FEELING_UNDEFINED has no label or glyph, and FEELING_DEFAULT
     * reuses all three of FEELING_GOOD's values.
     */
    public enum Feeling {
        FEELING_UNDEFINED(-1, null, null),
        FEELING_POOR(1, R.string.feeling_poor, "0xf133"),
        FEELING_AVERAGE(2, R.string.feeling_average, "0xf132"),
        FEELING_GOOD(3, R.string.feeling_good, "0xf131"),
        FEELING_VERY_GOOD(4, R.string.feeling_very_good, "0xf130"),
        FEELING_EXCELLENT(5, R.string.feeling_excellent, "0xf129"),
        FEELING_DEFAULT(FEELING_GOOD.value, FEELING_GOOD.labelResId, FEELING_GOOD.glyphCode);

        private Integer labelResId;

        public final int value;
        public final String glyphCode;

        Feeling(int value, Integer labelResId, String glyphCode) {
            this.value = value;
            this.labelResId = labelResId;
            this.glyphCode = glyphCode;
        }

        /**
         * Precondition: not for FEELING_UNDEFINED, whose null label id would fail when unboxed;
         * onCreate checks for that constant before calling this.
         */
        public String getLabel(Resources resources) {
            return resources.getString(labelResId.intValue());
        }

        /**
         * Scans the constants in declaration order and returns the first whose value matches. So 3
         * yields FEELING_GOOD and never FEELING_DEFAULT, and -1 yields FEELING_UNDEFINED. A value
         * with no match also gives FEELING_UNDEFINED.
         */
        public static Feeling fromValue(Integer value) {
            for (Feeling feeling : Feeling.values()) {
                if (If.safeEquals(feeling.value, value)) {
                    return feeling;
                }
            }
            return FEELING_UNDEFINED;
        }

    }

    @Inject Resources resources;

    @Inject ActivityHelper activityHelper;

    /**
     * String form of the int activityId extra, used only as the key for the activity color on the
     * action bar and the selected glyph; it stays null when the intent has no extras.
     */
    String activityId;

    TextView labelView;

    /**
     * Current choice; it starts undefined, so no icon is highlighted and the generic question is
     * shown until an earlier feeling arrives or the user taps.
     */
    Feeling feeling = Feeling.FEELING_UNDEFINED;

    interface IconCallback {
        void accept(FeelingSelectorActivity.FeelingIcon icon);
    }

    /**
     * Pairs a glyph view with the feeling it stands for. Equality and hash cover both fields, with
     * 59 as the multiplier and 43 used for a null field.
     */
    final class FeelingIcon {
        public final GlyphIcon icon;
        public final Feeling feeling;

        public FeelingIcon(GlyphIcon icon, Feeling feeling) {
            this.icon = icon;
            this.feeling = feeling;
        }

        @Override public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof FeelingSelectorActivity.FeelingIcon)) return false;
            FeelingSelectorActivity.FeelingIcon other = (FeelingSelectorActivity.FeelingIcon) o;
            if (!(this instanceof FeelingSelectorActivity.FeelingIcon)) return false;
            Object this$icon = this.icon, other$icon = other.icon;
            if (this$icon == null ? other$icon != null : !this$icon.equals(other$icon)) return false;
            Object this$feeling = this.feeling, other$feeling = other.feeling;
            if (this$feeling == null ? other$feeling != null : !this$feeling.equals(other$feeling)) return false;
            return true;
        }

        @Override public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $icon = this.icon;
            result = result * PRIME + ($icon == null ? 43 : $icon.hashCode());
            Object $feeling = this.feeling;
            result = result * PRIME + ($feeling == null ? 43 : $feeling.hashCode());
            return result;
        }

        @Override public String toString() {
            return "FeelingSelectorActivity.FeelingIcon(icon=" + this.icon + ", feeling=" + this.feeling + ")";
        }
    }

    /**
     * Filled once in onCreate from excellent down to poor. This order sets the animation stagger,
     * so FEELING_POOR at index 4 animates last.
     */
    final ArrayList<FeelingSelectorActivity.FeelingIcon> icons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feeling_selector);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // The extra is read as an int, so a missing key gives 0 and the id becomes the string
            // 0.
            activityId = String.valueOf(bundle.getInt("activityId"));
            if (bundle.getInt("moveFeeling") != -1) {
                // The earlier feeling is expected as a Feeling enum under moveFeeling; if the
                // extra is absent, bundle.get returns null and the next line falls back to
                // undefined.
                feeling = (Feeling) bundle.get("moveFeeling");
            }
            feeling = If.isNull(feeling) ? Feeling.FEELING_UNDEFINED : feeling;
        }

        labelView = (TextView) findViewById(R.id.label_how_do_you_feel);
        // Shows the current feeling's name, or the generic question when none is known, which also
        // keeps getLabel away from FEELING_UNDEFINED.
        if (feeling != Feeling.FEELING_UNDEFINED) {
            labelView.setText(feeling.getLabel(resources));
        } else {
            labelView.setText(resources.getString(R.string.how_do_you_feel));
        }

        // create the icons
        icons.add(new FeelingSelectorActivity.FeelingIcon((GlyphIcon) findViewById(R.id.item_icon_excellent), Feeling.FEELING_EXCELLENT));
        icons.add(new FeelingSelectorActivity.FeelingIcon((GlyphIcon) findViewById(R.id.item_icon_very_good), Feeling.FEELING_VERY_GOOD));
        icons.add(new FeelingSelectorActivity.FeelingIcon((GlyphIcon) findViewById(R.id.item_icon_good), Feeling.FEELING_GOOD));
        icons.add(new FeelingSelectorActivity.FeelingIcon((GlyphIcon) findViewById(R.id.item_icon_average), Feeling.FEELING_AVERAGE));
        icons.add(new FeelingSelectorActivity.FeelingIcon((GlyphIcon) findViewById(R.id.item_icon_poor), Feeling.FEELING_POOR));

        // Highlights the icon matching the incoming feeling with the activity color, tints every
        // other icon with the default text color, then gives each icon its glyph.
        for (final FeelingIcon feelingIcon : icons) {
            final int color = ContextCompat.getColor(this, R.color.selrozo_text);
            if (feeling == feelingIcon.feeling) {
                feelingIcon.icon.setGlyphColor(activityHelper.getActivityColor(activityId));
            } else {
                feelingIcon.icon.setGlyphColor(color);
            }
            feelingIcon.icon.setIconId(feelingIcon.feeling.glyphCode);
            feelingIcon.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets all icons first so only the tapped one stays highlighted, then
                    // records its feeling and label before the exit animation starts.
                    for (FeelingIcon icon : icons) {
                        icon.icon.setGlyphColor(color);
                    }
                    feeling = feelingIcon.feeling;
                    feelingIcon.icon.setGlyphColor(activityHelper.getActivityColor(activityId));
                    labelView.setText(feeling.getLabel(resources));
                    // The callback runs once per icon as each animation ends. Only the
                    // FEELING_POOR icon sets the result and finishes: its 200 ms start offset
                    // makes it end last, at about 450 ms, so the screen closes after every icon
                    // has left. The result carries the tapped feeling, not the icon passed to the
                    // callback.
                    animateIcons(false, new IconCallback() {
                        @Override
                        public void accept(FeelingIcon fFeelingIcon) {
                            if (fFeelingIcon.feeling == Feeling.FEELING_POOR) {
                                Intent intent = new Intent();
                                intent.putExtra("selectedFeeling", feelingIcon.feeling);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                }
            });
        }

        setTitleText(resources.getString(R.string.feeling));
        // The action bar takes the same activity color used for the selected glyph.
        getDelegate().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activityHelper.getActivityColor(activityId)));
        showProgress();
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Slides every icon vertically by ten times its own height: either in from above to its place,
     * or out from its place upward. Start offsets are 50 ms per list index, so five icons start at
     * 0, 50, 100, 150 and 200 ms, and each runs 250 ms. fillAfter keeps each icon at its end
     * position, so after an exit the icons stay off their spots. With a null callback nothing is
     * told when the animations end.
     */
    final void animateIcons(boolean animateIn, final FeelingSelectorActivity.IconCallback callback) {
        int i = 0;
        for (final FeelingSelectorActivity.FeelingIcon feelingIcon : icons) {
            TranslateAnimation animation;
            if (animateIn) animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -10,
                    Animation.RELATIVE_TO_SELF, 0);
            else animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -10);
            animation.setStartOffset(i * 50);
            animation.setRepeatCount(0);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setFillAfter(true);
            feelingIcon.icon.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }

                @Override public void onAnimationEnd(Animation animation) {
                    if (callback != null) callback.accept(feelingIcon);
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }
            });
            i++;
        }
    }

    @Override
    protected final void inject(AppComponent2 appDeps) {
        appDeps.inject(this);
    }

    /**
     * Runs the entry animation each time the screen comes to the front, with no callback because
     * nothing waits for it.
     */
    @Override public void onResume() {
        super.onResume();
        animateIcons(true, null);
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home plays the same exit animation as a tap. Once the FEELING_POOR icon finishes
                // last, it returns RESULT_CANCELED without any feeling extra.
                animateIcons(false, new IconCallback() {
                    @Override public void accept(FeelingIcon feelingIcon) {
                        if (feelingIcon.feeling == Feeling.FEELING_POOR) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                });
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
