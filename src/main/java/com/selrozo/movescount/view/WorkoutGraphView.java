/*
 * Draws a workout as a horizontal strip of coloured segments, one per step in execution order,
 * with repeat blocks expanded and gaps between steps. recomputeSegments rebuilds the segments and
 * the per-duration-kind totals when the workout, a step or the layout changes, but only once the
 * view has a positive width. Width is split first by how many steps use each duration kind, then
 * within a kind by each step's duration value. A 10-pixel floor applies, and its cost is taken
 * from the remaining variable segments. onDraw lazily builds paints per step type and paints each
 * segment as a gradient with a bottom bar.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.Workout;
import com.selrozo.movescount.model.WorkoutStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class WorkoutGraphView extends View implements WorkoutStep.WorkoutStepChanged {

    private final ArrayList<Segment> segments = new ArrayList<>();

    private static final Double BAR_HEIGHT = 10.0;
    private static final Double STEP_GAP = 3.0;
    private static final Double REPEAT_GAP = 10.0;
    private static final Double MIN_SEGMENT_HEIGHT = 10.0;

    private Workout workout;
    private final Map<String, DurationTotals> durationTotals = new HashMap<>();
    /**
     * Starts at the layout width minus two units and shrinks by each gap added, leaving the pixels
     * shared among step segments.
     */
    private Double availableWidth;
    /**
     * Counts every appended non-repeat step, with repeated steps counted once per round; it is the
     * divisor for each kind's share.
     */
    private int stepCount;
    /**
     * Keyed by stepType; first is the solid bottom-bar paint and second the gradient fill.
     */
    private Map<String, Pair<Paint,Paint>> paints;

    public WorkoutGraphView(Context context) {
        super(context);
    }

    public WorkoutGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkoutGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any duration or type change rebuilds all segments, since one step's duration shifts the
     * widths of every step of its kind.
     */
    @Override
    public void onWorkoutStepDurationChanged(WorkoutStep workoutStep) {
        recomputeSegments();
    }

    @Override
    public void onWorkoutStepTypeChanged(WorkoutStep workoutStep) {
        recomputeSegments();
    }
    
    /**
     * unitSize scales all spacing; at 1.0 the gaps are 3 and 10 pixels and the minimum segment
     * width is 10.
     */
    static final class Spacing {
        private static final Double unitSize = 1.0;
        static final Double stepGap = STEP_GAP * unitSize;
        static final Double repeatGap = REPEAT_GAP * unitSize;
        private static final Double minHeight = MIN_SEGMENT_HEIGHT * unitSize;
    }

    public Workout getWorkout() {
        return workout;
    }

    /**
     * If the view has no width yet, recomputeSegments returns early and onLayout rebuilds once a
     * width exists.
     */
    public void setWorkout(Workout workout) {
        this.workout = workout;
        recomputeSegments();
    }

    /**
     * Fixed segments, meaning gaps and steps raised to the minimum, keep their pixelWidth; the
     * others are sized from durationName and durationValue.
     */
    public class Segment {
        public String stepType;
        public String durationName;
        public Double durationValue;
        public Double pixelWidth;
        public boolean fixed;

    }

    /**
     * For one duration kind, result is the pixel width that all of that kind's steps share.
     */
    class DurationTotals {
        public int count;
        public double sum;
        public Double result;
    }
    
    /**
     * A repeatStart adds a repeatGap only after a segment that is not already a repeatGap, and a
     * repeatEnd always adds one. An ordinary step adds a stepGap unless it is first or follows a
     * repeatGap. Each gap is taken out of availableWidth.
     */
    private void appendStep(final WorkoutStep step) {
        Segment lastSegment = null;
        if (!segments.isEmpty())
            lastSegment = segments.get(segments.size()-1);

        switch (step.type.typeName) {
            case "repeatStart":
                if (lastSegment != null && !"repeatGap".equals(lastSegment.stepType)) {
                    availableWidth -= Spacing.repeatGap;
                    segments.add(new Segment() {{
                        stepType = "repeatGap";
                        pixelWidth = Spacing.repeatGap;
                        fixed = true;
                    }});
                }
                break;
            case "repeatEnd":
                availableWidth -= Spacing.repeatGap;
                segments.add(new Segment() {{
                    stepType = "repeatGap";
                    pixelWidth = Spacing.repeatGap;
                    fixed = true;
                }});
                break;
            default:
                stepCount++;
                // durationName must be one of the nine keys seeded in recomputeSegments, since get
                // returns null for any other.
                ++durationTotals.get(step.duration.durationName).count;

                if (lastSegment != null && !"repeatGap".equals(lastSegment.stepType)) {
                    availableWidth -= Spacing.stepGap;
                    segments.add(new Segment() {{
                        stepType = "stepGap";
                        pixelWidth = Spacing.stepGap;
                        fixed = true;
                    }});
                }

                // Lap and none steps weigh 1 each, so steps of those kinds split their share
                // evenly.
                if ("lap".equals(step.duration.durationName) ||
                        "none".equals(step.duration.durationName)) {

                    final Double count = 1.0;
                    durationTotals.get(step.duration.durationName).sum += count;

                    segments.add(new Segment() {{
                        stepType = step.type.typeName;
                        durationName = step.duration.durationName;
                        durationValue = count;
                        pixelWidth = 0.0;
                        fixed = false;
                    }});
                }
                else {
                    // A missing value weighs 0. If a kind's sum is 0, its steps start at width 0
                    // and are raised to the minimum later.
                    final Double targetValue = step.duration.getValue() == null ? 0.0 : step.duration.getValue().doubleValue();
                    durationTotals.get(step.duration.durationName).sum += targetValue;

                    segments.add(new Segment() {{
                        stepType = step.type.typeName;
                        durationName = step.duration.durationName;
                        durationValue = targetValue;
                        pixelWidth = 0.0;
                        fixed = false;
                    }});
                }
                break;
        }
    }
    
    public final void recomputeSegments() {
        final int layoutWidth = getWidth();
        if (layoutWidth <= 0) {
            return;
        }

        segments.clear();
        durationTotals.clear();
        durationTotals.put("time", new DurationTotals() {{count = 0; sum = 0; result=0.0;}});
        durationTotals.put("distance", new DurationTotals() {{count = 0; sum = 0; result=0.0;}});
        durationTotals.put("calories", new DurationTotals() {{count = 0; sum = 0; result=0.0;}});
        durationTotals.put("energy", new DurationTotals() {{count = 0; sum = 0; result=0.0;}});
        durationTotals.put("hr", new DurationTotals() {{count = 0; sum = 0; result=0.0;}});
        durationTotals.put("hr_above", new DurationTotals() {{count = 0; sum = 0; result=0.0;}});
        durationTotals.put("hr_below", new DurationTotals() {{count = 0; sum = 0; result=0.0;}});
        durationTotals.put("lap", new DurationTotals() {{count = 0; sum = 0; result=0.0;}});
        durationTotals.put("none", new DurationTotals() {{count = 0; sum = 0; result=0.0;}});

        stepCount = 0;
        availableWidth = layoutWidth - Spacing.unitSize*2;

        if (workout != null && workout.steps != null) {
            ListIterator<WorkoutStep> it = workout.steps.listIterator();
            while (it.hasNext()) {
                final WorkoutStep step = it.next();
                if (step.isRepeatStart() || step.isRepeatEnd()) {
                    // a repeat end outside a repeat block adds nothing
                    if (step.isRepeatStart()) {
                        // previousIndex() is the repeatStart's own index, so rewinding to
                        // prevItem.nextIndex() makes the next call return the repeatStart again.
                        // appendStep then adds nothing for it, because the last segment is the
                        // repeatEnd's gap.
                        final ListIterator<WorkoutStep> prevItem = workout.steps.listIterator(it.previousIndex());
                        WorkoutStep lastStep = null;
                        appendStep(step);
                        // With a count of 0 or less the loop below is skipped, and the outer loop
                        // appends the block's steps once each.
                        int repeatCount = step.type.value;
                        // Any repeatEnd ends one round, including one closing a nested block; a
                        // nested repeatStart is appended as a plain gap and not expanded. Because
                        // it is reassigned, the outer loop carries on from wherever this iterator
                        // stops.
                        while (it.hasNext() && repeatCount > 0) {
                            WorkoutStep subStep = it.next();
                            appendStep(subStep);
                            if (subStep.isRepeatEnd()) {
                                --repeatCount;
                                if (repeatCount > 0) {
                                    // rewind to the repeat start for the next round
                                    it = workout.steps.listIterator(prevItem.nextIndex());
                                }
                                lastStep = subStep;
                            }
                        }
                        
                        if (lastStep != null) {
                            appendStep(lastStep);
                        }
                    }
                }
                else {
                    appendStep(step);
                }
            }
        }

        // Each kind's share is proportional to how many steps use it. With no steps the results
        // are NaN, but no variable segment exists to read them.
        for (String key : durationTotals.keySet()) {
            durationTotals.get(key).result = availableWidth * durationTotals.get(key).count / stepCount;
        }

        int extraPixels = 0;
        int fixedSegmentCount = 0;
        for (Segment s : segments) {
            if (!s.fixed) {
                // Example: layout width 302 gives 300, less two stepGaps for 294. With steps time
                // 600, time 300 and one lap, time gets 294*2/3=196, split 130.67 and 65.33, and
                // lap gets 98.
                s.pixelWidth = durationTotals.get(s.durationName).sum == 0 ? 0.0 : durationTotals.get(s.durationName).result * s.durationValue / durationTotals.get(s.durationName).sum;

                s.durationName = "";
                s.durationValue = 0.0;

                if (s.pixelWidth <= Spacing.minHeight) {
                    // Compound assignment casts to int, so the running total is truncated each
                    // time: 0 plus 5.7, from a 4.3-pixel segment, gives 5.
                    extraPixels += Spacing.minHeight - s.pixelWidth;
                    ++fixedSegmentCount;
                    s.pixelWidth = Spacing.minHeight;
                    s.fixed = true;
                }
            }
        }

        // The deficit is taken evenly from the still-variable steps by integer division, so any
        // remainder is dropped; the divisor is at least 1.
        if (extraPixels != 0) {
            int wrapDiff = stepCount - fixedSegmentCount;
            if (wrapDiff <= 0)
                wrapDiff = 1;

            final int perSegment = extraPixels / wrapDiff;
            for (Segment s : segments) {
                if (!s.fixed)
                    s.pixelWidth = s.pixelWidth - perSegment;
            }
        }
        
        invalidate();
    }

    private Pair<Paint, Paint> createPaints(String stepTypeName)
    {
    	Integer iColor = 0x0;
        switch (stepTypeName) {
            case "warmup":
				iColor = R.color.selrozo_workout_warmup;
				break;
            case "cooldown":
				iColor = R.color.selrozo_workout_cooldown;
				break;
            case "interval":
				iColor = R.color.selrozo_workout_interval;
				break;
            case "rest":
				iColor = R.color.selrozo_workout_rest;
				break;
            case "recovery":
				iColor = R.color.selrozo_workout_recovery;
				break;

            case "repeatStart":
            case "repeatEnd":
            case "repeatGap":
            case "stepGap":
				iColor = R.color.selrozo_workout_repeat_gap;
				break;
        }
        Integer workoutStepColor = SelrozoApplication.getAppResources().getColor(iColor);
        int r = Color.red(workoutStepColor);
        int g = Color.green(workoutStepColor);
        int b = Color.blue(workoutStepColor);
        // The gradient runs from 1% of the colour at the top to 50% at the bottom; for a red
        // channel of 200 that is 2 and 100.
        Double s10f = 0.01;
        int endColor = Color.argb(255, (int) (r * s10f), (int) (g * s10f), (int) (b * s10f));
        Double s30f = 0.5;
        int startColor = Color.argb(255, (int) (r * s30f), (int) (g * s30f), (int) (b * s30f));

        // Uses the height at the moment the paints are built; since onDraw builds them once, later
        // resizes keep this gradient.
        Shader shader = new LinearGradient(0f, 0f, 0f, getHeight(), endColor, startColor, Shader.TileMode.CLAMP);
        Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint.setDither(true);
        segmentPaint.setShader(shader);

        Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(workoutStepColor);
        return new Pair<>(barPaint, segmentPaint);
    }

    @Override 
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every layout pass with a positive width rebuilds the segments, keeping widths in step
        // with the view's size.
        final int layoutWidth = right - left;
        if (layoutWidth > 0) {
            recomputeSegments();
        }
    }

    /**
     * x stays a double and is truncated only per edge, so adjacent rectangles share an edge and
     * rounding does not accumulate.
     */
    private void drawSegments(Canvas canvas) {
        double currentX = 0;
        int height = getHeight();

        if (segments != null) {
            for (Segment s : segments) {
                // Every stepType needs a paints entry; for a missing one, get returns null.
                final Pair<Paint,Paint> paints = this.paints.get(s.stepType);
                Paint barPaint = paints.first;
                Paint segmentPaint = paints.second;
                if (segmentPaint != null && barPaint != null) {
                    canvas.drawRect((int) currentX, 0F, (int) (currentX + s.pixelWidth), height, segmentPaint);
                    canvas.drawRect((int) currentX, height - BAR_HEIGHT.intValue(), (int) (currentX + s.pixelWidth), height, barPaint);
                    currentX += s.pixelWidth;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Built here rather than in a constructor because the gradient needs getHeight(), which is
        // known only after layout.
        if (paints == null) {
            paints = new HashMap<>();
            paints.put("cooldown", createPaints("cooldown"));
            paints.put("interval", createPaints("interval"));
            paints.put("recovery", createPaints("recovery"));
            paints.put("rest", createPaints("rest"));
            paints.put("warmup", createPaints("warmup"));

            paints.put("repeatStart", createPaints("repeatStart"));
            paints.put("repeatEnd", createPaints("repeatEnd"));
            paints.put("stepGap", createPaints("stepGap"));
            paints.put("repeatGap", createPaints("repeatGap"));
        }

        if (workout != null)
            drawSegments(canvas);
    }

}
