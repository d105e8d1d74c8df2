/*
 * Move details screen. On a fresh start it adds a MoveDetailsFragment, built from the localId and
 * addPhotos intent extras, under the tag NewMoveDetails. When that fragment reports an updated
 * move header, it is hidden through its visibility hint and an AddPhotoFragment is pushed onto the
 * back stack. Selecting photos starts MoveService. Discarding them makes the details fragment
 * visible again and reloads its media. Back first collapses an expanded map in the details
 * fragment.
 */
package com.selrozo.movescount.mainview.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selrozo.movescount.activity.ToolbarActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.mainview.fragment.AddPhotoFragment;
import com.selrozo.movescount.mainview.fragment.MoveDetailsFragment;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.service.MoveService;

public class MoveDetailsActivity extends ToolbarActivity implements
        AddPhotoFragment.AddPhotosListener, MoveDetailsFragment.MoveDetailsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // getExtras() returns null for an intent without extras, so callers must always send
            // extras. addPhotos defaults to false when it is absent.
            MoveDetailsFragment fragment = MoveDetailsFragment.newInstance(
                    getIntent().getExtras().getString("localId"),
                    getIntent().getExtras().getBoolean("addPhotos", false)
            );
            // NewMoveDetails is the tag that every later lookup in this class searches for.
            getFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "NewMoveDetails").commit();
        }


    }

    @Override
    public void onMoveHeaderUpdated(MoveHeader moveHeader, int totalAllowedPhotos) {
        // Hide moveDetailsFragment. Show AddPhotoFragment
        MoveDetailsFragment moveDetailsFragment = (MoveDetailsFragment)getFragmentManager().findFragmentByTag("NewMoveDetails");
        if(moveDetailsFragment != null)
            moveDetailsFragment.setUserVisibleHint(false);

        AddPhotoFragment addPhotoFragment = AddPhotoFragment.newInstance(moveHeader, totalAllowedPhotos);
        // The photo fragment is added on top rather than replacing, so the hidden details fragment
        // keeps its state. Back pops the photo fragment off the stack.
        getFragmentManager().beginTransaction().add(R.id.content_frame, addPhotoFragment).addToBackStack(null).commit();
    }

    @Override
    public void onPhotosSelected() {
        // MoveService is started with no extras. This activity passes it nothing about the
        // selected photos.
        startService(new Intent(this.getApplicationContext(), MoveService.class));
    }

    @Override
    public void onPhotosDiscarded() {
        // If the details fragment is not found, nothing is restored or reloaded.
        MoveDetailsFragment moveDetailsFragment = (MoveDetailsFragment)getFragmentManager().findFragmentByTag("NewMoveDetails");
        if(moveDetailsFragment != null)
        {
            moveDetailsFragment.setUserVisibleHint(true);
            moveDetailsFragment.loadMediaResources();
        }

    }

    @Override
    public void onBackPressed() {
        MoveDetailsFragment fragment = (MoveDetailsFragment)getFragmentManager().findFragmentByTag("NewMoveDetails");
        // While mapExpanded is set, back collapses the full-screen map instead of leaving the
        // activity.
        if( fragment != null &&
            fragment.mapExpanded) {

            fragment.toggleFullScreenMap();
        } else {
            super.onBackPressed();
        }
    }
}
