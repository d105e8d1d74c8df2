/*
 * Holds the toolbar views and the watch-related collaborators of an activity's toolbar. A view
 * binding fills the three views and routes taps on the profile image to onEditProfileClicked,
 * which opens EditProfileActivity. ToolbarStateListener writes connectionState and watchState into
 * the public fields and asks the activity to rebuild its options menu. Menu code can therefore
 * read the latest watch state from this object.
 */
package com.selrozo.movescount.controller;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.mainview.activity.EditProfileActivity;
import com.selrozo.movescount.model.ProfileImageResource;
import com.selrozo.movescount.storage.StorageContext;

public class ToolbarController {

    /**
     * Nothing in this class assigns or unsubscribes it; the owner manages it.
     */
    public rx.Subscription subscription;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.expandedImage)
    public ImageView toolbarBgImage;

    @BindView(R.id.profile_image)
    public ImageView profileImageView;

    public final Activity activity;

    public WatchStateStore connectionStateProvider;

    /**
     * Latest state change, written by ToolbarStateListener; it stays null until the first change
     * arrives, and the same holds for watchState below.
     */
    public WatchStateStore.StateChange connectionState;

    public WatchState watchState;

    public final ProfileImageResource profileImageResource;

    public final StorageContext storageContext;

    public final WatchList watchManager;

    public final BluetoothPairingManager pairingManager;

    public ToolbarController(Activity activity,
                             WatchStateStore connectionStateProvider,
                             ProfileImageResource profileImageResource,
                             StorageContext storageContext,
                             WatchList watchManager,
                             BluetoothPairingManager pairingManager) {
        this.activity = activity;
        this.profileImageResource = profileImageResource;
        this.storageContext = storageContext;
        this.watchManager = watchManager;
        this.pairingManager = pairingManager;
        this.connectionStateProvider = connectionStateProvider;
    }

    @OnClick(R.id.profile_image)
    void onEditProfileClicked() {
        // Opens the profile editor from the activity held here.
        activity.startActivity(new Intent(activity, EditProfileActivity.class));
    }
}
