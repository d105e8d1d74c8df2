/*
 * Lets the user edit a move's description and hands the trimmed text back to the caller. onCreate
 * reads the activity id and the current description from the launching intent, fills the editor,
 * and colours the action bar from the activity id. The OK button returns RESULT_OK with the text
 * under "moveDescription". Up navigation returns RESULT_CANCELED with no data. onResume puts focus
 * in the editor and keeps the soft keyboard visible.
 */
package com.selrozo.movescount.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.util.ActivityHelper;

public class MoveDescriptionEditorActivity extends BaseActivity {
    private String activityId;
    private EditText descriptionEditor;
    /**
     * Package-visible and never assigned in this class. onCreate reads it for the action bar
     * colour, so it must be set before onCreate runs. The same holds for resources, which supplies
     * the title.
     */
    ActivityHelper activityHelper;
    Resources resources;

    private String description;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_description_editor);

        Bundle extras = getIntent().getExtras();
        String description = null;
        if (extras != null) {
            // The id is read as a long and kept as its decimal string, the form passed to
            // getActivityColor. Without extras it stays null.
            activityId = String.valueOf(extras.getLong("activityId"));
            description = extras.getString("moveDescription");
        }

        descriptionEditor = (EditText) findViewById(R.id.text_about_move);
        if (description != null) {
            descriptionEditor.setText(description);
            // The local variable shadows the field. The field gets a value here only when the
            // intent carried a description, and otherwise only when OK is pressed.
            this.description = description;
        }

        final Button okButton = (Button) findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leading and trailing whitespace is trimmed. For example, "  run  " comes back as
                // "run", and an input of only spaces comes back as the empty string.
                MoveDescriptionEditorActivity.this.description = descriptionEditor
                        .getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("moveDescription",
                        MoveDescriptionEditorActivity.this.description);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        setTitleText(resources.getString(R.string.description));
        getDelegate().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.activityHelper.getActivityColor(this.activityId)));
        showProgress();
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected final void inject(AppComponent2 appComponent2) {
        appComponent2.inject(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // up navigation in the action bar
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Always show the soft keyboard for the description editor when resumed
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(descriptionEditor, InputMethodManager.SHOW_IMPLICIT);
        descriptionEditor.setFocusable(true);
        // The keyboard is forced to stay visible only when the editor actually took focus.
        boolean wantFocus = descriptionEditor.requestFocus();
        if (wantFocus) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
