/*
 * Runs a two-step flow for adding a manual move inside one content frame. A selection fragment
 * reports a sport type name to onManualMoveSelected, which swaps in a details fragment for that
 * sport. The details fragment then reports a MoveHeader to onManualMoveCompleted, which opens the
 * move's details screen and closes this activity. The activity is the listener for both fragments.
 */
package com.selrozo.movescount.manualmove.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selrozo.movescount.activity.ToolbarActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.mainview.activity.MoveDetailsActivity;
import com.selrozo.movescount.manualmove.fragment.ManualMoveDetailsFragment;
import com.selrozo.movescount.manualmove.fragment.ManualMoveSelectionFragment;
import com.selrozo.movescount.model.MoveHeader;

public class ManualMoveActivity extends ToolbarActivity implements ManualMoveDetailsFragment.OnManualMoveCompletedListener,
        ManualMoveSelectionFragment.OnAddManualMoveSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds the first fragment only on a fresh start; after recreation the fragment manager
        // restores it, and adding again would put a second copy in the frame.
        if (savedInstanceState == null) {
            final ManualMoveSelectionFragment manualMoveSelectionFragment = new ManualMoveSelectionFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, manualMoveSelectionFragment)
                    .commit();
        }
    }

    @Override
    public final void onManualMoveSelected(final String sportTypeName) {
        final ManualMoveDetailsFragment fragment = ManualMoveDetailsFragment.newInstance(sportTypeName);

        // addToBackStack lets Back return to the sport selection instead of leaving the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .addToBackStack(ManualMoveActivity.class.getName())
                .commit();
    }

    @Override
    public final void onManualMoveCompleted(final MoveHeader moveHeader) {
        // With a null header nothing happens and the details fragment stays on screen.
        if (moveHeader != null) {
            final Intent intent = new Intent(this, MoveDetailsActivity.class);
            // The id is sent in string form under "localId", with "addPhotos" set to true, for
            // MoveDetailsActivity to read.
            intent.putExtra("localId", moveHeader.getId().toString());
            intent.putExtra("addPhotos", true);
            startActivity(intent);
            // finish() removes this activity, so Back from the details screen does not return to
            // the completed form.
            finish();
        }
    }

}
