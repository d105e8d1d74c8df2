/*
 * Edits the tags of a move and returns them to the caller as one joined string. The shared tags
 * list is filled from the intent. After each refresh it also carries the "add a tag" label as an
 * extra entry. Every change goes through refreshTags, which rebuilds the table's adapter over that
 * list. Tapping the label opens an empty input dialog, and tapping a tag opens the same dialog
 * prefilled for editing. A tag is committed by OK or, when a tweak allows it, by typing a space.
 * Back and up navigation both strip the label and return RESULT_OK with the joined tags.
 */
package com.selrozo.movescount.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.selrozo.movescount.adapter.MoveTagsAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.suuntoconnectivity.codec.WatchSupport;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.tweak.Tweak;
import com.selrozo.movescount.util.tweak.Tweaker;
import com.selrozo.movescount.view.MoveTagsTableLayout;

import java.util.ArrayList;
import java.util.List;

public class MoveTagsEditorActivity extends BaseActivity {
    private String activityId;
    private MoveTagsTableLayout tagsTable;
    /**
     * tagDialog is the dialog most recently built for tag input. tagInput is its text field,
     * through which the input filter is attached right after creation. Only the Cancel button
     * clears them.
     */
    AlertDialog tagDialog;
    EditText tagInput;
    /**
     * The tag being edited, in lower case, or the empty string while adding. Each commit removes
     * this tag before adding the entered one.
     */
    String currentTag;
    /**
     * Holds the lower-case tags plus the add-a-tag label. Every adapter is built over this same
     * list object.
     */
    List<String> tags = new ArrayList<>();
    /**
     * Text of the extra entry that the table shows as the add button. It is in tags only while
     * editing and is removed before the result is returned.
     */
    private String addTagLabel = null;
    /**
     * Package-visible and never assigned in this class. onCreate and the dialogs read it, so it
     * must be set before onCreate runs. The same holds for resources and tweaker.
     */
    ActivityHelper activityHelper;
    CoordinatorLayout coordinatorLayout;
    Resources resources;
    /**
     * Read on every commit. It decides which success indicators show and how the space key behaves
     * in the input field.
     */
    Tweaker tweaker;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved before refreshTags runs, because refreshTags appends this label to tags.
        addTagLabel = getString(R.string.add_a_tag);
        setContentView(R.layout.activity_move_tags_editor);
        // The root layout is kept as the anchor for the success Snackbar.
        this.coordinatorLayout = (CoordinatorLayout) this.findViewById(R.id.activity_move_tags_editor);

        Bundle extras = getIntent().getExtras();

        // Read the current tags of the move
        if (extras != null) {
            // The activity id arrives as an int and is stored as its decimal string for
            // getActivityColor. Without extras, tags stays the empty list and activityId stays
            // null.
            activityId = String.valueOf(extras.getInt("activityId"));
            tags = WatchSupport.splitList(extras.getString("moveTags"));
        }

        tagsTable = (MoveTagsTableLayout) findViewById(R.id.tableview_tags);
        // Must come after findViewById, because refreshTags sets the adapter on tagsTable.
        refreshTags();

