/*
 * Handles a tap in the activity picker dialog. It looks up the tapped position in the id list
 * built by SportModeAddFragment, in the same order as the dialog rows. It stores that id in the
 * fragment, then updates the fragment's label and icon for it.
 */
package com.selrozo.movescount.fragment;

import android.content.DialogInterface;

import com.selrozo.movescount.util.ActivityHelper;

import java.util.List;

final class SportModeAddItemClickListener implements DialogInterface.OnClickListener {
  
  final SportModeAddFragment fragment;
  /**
   * A raw List holding the id strings, so each get result is cast to String.
   */
  final List items;

  SportModeAddItemClickListener(SportModeAddFragment fragment, List items) {    
    this.fragment = fragment;
    this.items = items;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is the row index, so items must have the same order and size as the dialog's names.
    this.fragment.selectedActivityId = (String) this.items.get(which);
    this.fragment.activityNameText.setText(this.fragment.activityHelper.getActivityNameById(fragment.selectedActivityId));
    this.fragment.activityIcon.setImageDrawable(this.fragment.activityHelper.getActivityIconDrawable(
        fragment.selectedActivityId, ActivityHelper.ActivityIconStyle.NORMAL));
  }
}
