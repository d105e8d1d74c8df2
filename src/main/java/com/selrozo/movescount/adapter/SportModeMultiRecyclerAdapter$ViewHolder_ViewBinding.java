/*
 * Butter Knife binding for the sport mode list's ViewHolder: on construction it finds the title,
 * delete and handle views by id and resolves the selected and default background colours through
 * the context's theme. unbind() clears the view references once and refuses a second call.
 */
package com.selrozo.movescount.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.SelrozoTextView;

public class SportModeMultiRecyclerAdapter$ViewHolder_ViewBinding<T extends SportModeMultiRecyclerAdapter.ViewHolder> implements Unbinder {
    protected T target;

    public SportModeMultiRecyclerAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing or has the wrong type, and the
        // message names the field.
        target.textView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field \'textView\'", SelrozoTextView.class);
        target.deleteButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.button_delete, "field \'deleteButton\'", ImageButton.class);
        target.handleIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.handle, "field \'handleIcon\'", ImageButton.class);
        Context context = source.getContext();
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        // Colours are resolved once at bind time, so a later theme change does not update them.
        target.selectedBackgroundColor = butterknife.internal.Utils.getColor(res, theme, R.color.selrozo_text_disabled);
        target.defaultBackgroundColor = butterknife.internal.Utils.getColor(res, theme, R.color.selrozo_background_highlight);
    }

    public final void unbind() {
        T target = this.target;
        // A second unbind() call throws instead of passing silently.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Only the view references are cleared; the colour ints stay in the holder.
            target.textView = null;
            target.deleteButton = null;
            target.handleIcon = null;
            this.target = null;
        }
    }
}
