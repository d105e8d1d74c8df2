/*
 * Binding class for the activity row holder: the constructor finds the icon, title and check mark
 * views by id inside the row view and assigns them to the holder's fields. unbind clears those
 * fields and drops the holder, so a second unbind throws IllegalStateException.
 */
package com.selrozo.movescount.mainview.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.GlyphIcon;

public class SelectedActivitiesAdapter$ActivityViewHolder_ViewBinding<T extends SelectedActivitiesAdapter.ActivityViewHolder> implements
		Unbinder {
	protected T target;

	public SelectedActivitiesAdapter$ActivityViewHolder_ViewBinding(T target, View source) {
		this.target = target;

		target.icon = Utils.findRequiredViewAsType(source, R.id.item_icon_good, "field 'icon'", GlyphIcon.class);
		target.title = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'title'", TextView.class);
		target.checkMark = Utils.findRequiredViewAsType(source, R.id.item_checkmark, "field 'checkMark'", ImageView.class);
	}

	@Override
	public final void unbind() {
		T target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}

		target.icon = null;
		target.title = null;
		target.checkMark = null;

		// Clearing target is what makes any later unbind call fail the null check above.
		this.target = null;
	}
}
