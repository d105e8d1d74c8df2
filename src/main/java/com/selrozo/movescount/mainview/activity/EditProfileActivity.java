package com.selrozo.movescount.mainview.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.selrozo.movescount.activity.ToolbarActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.mainview.fragment.EditBodyMetricsFragment;
import com.selrozo.movescount.mainview.fragment.EditProfileFragment;
import com.selrozo.movescount.mainview.fragment.EditSelectedActivitiesFragment;
import com.selrozo.movescount.mainview.fragment.EditSelectedMapFragment;

/**
 * Profile settings: shows EditProfileFragment and opens its sub-screens (body metrics, activities,
 * map provider) on top of it. Back and home return from a sub-screen to the profile, and from
 * the profile to the screen that opened it.
 */
public class EditProfileActivity extends ToolbarActivity implements EditProfileFragment.SubSettingListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restoring, the fragment manager brings back the shown fragments and back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, new EditProfileFragment())
                    .commit();
        }
    }

    @Override
    public void openBodyMetrics() {
        showSubSetting(new EditBodyMetricsFragment());
    }

    @Override
    public void openActivities() {
        showSubSetting(new EditSelectedActivitiesFragment());
    }

    @Override
    public void openMaps() {
        showSubSetting(new EditSelectedMapFragment());
    }

    private void showSubSetting(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
