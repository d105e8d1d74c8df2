/*
 * Shows one move comment as a LinearLayout: a masked profile image, the author's name or a
 * localized "you" label, a relative time and the message. Construction injects dependencies,
 * inflates and binds the child views, and shows a masked placeholder avatar. setEvent then fills
 * the views and starts an asynchronous avatar download; the result is dropped if a newer event has
 * been set by the time it arrives.
 */
package com.selrozo.movescount.activityfeed.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.activityfeed.event.MoveCommentEvent;
import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.util.BitmapUtils;
import com.selrozo.movescount.util.CachedBitmapDownloader;

import javax.inject.Inject;

import org.jdeferred.DoneCallback;
import org.joda.time.DateTime;

public class MoveCommentView extends LinearLayout {

    @Inject
    CachedBitmapDownloader      bitmapDownloader;
    @BindView(R.id.profile_image)
    ImageView    profileImageView;
    @BindView(R.id.profile_name)
    TextView     profileNameTextView;
    @BindView(R.id.time_text_view)
    TimeTextView timeTextView;
    @BindView(R.id.message)
    TextView     messageTextView;
    /**
     * Decoded once in initView and reused as the mask for every profile image, including the
     * placeholder.
     */
    private Bitmap maskBitmap;
    @Inject
    EventAuthor author;
    /**
     * The last event passed to setEvent; pending avatar downloads compare against it by reference.
     */
    private MoveCommentEvent event;

    public MoveCommentView(Context context) {
        super(context);
        initView();
    }

    public MoveCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MoveCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout editor runs without the injector, so bitmapDownloader and author stay null
        // there.
        if (!isInEditMode()) {
            InjectionHolder.INSTANCE.injector.inject(this);
        }

        // The children are attached to this view before binding, because ButterKnife looks up the
        // bound ids among them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_movecommentview_children, this, true);
        ButterKnife.bind(this);

        // The mask must exist before the first setProfileImage call, which applies it to the
        // placeholder.
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_photoviewerbutton);
        setProfileImage(BitmapFactory.decodeResource(getResources(), R.drawable.usericon_empty));
    }

    public void setEvent(MoveCommentEvent event) {
        this.event = event;
        // Compares the event author's username with the injected author's username; the event
        // author's username must be non-null.
        if (event.author.getUsername().equals(author.getUsername())) {
            profileNameTextView.setText(R.string.shoutbox_you);
        } else {
            profileNameTextView.setText(event.author.getUsername());
        }

        setProfileImage(event.author.getImageUrl());
        setCommentedTime(event.dateCommented);
        setMessage(event.message);
    }

    private void setProfileImage(Bitmap bitmap) {
        Bitmap maskedBitmap = BitmapUtils.createMaskedBitmap(bitmap, maskBitmap);
        profileImageView.setImageBitmap(maskedBitmap);
    }

    /**
     * An empty or null URL starts no download and leaves the current image in place. Otherwise the
     * image is replaced asynchronously when the download finishes, unless the view has been given
     * another event meanwhile.
     */
    private void setProfileImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The comparison is by reference, so setting the same event object again keeps a
            // pending download valid.
            final MoveCommentEvent requestedEvent = event;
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

    private void setCommentedTime(DateTime dateTime) {
        timeTextView.setTime(dateTime);
    }

    private void setMessage(String message) {
        messageTextView.setText(message);
    }

    /**
     * The layout's root must be a MoveCommentView for the cast to succeed. The view gets the
     * parent's layout params but is not attached, so the caller must add it.
     */
    public static MoveCommentView inflate(ViewGroup parent) {
        return (MoveCommentView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movecommentview, parent, false);
    }
}
