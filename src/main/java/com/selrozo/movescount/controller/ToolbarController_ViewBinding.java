/*
 * Binds a ToolbarController to a view tree. The constructor looks up the toolbar, the expanded
 * background image and the profile image, and makes taps on the profile image call
 * onEditProfileClicked. unbind clears those fields and the listener and may run only once.
 */
package com.selrozo.movescount.controller;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.selrozo.movescount.android.R;

/**
 * Binds the views and the profile image click listener of a ToolbarController.
 */
public class ToolbarController_ViewBinding<T extends ToolbarController> implements Unbinder {

   protected T target;

   private View profileImageClickView;

   public ToolbarController_ViewBinding(final T target, View source) {
      this.target = target;
      target.toolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field \'toolbar\'", Toolbar.class);
      target.toolbarBgImage = butterknife.internal.Utils.findRequiredViewAsType(source, com.selrozo.movescount.android.R.id.expandedImage, "field \'toolbarBgImage\'", ImageView.class);
      View profile;
      // One lookup serves both the field and the click method; the description names both, so an
      // error for a missing view points to each use.
      profile = butterknife.internal.Utils.findRequiredView(source, com.selrozo.movescount.android.R.id.profile_image, "field \'profileImageView\' and method \'onEditProfileClicked\'");
      // castView fails if the profile_image view is not an ImageView.
      target.profileImageView = butterknife.internal.Utils.castView(profile, com.selrozo.movescount.android.R.id.profile_image, "field \'profileImageView\'", ImageView.class);
      this.profileImageClickView = profile;
      // Debouncing drops rapid repeat taps, so one tap starts one activity.
      profile.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onEditProfileClicked();
         }
      });
   }

   @Override
   public final void unbind() {
      T target = this.target;
      // A second unbind throws, because the first call set target to null.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         target.toolbar = null;
         target.toolbarBgImage = null;
         target.profileImageView = null;
         profileImageClickView.setOnClickListener(null);
         profileImageClickView = null;
         this.target = null;
      }
   }
}