        setTitleText(resources.getString(R.string.tags));
        getDelegate().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.activityHelper.getActivityColor(this.activityId)));

        showProgress();
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Removes the tag and rebuilds the table only when the tag is present. An absent tag changes
     * nothing and triggers no refresh, and that includes the empty string used while adding.
     */
    public final void removeTag(String tag) {
        if (tags.contains(tag)) {
            tags.remove(tag);
            refreshTags();
        }
    }

    @Override
    protected final void inject(AppComponent2 appComponent2) {
        appComponent2.inject(this);
    }

    /**
     * Appends the label if it is missing, then builds a fresh adapter with its listeners over the
     * same tags list. Each call therefore replaces the table's adapter. Tags added later with
     * tags.add land after the entries already present, including the label.
     */
    final void refreshTags() {
        if (!tags.contains(addTagLabel)) {
            tags.add(addTagLabel);
        }
        MoveTagsAdapter moveTagsAdapter = new MoveTagsAdapter(this, tags);
        // The adapter receives the activity id and helper through fields, because its constructor
        // takes only the context and the list.
        moveTagsAdapter.activityHelper = activityHelper;
        moveTagsAdapter.activityId = activityId;
        // Add click opens the input dialog with currentTag set to the empty string. Committing
        // then removes nothing and can only add.
        moveTagsAdapter.addListener = new MoveTagsAdapter.AddTagListener() {
            @Override
            public void onAddClick() {
                currentTag = "";
                AlertDialog.Builder builder = new AlertDialog.Builder(MoveTagsEditorActivity.this);
                builder.setTitle(getString(R.string.tags));
                final EditText editText = new EditText(MoveTagsEditorActivity.this);
                tagInput = editText;
                // The field shows capitals while typing, but the text is lowercased when read
                // back. The list therefore keeps lower case, and the UI shows upper case.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                editText.setSingleLine();
                // currentTag was just set to the empty string, so this only sets empty text and
                // puts the cursor at position 0.
                if (currentTag != null) {
                    editText.setText(currentTag.toUpperCase());
                    editText.setSelection(editText.getText().length());
                }
                builder.setView(editText);
                builder.setPositiveButton(resources.getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Commit on OK. When safeEquals reports the lowercased input equal to
                        // currentTag, nothing changes. Otherwise the old tag is removed first. The
                        // new tag is then added only if it is non-empty and not yet listed, and
                        // the indicators show only in that path. For example, editing "run" to
                        // "Bike" while "bike" is already listed removes "run" and adds nothing.
                        String tag = editText.getText().toString().toLowerCase();
                        if (!If.safeEquals(currentTag, tag)) {
                            removeTag(currentTag);

                            if (!tags.contains(tag)) {
                                if (!tag.isEmpty() && !tags.contains(tag)) {
                                    tags.add(tag);
                                }
                                refreshTags();

                                String tagUpperCase = tag.toUpperCase();
                                // A cleared field reaches this point after the old tag was
                                // deleted, so no indicator is shown for it. For example, emptying
                                // "run" and pressing OK only removes "run".
                                if (!If.isEmpty(tagUpperCase)) {

                                    // indicate action success with SnackBar
                                    if (tweaker.isEnabled(Tweak.SnackBarTagToast)) {
                                        SpannableStringBuilder indicatorText =
                                                new SpannableStringBuilder();
                                        // the leading space is shown as the watch icon
                                        indicatorText.append(" ");
                                        // The span covers [length - 1, length). Right after the
                                        // first append that is [0, 1), the single leading space.
                                        indicatorText.setSpan(new ImageSpan(
                                                        MoveTagsEditorActivity.this, R.drawable.statuswatchconnected
                                                ),
                                                indicatorText.length() - 1,
                                                indicatorText.length(), 0);
                                        // A second space separates the icon from the text, giving
                                        // icon, space, tag.
                                        indicatorText.append(" ");
                                        indicatorText.append(tagUpperCase);
                                        Snackbar
                                                .make(coordinatorLayout, indicatorText, Snackbar.LENGTH_LONG)
                                                .show();
                                    }
                                    if (tweaker.isEnabled(Tweak.NormalTagToast)) {
                                        // indicate action success with toast
                                        SpannableStringBuilder indicatorText =
                                                new SpannableStringBuilder();
                                        // the leading space is shown as the watch icon
                                        indicatorText.append(" ");
                                        indicatorText.setSpan(new ImageSpan(
                                                        MoveTagsEditorActivity.this, R.drawable.statuswatchconnected
                                                ),
                                                indicatorText.length() - 1,
                                                indicatorText.length(), 0);
                                        indicatorText.append(" ");
                                        indicatorText.append(tagUpperCase);
                                        Toast toast = Toast.makeText(MoveTagsEditorActivity.this,
                                                indicatorText,
                                                Toast.LENGTH_LONG);
                                        // Centres the toast on screen instead of using the default
                                        // position.
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                }
                            }
                        }
                    }
                });
                builder.setNegativeButton(resources.getString(R.string.alert_button_cancel_text), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the shared references so they stop pointing at this dialog. The
                        // OK path leaves them set.
                        dialog.cancel();
                        tagInput = null;
                        tagDialog = null;
                    }
                });

                final AlertDialog dialog = builder.create();
                // Set after create, this title replaces the builder's title in both the add and
                // the edit dialogs.
                dialog.setTitle(R.string.add_a_tag);
                // The filter sees each insertion before it is applied. When SpacebarAddsNewTag is
                // on and the inserted text contains a space character, the text already in the
                // field is committed and the insertion is dropped. Otherwise the insertion is kept
                // as typed.
                tagInput.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                               int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (Character.isSpaceChar(source.charAt(i)) && (tweaker.isEnabled(
                                    Tweak.SpacebarAddsNewTag))) {
                                // This reads the field before the space is inserted. Typing "run"
                                // and then a space therefore commits "run".
                                String tag = editText.getText().toString().toLowerCase();

                                // Either close the dialog or clear the field for the next tag.
                                // Clearing also resets currentTag to the empty string, so in that
                                // mode the check below compares against the empty string and
                                // removes no earlier tag.
                                if (tweaker.isEnabled(Tweak.SpacebarClosesTagInput)) {
                                    dialog.cancel();
                                } else {
                                    editText.setText("");
                                    currentTag = "";
                                }

                                // Same commit rules as the OK button. It skips when equal, removes
                                // the old tag, adds the new one if it is non-empty and absent, and
                                // then shows the enabled indicators.
                                if (!If.safeEquals(currentTag, tag)) {
                                    removeTag(currentTag);

                                    if (!tags.contains(tag)) {
                                        if (!tag.isEmpty() && !tags.contains(tag)) {
                                            tags.add(tag);
                                        }
                                        refreshTags();

                                        String tagUpperCase = tag.toUpperCase();
                                        if (!If.isEmpty(tagUpperCase)) {

                                            // indicate action success with SnackBar

                                            if (tweaker.isEnabled(Tweak.SnackBarTagToast)) {
                                                SpannableStringBuilder indicatorText =
                                                        new SpannableStringBuilder();
                                                // the leading space is shown as the watch icon
                                                indicatorText.append(" ");
                                                indicatorText.setSpan(new ImageSpan(
                                                                MoveTagsEditorActivity.this, R.drawable.statuswatchconnected
                                                        ),
                                                        indicatorText.length() - 1,
                                                        indicatorText.length(), 0);
                                                indicatorText.append(" ");
                                                indicatorText.append(tagUpperCase);
                                                Snackbar
                                                        .make(coordinatorLayout, indicatorText,
                                                                Snackbar.LENGTH_LONG).show();
                                            }
                                            if (tweaker.isEnabled(Tweak.NormalTagToast)) {
                                                // indicate action success with toast
                                                SpannableStringBuilder indicatorText =
                                                        new SpannableStringBuilder();
                                                // the leading space is shown as the watch icon
                                                indicatorText.append(" ");
                                                indicatorText.setSpan(new ImageSpan(
                                                                MoveTagsEditorActivity.this, R.drawable.statuswatchconnected
                                                        ),
                                                        indicatorText.length() - 1,
                                                        indicatorText.length(), 0);
                                                indicatorText.append(" ");
                                                indicatorText.append(tagUpperCase);
                                                Toast toast = Toast.makeText(MoveTagsEditorActivity.this,
                                                        indicatorText,
                                                        Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }
                                        }
                                    }
                                }
                                // Returning the empty string drops the whole inserted text, not
                                // only the space. The loop stops at the first space found.
                                return "";
                            }
                        }
                        // Null tells the framework to accept the inserted text unchanged.
                        return null;
                    }
                }});
                tagDialog = dialog;
                // getWindow can return null, so the keyboard mode is set only when a window
                // exists. Showing the keyboard with the dialog lets typing start without tapping
                // the field.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                dialog.show();
            }
        };
        // Tag click opens the same dialog, prefilled with the tapped tag in upper case and the
        // cursor at its end. Committing replaces that tag with the entered one.
        moveTagsAdapter.clickListener = new MoveTagsAdapter.TagClickListener() {
            @Override
            public void onTagClick(String tag) {
                currentTag = tag;

                AlertDialog.Builder builder = new AlertDialog.Builder(MoveTagsEditorActivity.this);
                builder.setTitle(getString(R.string.tags));
                final EditText editText = new EditText(MoveTagsEditorActivity.this);
                tagInput = editText;
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                editText.setSingleLine();
                if (currentTag != null) {
                    editText.setText(currentTag.toUpperCase());
                    editText.setSelection(editText.getText().length());
                }
                builder.setView(editText);

                builder.setPositiveButton(resources.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String tag = editText.getText().toString().toLowerCase();
                        // Unchanged text leaves the list alone. Any other text removes the tapped
                        // tag before trying to add the new one.
                        if (!If.safeEquals(currentTag, tag)) {
                            removeTag(currentTag);

                            if (!tags.contains(tag)) {
                                if (!tag.isEmpty() && !tags.contains(tag)) {
                                    tags.add(tag);
                                }
                                refreshTags();

                                String tagUpperCase = tag.toUpperCase();
                                if (!If.isEmpty(tagUpperCase)) {

                                    // indicate action success with SnackBar
                                    if (tweaker.isEnabled(Tweak.SnackBarTagToast)) {
                                        SpannableStringBuilder indicatorText =
                                                new SpannableStringBuilder();
                                        // the leading space is shown as the watch icon
                                        indicatorText.append(" ");
                                        indicatorText.setSpan(new ImageSpan(
                                                        MoveTagsEditorActivity.this, R.drawable.statuswatchconnected
                                                ),
                                                indicatorText.length() - 1,
                                                indicatorText.length(), 0);
                                        indicatorText.append(" ");
                                        indicatorText.append(tagUpperCase);
                                        Snackbar
                                                .make(coordinatorLayout, indicatorText, Snackbar.LENGTH_LONG)
                                                .show();
                                    }
                                    if (tweaker.isEnabled(Tweak.NormalTagToast)) {
                                        // indicate action success with toast
                                        SpannableStringBuilder indicatorText =
                                                new SpannableStringBuilder();
                                        // the leading space is shown as the watch icon
                                        indicatorText.append(" ");
                                        indicatorText.setSpan(new ImageSpan(
                                                        MoveTagsEditorActivity.this, R.drawable.statuswatchconnected
                                                ),
                                                indicatorText.length() - 1,
                                                indicatorText.length(), 0);
                                        indicatorText.append(" ");
                                        indicatorText.append(tagUpperCase);
                                        Toast toast = Toast.makeText(MoveTagsEditorActivity.this,
                                                indicatorText,
                                                Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                }
                            }
                        }
                    }
                });
                builder.setNegativeButton(resources.getString(R.string.alert_button_cancel_text), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        tagInput = null;
                        tagDialog = null;
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.setTitle(R.string.add_a_tag);
                tagInput.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                               int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (Character.isSpaceChar(source.charAt(i)) && (tweaker.isEnabled(
                                    Tweak.SpacebarAddsNewTag))) {
                                // With SpacebarClosesTagInput off, the field is cleared and
                                // currentTag is reset, so the tapped tag stays listed and the
                                // typed text is added beside it. With it on, currentTag still
                                // holds the tapped tag, and that tag is replaced.
                                String tag = editText.getText().toString().toLowerCase();

                                if (tweaker.isEnabled(Tweak.SpacebarClosesTagInput)) {
                                    dialog.cancel();
                                } else {
                                    editText.setText("");
                                    currentTag = "";
                                }

                                if (!If.safeEquals(currentTag, tag)) {
                                    removeTag(currentTag);

                                    if (!tags.contains(tag)) {
                                        if (!tag.isEmpty() && !tags.contains(tag)) {
                                            tags.add(tag);
                                        }
                                        refreshTags();

                                        String tagUpperCase = tag.toUpperCase();
                                        if (!If.isEmpty(tagUpperCase)) {

                                            // indicate action success with SnackBar

                                            if (tweaker.isEnabled(Tweak.SnackBarTagToast)) {
                                                SpannableStringBuilder indicatorText =
                                                        new SpannableStringBuilder();
                                                // the leading space is shown as the watch icon
                                                indicatorText.append(" ");
                                                indicatorText.setSpan(new ImageSpan(
                                                                MoveTagsEditorActivity.this, R.drawable.statuswatchconnected
                                                        ),
                                                        indicatorText.length() - 1,
                                                        indicatorText.length(), 0);
                                                indicatorText.append(" ");
                                                indicatorText.append(tagUpperCase);
                                                Snackbar
                                                        .make(coordinatorLayout, indicatorText,
                                                                Snackbar.LENGTH_LONG).show();
                                            }
                                            if (tweaker.isEnabled(Tweak.NormalTagToast)) {
                                                // indicate action success with toast
                                                SpannableStringBuilder indicatorText =
                                                        new SpannableStringBuilder();
                                                // the leading space is shown as the watch icon
                                                indicatorText.append(" ");
                                                indicatorText.setSpan(new ImageSpan(
                                                                MoveTagsEditorActivity.this, R.drawable.statuswatchconnected
                                                        ),
                                                        indicatorText.length() - 1,
                                                        indicatorText.length(), 0);
                                                indicatorText.append(" ");
                                                indicatorText.append(tagUpperCase);
                                                Toast toast = Toast.makeText(MoveTagsEditorActivity.this,
                                                        indicatorText,
                                                        Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }
                                        }
                                    }
                                }
                                return "";
                            }
                        }
                        return null;
                    }
                }});
                tagDialog = dialog;
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                dialog.show();
            }
        };

        // Setting the new adapter is what makes the rebuilt list appear. The previous adapter is
        // dropped.
        tagsTable.setAdapter(moveTagsAdapter);
    }

    /**
     * Removes the label before joining, so only real tags reach the caller. It sets the result but
     * does not finish the activity.
     */
    private void returnTagsResult() {
        Intent intent = new Intent();
        // List.remove(Object) removes only the first occurrence of the label.
        tags.remove(addTagLabel);
        intent.putExtra("moveTags", WatchSupport.joinList(tags));
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // Back returns the edited tags as a result instead of cancelling, so edits are kept on
        // both back and up navigation.
        returnTagsResult();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // up navigation in the action bar
                returnTagsResult();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
