/*
 * Builds a drawer menu list whose rows come from a themed text array of keys. Each constructor
 * runs applyAttributes, which first injects the item factory. It then reads the rowLayout and
 * allCaps attributes, turns each key into a drawer item in array order, and hands the list to a
 * DrawerMenuAdapter. The shared items list is created anew on each call and is the same instance
 * the adapter receives.
 */
package com.selrozo.movescount.view.drawer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.selrozo.movescount.ViewStyleables;
import com.selrozo.movescount.activity.AmbitActivity;
import com.selrozo.movescount.activity.MapActivity;
import com.selrozo.movescount.activity.MoveActivity;
import com.selrozo.movescount.activity.TourActivity;
import com.selrozo.movescount.dagger.AppInjector;
import com.selrozo.movescount.view.drawer.items.ActivityDrawerItem;
import com.selrozo.movescount.view.drawer.items.DrawerItem;
import com.selrozo.movescount.view.drawer.items.SeparatorDrawerItem;
import com.selrozo.movescount.view.drawer.items.TitleDrawerItem;
import com.selrozo.movescount.view.drawer.items.ToggleDrawerItem;

import javax.inject.Inject;

public class DrawerMenuView extends ListView {

    /**
     * Holds the rows in the order their keys appear in the styleable array; it is replaced, not
     * appended to, whenever applyAttributes runs.
     */
    public DrawerItemList items;

    @Inject
    DrawerItemFactory factory;

    @TargetApi(21)
    public DrawerMenuView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        applyAttributes(context, attrs);
    }

    public DrawerMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyAttributes(context, attrs);
    }

    public DrawerMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs);
    }

    public DrawerMenuView(Context context) {
        super(context);

        applyAttributes(context, null);
    }

    private void applyAttributes(final Context context, final AttributeSet attrs) {
        // Injection has to come first because the item loop below reads factory.context and
        // factory.itemProvider.
        AppInjector.INSTANCE.component.inject(this);
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, ViewStyleables.DrawerStyleables.DrawerMenuView, 0, 0);
        int rowLayoutResId = -1;
        boolean allCaps = false;

        // These two values are read from the raw attribute set by name rather than from the typed
        // array. With null attrs, as from the one-argument constructor, the loop is skipped and
        // the defaults of -1 and false reach the adapter.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String attributeName = attrs.getAttributeName(i);
            if ("rowLayout".equals(attributeName)) {
                // If the attribute is present but not a resource reference, -1 is kept.
                rowLayoutResId = attrs.getAttributeResourceValue(i, -1);
            }

            if ("allCaps".equals(attributeName)) {
                allCaps = attrs.getAttributeBooleanValue(i, false);
            }
        }

        items = new DrawerItemList();

        // Each configured key selects the kind of drawer item to create
        for (CharSequence item : array.getTextArray(0)) {
            String key = item.toString();
            // A provided-item key delegates creation to the injected provider; any key that
            // matches none of the constants becomes a plain DrawerItem carrying that key.
            DrawerItem drawerItem = DrawerItemFactory.KEY_TITLE.equals(key)
                    ? new TitleDrawerItem(factory.context, key)
                    : DrawerItemFactory.KEY_MAP.equals(key) ? new ActivityDrawerItem(factory.context, key, MapActivity.class)
                    : DrawerItemFactory.KEY_MOVES.equals(key) ? new ActivityDrawerItem(factory.context, key, MoveActivity.class)
                    : DrawerItemFactory.KEY_AMBIT.equals(key) ? new ActivityDrawerItem(factory.context, key, AmbitActivity.class)
                    : DrawerItemFactory.KEY_SEPARATOR.equals(key) ? new SeparatorDrawerItem(factory.context, key)
                    : DrawerItemFactory.KEY_TOGGLE.equals(key) ? new ToggleDrawerItem(factory.context, key)
                    : DrawerItemFactory.KEY_TOURS.equals(key) ? new ActivityDrawerItem(factory.context, key, TourActivity.class)
                    : DrawerItemFactory.KEY_PROVIDED_ITEM.equals(key) ? factory.itemProvider.get()
                    : new DrawerItem(factory.context, key);
            items.add(drawerItem);
        }

        setAdapter(new DrawerMenuAdapter(items, rowLayoutResId, allCaps));
        // The typed array is recycled only after getTextArray has been read, since its values are
        // not used past this point.
        array.recycle();
    }
}
