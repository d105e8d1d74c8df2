/*
 * Shows the shout list for one feed entry and posts new shouts typed into the message field.
 * onCreate reads the entry id from the launching intent, looks the entry up in the injected
 * FeedModel and finishes unless it is an ObjectEvent. It then sets the ShoutFeedLoader's listView,
 * feedContext and feedUrl, attaches the loader's adapter, starts loadUpdate and adds a paging
 * scroll listener. Pressing the keyboard's send action builds a Shout from the loader's
 * feedContext and the typed text. The shout is enqueued on the loader's service, after which the
 * field is cleared and the keyboard hidden.
 */
package com.selrozo.movescount.activityfeed;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.activityfeed.core.ShoutFeedLoader;
import com.selrozo.movescount.activityfeed.event.FeedEvent;
import com.selrozo.movescount.activityfeed.event.ObjectEvent;
import com.selrozo.movescount.activityfeed.model.FeedModel;
import com.selrozo.movescount.activityfeed.model.Shout;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ActivityModule;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.rest.MovescountService;

public class ShoutBoxActivity extends BaseActivity {

    ShoutFeedLoader controller;

    /**
     * This is where onCreate looks up the opened entry by its id.
     */
    FeedModel feedModel;

    MovescountService service;

    /**
     * Stays null when the intent has no extras or no id, and that makes onCreate finish.
     */
    private FeedEvent currentEvent;


    @BindView(R.id.shout_list)
    ListView shoutListView;

    @BindView(R.id.message)
    EditText messageEditText;

    @Override
    protected final void inject(AppComponent2 appComponent) {
        // Injects through the component that plus returns for a module built around this activity,
        // rather than through the app component directly.
        ActivityModule module = new ActivityModule(this);
        appComponent.plus(module).inject(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shout_box);
        ButterKnife.bind(this);

        setTitleResource(R.string.title_activity_shoutbox);

        // enable up button
        android.support.v7.app.ActionBar ab = getDelegate().getSupportActionBar();
        // The up button is enabled only when an action bar exists.
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);


        // find current event
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String id = extras.getString(EVENT_ID_EXTRA_KEY);
            // Without an id the lookup is skipped, so currentEvent stays null.
            currentEvent = (id != null) ? feedModel.get(id) : null;
        }

        // the shout box can only be shown for an ObjectEvent
        if (currentEvent == null || !(currentEvent instanceof ObjectEvent)) {
            // The return stops the rest of onCreate, including the cast to ObjectEvent below,
            // which would throw for any other event type.
            finish();
            return;
        }

        // implement listeners
        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView editText, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME send action is consumed; other actions return false and fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    ShoutFeedLoader loader = controller;
                    String message = messageEditText.getText().toString();
                    // controller.feedContext is assigned further down in onCreate; this guards a
                    // send that arrives without it.
                    if (loader.feedContext == null) {
                        throw new RuntimeException("ShoutBoxController::shout() called without proper initialization!");
                    }
                    // Example: typing "Nice run" and pressing send builds a shout with the event's
                    // object int id, its object type and the text "Nice run".
                    Shout shout = Shout.shout(loader.feedContext.getObjectIntId(), loader.feedContext.getObjectType(), message);
                    // Because the request is only enqueued, the field is cleared and the keyboard
                    // hidden at once, without waiting for the server's answer.
                    loader.service.postShout(shout).enqueue(new ShoutFeedLoader.ShoutPostCallback(loader, shout));

                    messageEditText.getText().clear();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    // hide keyboard
                    imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // connect list view with adapter and load data
        ObjectEvent objectEvent = (ObjectEvent) currentEvent;
        // The loader fields are set before loadUpdate, so the update runs against this list, this
        // event and the event's shout feed.
        controller.listView = shoutListView;
        controller.feedContext = objectEvent;
        shoutListView.setAdapter(controller.adapter);
        controller.feedUrl = objectEvent.getPath();
        controller.loadUpdate();
        // Added after the first loadUpdate, so paging runs against a loader whose feedUrl and
        // feedContext are already set.
        shoutListView.setOnScrollListener(new ShoutFeedLoader.PagingScrollListener(controller));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id is the up button enabled above, and it behaves like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }


    /**
     * ActivityFeedActivity puts the event id under this key when it opens the shout box.
     */
    protected static final String EVENT_ID_EXTRA_KEY = "EventId";

}
