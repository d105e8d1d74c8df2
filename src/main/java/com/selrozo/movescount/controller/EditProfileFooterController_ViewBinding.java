/*
 * Connects an EditProfileFooterController to a view tree. The constructor looks up the version
 * TextView and the send-logs view, routes clicks on the send-logs view to showSendLogsDialog, and
 * copies the app_name string into the controller. unbind removes the view and listener links and
 * may be called only once.
 */
package com.selrozo.movescount.controller;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.selrozo.movescount.android.R;

/**
 * Binds the views, the click listener and the string resource of an EditProfileFooterController.
 */
public class EditProfileFooterController_ViewBinding<T extends EditProfileFooterController> implements Unbinder {

   protected T target;

   private View sendLogsView;

   public EditProfileFooterController_ViewBinding(final T target, View source) {
      this.target = target;
      // findRequiredViewAsType fails if the id is absent from the source or the view is not a
      // TextView.
      target.versionTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.preferences_version, "field \'versionTextView\'", TextView.class);
      View send;
      send = butterknife.internal.Utils.findRequiredView(source, R.id.preferences_send_logs, "method \'showSendLogsDialog\'");
      this.sendLogsView = send;
      // DebouncingOnClickListener drops rapid repeat clicks, so one tap opens one dialog.
      send.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.showSendLogsDialog();
         }
      });
      // The string is read from the source view's resources once, at bind time.
      target.appNameString = source.getResources().getString(R.string.app_name);
   }

   @Override
   public final void unbind() {
      T target = this.target;
      if(target == null) {
         // A second unbind call throws, because the first call set target to null.
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         target.versionTextView = null;
         sendLogsView.setOnClickListener(null);
         sendLogsView = null;
         this.target = null;
      }
   }
}
