package com.selrozo.movescount.model;

import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.ActivityHelper.ActivityIconStyle;
import com.selrozo.movescount.view.GlyphIcon;

import java.util.Arrays;

/**
 * Activity header item. Supplies the data needed to show a activity button
 * to the user.
 *
 */
public class ActivityHeader
{
    /**
     * A group's index here is its section id (for example "snow" gives 3), so reordering changes
     * section order. isAllowedGroup checks against the same list.
     */
    private static final String[] GROUPS = {
        "endurance",
        "indoor",
        "outdoor",
        "snow",
        "water",
        "racket",
        "team",
        "combat"
    };

    private final ActivityHelper mActivityHelper;
    private final String mTitle;
    private int mIcon;
    private String mRoundIcon;
    private boolean mIsSelected;
    private final String mActivityId;
    private final int mGroupId;

    public ActivityHeader(ActivityHelper activityHelper, String activityId, String title, String group, boolean isSelected)
    {
        mActivityHelper = activityHelper;
        mIcon = mActivityHelper.getActivityIconResourceId(activityId, isSelected ? ActivityIconStyle.NORMAL : ActivityIconStyle.FILL_SMALL);
        mTitle = title;
        mIsSelected = isSelected;
        mActivityId = activityId;
        // Must come after mActivityId and mIsSelected are assigned, because updateIcon reads both.
        updateIcon();

        int foundGroup = -1;
        for (int i = 0; i < GROUPS.length; i++)
        {
            if (GROUPS[i].equals(group))
            {
                foundGroup = i;
                break;
            }
        }
        // Unknown groups are placed after all known groups
        mGroupId = foundGroup >= 0 ? foundGroup : GROUPS.length; 
    }

    /**
     * Get the text displayed for the item
     * @return title
     */
    public String getTitle()
    {
        return mTitle;
    }

    /**
     * Get the id of the icon for the element
     * @return icon resource id
     */
    public int getIcon()
    {
        return mIcon;
    }

    public ActivityIcon getRoundIcon() {
        // Selected headers use the large size and unselected ones the small size.
        return new ActivityIcon(mRoundIcon, mIsSelected ? GlyphIcon.LARGE_SIZE : GlyphIcon.SMALL_SIZE);
    }

    /**
     * Gets the section identifier
     * @return group identifier
     */
    public int getGroupId()
    {
        return mGroupId;
    }

    public static boolean isAllowedGroup(String group)
    {
        return Arrays.asList(GROUPS).contains(group);
    }
    
    /**
     * Get the activityId for the element
     * @return activity id
     */
    public String getActivityId()
    {
        return mActivityId;
    }
    
    /**
     * Check whether the element is selected
     * @return true if selected
     */
    public boolean isSelected()
    {
        return mIsSelected;
    }
    
    /**
     * Set the selection of the element
     * @param isSelected new selection state
     */
    public void setSelected(boolean isSelected)
    {
        mIsSelected = isSelected;
        updateIcon();
    }

    private void updateIcon()
    {
        mIcon = mActivityHelper.getActivityIconResourceId(mActivityId, mIsSelected ? ActivityIconStyle.NORMAL : ActivityIconStyle.FILL_SMALL);
        ActivitiesSpecification specification = ActivitiesSpecification.getInstance();

        if (specification != null) {
            // Selected shows the filled icon and unselected the normal one. Without a
            // specification, mRoundIcon keeps its previous value, which is null right after
            // construction.
            mRoundIcon = mIsSelected ?
                    specification.getIconIdsByActivityId(mActivityId).getActivityIconIdFilled() :
                    specification.getIconIdsByActivityId(mActivityId).getActivityIconIdNormal() ;
        }
    }

    /**
     * Inner class, so each instance keeps a reference to its ActivityHeader.
     */
    public class ActivityIcon {

        private final String iconId;
        private final Float iconDimension;

        public ActivityIcon(String iconId, Float iconDimension) {
            this.iconId = iconId;
            this.iconDimension = iconDimension;
        }

        public String getIconId () {
            return iconId;
        }

        public Float getIconDimension () {
            return iconDimension;
        }

    }

}
