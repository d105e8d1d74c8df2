/*
 * Renders one move in the activity feed: the author's avatar and name, the activity name in its
 * colour, a relative creation time, optional notes, the total duration, the distance, the shout
 * and thumb counts, and the latest comment in a nested MoveCommentView. setEvent fills every view
 * from a MoveEvent and works out whether the injected author has thumbed the move. Clicks on the
 * shouts and thumbs areas post signals on the default EventBus. The thumbs signal carries this
 * view as a Thumbnailable, whose answers come from the current event.
 */
package com.selrozo.movescount.activityfeed.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrozo.movescount.activityfeed.ActivityFeedActivity;
import com.selrozo.movescount.activityfeed.core.Thumbnailable;
import com.selrozo.movescount.activityfeed.event.FeedEvent;
import com.selrozo.movescount.activityfeed.event.FeedEventFactory;
import com.selrozo.movescount.activityfeed.event.MoveCommentEvent;
import com.selrozo.movescount.activityfeed.event.MoveEvent;
import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.activityfeed.model.FeedBufferResponse;
import com.selrozo.movescount.activityfeed.model.ObjectType;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.BitmapUtils;
import com.selrozo.movescount.util.CachedBitmapDownloader;

import java.text.DecimalFormat;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.jdeferred.DoneCallback;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class MoveEventView extends LinearLayout implements Thumbnailable {

    @Inject
    CachedBitmapDownloader           bitmapDownloader;
    @Inject
    FeedEventFactory                 feedItemParser;
    @BindView(R.id.profile_image)
    ImageView    profileImageView;
    @BindView(R.id.profile_name)
    TextView     profileNameTextView;
    @BindView(R.id.activity_name)
    TextView     activityNameTextView;
    @BindView(R.id.time_text_view)
    TimeTextView timeTextView;
    @BindView(R.id.description_text_view)
    TextView     descriptionTextView;

    @BindView(R.id.move_total_time_text_view)
    TextView moveTotalTimeTextView;
    @BindView(R.id.move_detail_value_text_view)
    TextView moveDetailValueTextView;
    @BindView(R.id.move_detail_units_text_view)
    TextView moveDetailUnitsTextView;

    @BindView(R.id.shout_count_text_view)
    TextView  shoutCountTextView;
    @BindView(R.id.thumb_count_icon)
    ImageView thumbCountIcon;
    @BindView(R.id.thumb_count_text_view)
    TextView  thumbCountTextView;

    @BindView(R.id.latest_comment)
    MoveCommentView latestCommentView;

    private Bitmap maskBitmap;
    /**
     * Whether the injected author has thumbed the current move; setEvent recomputes it and
     * setThumbed overwrites it.
     */
    private boolean thumbed;

    @Inject
    EventAuthor author;
    /**
     * The current move; getThumbObjectId and pending avatar downloads both depend on it.
     */
    private MoveEvent event;

    public MoveEventView(Context context) {
        super(context);
        initView();
    }

    public MoveEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MoveEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Skipped in the layout editor, where no injector runs; the injected fields then stay
        // null.
        if (!isInEditMode()) {
            InjectionHolder.INSTANCE.injector.inject(this);
        }

        LayoutInflater.from(getContext()).inflate(R.layout.layout_moveeventview_children, this, true);
        ButterKnife.bind(this);

        // Decoded before the placeholder is shown, because setProfileImage(Bitmap) masks with it.
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_photoviewerbutton);
        setProfileImage(BitmapFactory.decodeResource(getResources(), R.drawable.usericon_empty));
    }

    @Override public final boolean hasThumb() {
        return thumbed;
    }

    /**
     * Changes only the flag; the thumb icon tint and the count keep their values until the next
     * setEvent.
     */
    public void setThumbed(boolean feedItemThumbed) {
        thumbed = feedItemThumbed;
    }

    /**
     * Valid only after setEvent; before that, event is null.
     */
    @Override public Integer getThumbObjectId() {
        return event.getObjectIntId();
    }

    @Override public ObjectType getThumbObjectType() {
        return ObjectType.Move;
    }

    public void setEvent(MoveEvent event) {
        this.event = event;
        // The move counts as thumbed when the author's id appears in the event's thumb author
        // list; a null list counts as not thumbed.
        thumbed = event.thumbAuthorIds != null && event.thumbAuthorIds.contains(author.getId());

        setProfileImage(event.author.getImageUrl());
        setProfileName(event.author.getUsername());
        setActivity(event.activityId);
        setCreatedTime(event.timestamps.getCreated());
        setDescription(event.notes);

        setDuration(event.duration);
        setDistance(event.distance);

        Integer numThumbs = event.thumbCount;
        // Reads the flag computed just above, so the icon tint matches the thumb author list.
        boolean thumbed = hasThumb();
        // A null thumb count shows as 0, while a null shout count below shows as an empty string.
        thumbCountTextView.setText((numThumbs != null) ? String.valueOf(numThumbs) : "0");

        if (thumbed) {
            thumbCountIcon.setColorFilter(getResources().getColor(R.color.selrozo_white));
        } else {
            thumbCountIcon.clearColorFilter();
        }

        setShoutCount(event.shoutCount);
        setLatestComment(event.moveCommentFeed);
    }

    @OnClick(R.id.shouts)
    public void onShoutsClicked() {
        EventBus.getDefault().post(new ActivityFeedActivity.ShoutSignal(event));
    }

    @OnClick(R.id.thumbs)
    public void onThumbsClicked() {
        // Passes this view so the receiver can read the thumb state and target through
        // Thumbnailable.
        EventBus.getDefault().post(new ActivityFeedActivity.ThumbSignal(this));
    }

    private void setProfileImage(Bitmap bitmap) {
        Bitmap maskedBitmap = BitmapUtils.createMaskedBitmap(bitmap, maskBitmap);
        profileImageView.setImageBitmap(maskedBitmap);
    }

    /**
     * An empty or null URL starts no download and leaves the current image in place. A download
     * replaces the image when it finishes, unless the view has been given another event meanwhile.
     */
    private void setProfileImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Compared by reference in the callback, so only a later setEvent with a different
            // object discards the result.
            final MoveEvent requestedEvent = event;
            bitmapDownloader.downloadBitmap(url).then(new DoneCallback<Bitmap>() {
                @Override
                public void onDone(Bitmap bitmap) {
                    if (event == requestedEvent) {
                        setProfileImage(bitmap);
                    }
                }
            });
        }
    }

    private void setProfileName(String name) {
        profileNameTextView.setText(name);
    }

    private void setActivity(Integer id) {
        // A null activity id leaves the previous name and colour in place.
        if (id != null) {
            String name = ActivityHelper.getActivityNameById(getContext(), String.valueOf(id));
            int color = ActivityHelper.getActivityColorById(String.valueOf(id));
            activityNameTextView.setText(name);
            activityNameTextView.setTextColor(color);
        }
    }

    private void setCreatedTime(DateTime dateTime) {
        timeTextView.setTime(dateTime);
    }

    private void setDescription(String description) {
        // The notes are hidden only when null; an empty string still makes the view visible with
        // no text.
        if (description == null) {
            descriptionTextView.setVisibility(View.GONE);
        } else {
            descriptionTextView.setText(description);
            descriptionTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setDuration(Float duration) {
        // The duration is in seconds with a fraction, and null counts as zero. Example: 3725.5
        // gives 3725 whole seconds and 500 ms, a local time of 01:02:05.500, and the text
        // 1:02´05.5.
        float value = duration != null ? duration : 0.0f;
        int wholeSeconds = (int) value;
        int millis = (int) ((value - wholeSeconds) * 1000);
        // LocalTime wraps after 24 hours, which does no harm because only its minutes and seconds
        // are printed.
        LocalTime localTime = new LocalTime(0, 0).plusSeconds(wholeSeconds).plusMillis(millis);
        // The hour count is printed without padding and is not limited to 24; the local time only
        // supplies minutes, seconds and tenths.
        String format = "mm\u00b4ss.S";
        String timeString = (wholeSeconds / 3600) + ":" + DateTimeFormat.forPattern(format).print(localTime);
        moveTotalTimeTextView.setText(timeString);
    }

    /**
     * The distance is in metres, and null counts as 0. Values below 1000 stay in metres; larger
     * ones are converted to kilometres. One decimal is kept under 100 and none from 100 up. So 850
     * gives 850 m, 15320 gives 15.3 km and 150000 gives 150 km.
     */
    public void setDistance(Integer distance) {
        float value = distance != null ? distance : 0.0f;

        if (value < 1000) {
            moveDetailUnitsTextView.setText(R.string.unit_symbol_meter);
        } else {
            moveDetailUnitsTextView.setText(R.string.unit_symbol_kilometer);
            value /= 1000;
        }

        // The #.# pattern drops a trailing zero, so 12000 shows 12. It uses the default locale's
        // decimal separator and rounds half-even.
        DecimalFormat decimalFormat = new DecimalFormat(value < 100.0f ? "#.#" : "#");

        moveDetailValueTextView.setText(decimalFormat.format(value));
    }

    private void setShoutCount(Integer count) {
        String shoutCountText = count != null ? String.valueOf(count) : "";
        shoutCountTextView.setText(shoutCountText);
    }

    private void setLatestComment(FeedBufferResponse latestComments) {
        // Hidden first, so a reused view does not keep a previous move's comment when the new move
        // has none.
        latestCommentView.setVisibility(GONE);
        if (latestComments != null && latestComments.size() != 0) {
            // Only the first entry is shown; if it does not parse to a MoveCommentEvent, the view
            // stays hidden.
            FeedEvent item = FeedEventFactory.create(latestComments.get(0));
            if (item instanceof MoveCommentEvent) {
                latestCommentView.setEvent((MoveCommentEvent) item);
                latestCommentView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The layout's root must be a MoveEventView for the cast to succeed; the view gets the
     * parent's layout params but is not attached.
     */
    public static MoveEventView inflate(ViewGroup parent) {
        return (MoveEventView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_moveeventview, parent, false);
    }
}
