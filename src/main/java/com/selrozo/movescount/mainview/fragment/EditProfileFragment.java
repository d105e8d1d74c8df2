/*
 * Shows the user profile for editing, with buttons that lead to sub-settings screens. onCreateView
 * takes dependencies from the host activity, binds the views and opens one profile editor that the
 * five setting listeners share. It also subscribes to profile changes so refreshProfile repaints
 * the fields on the main thread. The listeners only stage values in that editor; onPause applies
 * it and records the scroll offset, which the saved instance state carries across recreation. New
 * profile images come back through onActivityResult, are made square at 512 and stored through
 * profileImage, and onDestroyView unbinds the views and cancels the subscription.
 */
package com.selrozo.movescount.mainview.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.selrozo.movescount.activity.TourActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.EditProfileFooterController;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.mainview.presenter.LoginButtonListener;
import com.selrozo.movescount.mainview.presenter.MainViewPresenter;
import com.selrozo.movescount.model.ProfileImageResource;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.BitmapUtils;
import com.selrozo.movescount.util.SelectImageUtils;
import com.selrozo.movescount.util.tweak.Tweaker;
import com.selrozo.movescount.view.settings.CountrySetting;
import com.selrozo.movescount.view.settings.DateSetting;
import com.selrozo.movescount.view.settings.GenderSetting;
import com.selrozo.movescount.view.settings.LoginSettingsButton;
import com.selrozo.movescount.view.settings.LongStringSetting;
import com.selrozo.movescount.view.settings.ExpandableSettingsFragment;
import com.selrozo.movescount.view.settings.StringSetting;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.internal.operators.OperatorSubscribeOn;
import rx.internal.util.ScalarSynchronousObservable;

/**
 * Main settings screen fragment that displays the user profile and sub settings categories (for example activities).
 */
public class EditProfileFragment extends ExpandableSettingsFragment {

    /**
     * The host activity must implement this; onCreateView throws if it does not, and the three
     * sub-settings buttons forward their clicks here.
     */
    public interface SubSettingListener {
        void openBodyMetrics();
        void openActivities();
        void openMaps();
    }

    private Unbinder unbinder;
    /**
     * Subscription to profile changes. onDestroyView cancels it and sets it to null, so updates
     * stop reaching refreshProfile once the views are unbound.
     */
    private Subscription subscription;
    @BindView(R.id.scroll_view) ScrollView scrollView;

    @BindView(R.id.profile_image) ImageView profileImageView;
    @BindView(R.id.profile_name) TextView profileNameTextView;
    @BindView(R.id.country_setting) CountrySetting countrySetting;
    @BindView(R.id.bday_setting) DateSetting bdaySetting;
    @BindView(R.id.gender_setting) GenderSetting genderSetting;
    @BindView(R.id.description_setting) LongStringSetting descriptionSetting;
    @BindView(R.id.website_setting) StringSetting websiteSetting;

    @BindView(R.id.btn_log_in_out) LoginSettingsButton loginButton;
    @BindView(R.id.btn_tweaks) LinearLayout tweaksButton;
    @BindView(R.id.btn_debug_menu) LinearLayout debugMenuButton;
    @BindView(R.id.debug_features_header) View debugHeader;
    @BindView(R.id.footer) LinearLayout footer;

    /**
     * This field and the three below, together with profile, are filled by the activity
     * component's inject call in onCreateView.
     */
    ProfileImageResource profileImage;
    MainViewPresenter loginController;
    EditProfileFooterController footerController;
    Tweaker tweaker;
    /**
     * The same pattern writes DATEOFBIRTH in the birthday listener and parses it in
     * refreshProfile, so both sides must stay in step, e.g. "1990-03-01".
     */
    DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");

    UserProfile profile;
    /**
     * A single editor is shared by all setting listeners for the life of the view. It is created
     * in onCreateView and applied in onPause.
     */
    UserProfile.ProfileEditor editor;

    /**
     * Path of the temporary photo the camera writes. It is kept in the instance state so a camera
     * result that arrives after the fragment is recreated can still find the file.
     */
    private String cameraImagePath;
    /**
     * Scroll offset taken in onPause and restored in onResume; it is also carried in the saved
     * bundle under scrollYPos.
     */
    private int scrollY;

    private SubSettingListener subSettingListener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // This is restored in onCreate, so a camera result delivered to the recreated fragment
            // reads the right path.
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }
    }

    @Override public View onCreateView(final LayoutInflater inflater,
                                       final ViewGroup container,
                                       final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        final FragmentActivity activity = getActivity();
        // Injection must run before profile, footerController, loginController and tweaker are
        // used below; without it they stay null.
        if (activity instanceof ComponentSource) {
            ((ComponentSource) activity).get().inject(this);
        } else {
            throw new IllegalArgumentException("Holding activity does not implement ActivityComponentHolder");
        }
        if (activity instanceof SubSettingListener) {
            subSettingListener = (SubSettingListener) activity;
        } else {
            throw new IllegalArgumentException("Holding activity does not implement SubSettingListener");
        }
        unbinder = ButterKnife.bind(this, view);

        // Needs the injected profile. Each new view gets a fresh editor, so changes from an
        // earlier view that was already applied are not mixed in.
        editor = profile.edit();

        // Configure footer
        if (footerController.unbinder != null) {
            // The footer controller may still hold bindings to the footer of an earlier view.
            // Those are released before it is bound to this view's footer.
            footerController.unbinder.unbind();
            footerController.unbinder = null;
        }
        footerController.context = footer.getContext();
        footerController.unbinder = ButterKnife.bind(footerController, footer);
        footerController.versionTextView.setText(footerController.getVersionedAppName());

        // Points the presenter at this view's login button; onResume reads the button back through
        // the presenter to show the logged-in state.
        loginController.loginButton = loginButton;
        loginController.loginButton.setOnClickListener(new LoginButtonListener(loginController));

        // Refresh the profile views on the main thread whenever the profile is updated
        rx.subjects.BehaviorSubject profileUpdates = profile.changes;
        Scheduler mainThread = AndroidSchedulers.mainThread();
        // If the subject is a scalar observable, the scalar shortcut is used; otherwise it is
        // wrapped with a subscribeOn operator. Either way the subscription work is scheduled on
        // the Android main thread.
        subscription = ((Object) profileUpdates instanceof ScalarSynchronousObservable
                ? ((ScalarSynchronousObservable) (Object) profileUpdates).scalarScheduleOn(mainThread)
                : Observable.create(new OperatorSubscribeOn(profileUpdates, mainThread)))
                .subscribe(new Action1() {
                    // The emitted value is ignored; every emission simply rereads all fields from
                    // profile.
                    @Override public void call(Object o) {
                        refreshProfile();
                    }
                });

        // Setting listeners
        countrySetting.setOnValueChangedListener(new CountrySettingListener(this));
        // Each listener holds this fragment and writes into its editor field, so the editor must
        // exist before any setting can report a change.
        bdaySetting.setOnValueChangedListener(new BdaySettingListener(this));
        genderSetting.setOnValueChangedListener(new GenderSettingListener(this));
        descriptionSetting  .setOnValueChangedListener(new DescriptionSettingListener(this));
        websiteSetting.setOnValueChangedListener(new WebsiteSettingListener(this));
        
        // Hands the description field to the expandable-settings base class.
        registerExpandable(descriptionSetting);

        if (savedInstanceState != null) {
            // The restored offset replaces the default of 0, and onResume applies it after
            // refreshProfile has filled the fields.
            scrollY = savedInstanceState.getInt("scrollYPos");
        }

        return view;
    }

    @Override public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        activity.setTitle(R.string.edit_profile_fragment_activity_title_text);

        // The debug menu button is always hidden here, so the debug header ends up visible only
        // when the tweaks button is.
        tweaksButton.setVisibility(tweaker.tweaksAvailable() ? View.VISIBLE : View.GONE);
        debugMenuButton.setVisibility(View.GONE);
        debugHeader.setVisibility(tweaksButton.getVisibility() == View.VISIBLE
                || debugMenuButton.getVisibility() == View.VISIBLE
                 ? View.VISIBLE : View.GONE);

        // The fields are refilled before scrolling, so the stored offset applies to the filled-in
        // content.
        refreshProfile();
        scrollView.setScrollY(scrollY);

        loginController.loginButton.setLoggedIn(loginController.controller.loggedIn);
    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraImagePath", cameraImagePath);
        outState.putInt("scrollYPos", scrollY);
    }

    @Override public void onPause() {
        super.onPause();
        // Commits every change the setting listeners staged since the editor was created.
        editor.apply();

        // The offset is read here while the scroll view is still bound; onSaveInstanceState writes
        // it from this field.
        scrollY = scrollView.getScrollY();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current profile image untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2:
                try {
                    // Camera result: the photo is read from the path recorded through
                    // onProfileImageClicked, not from the intent, and the temporary file is then
                    // deleted. Any exception is only printed.
                    applyProfileImage(BitmapUtils.decodeWithExif(cameraImagePath));
                    // delete temporary image
                    new File(cameraImagePath).delete();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Gallery result: the intent's URI is resolved to a file path before it is
                // decoded.
                applyProfileImage(BitmapUtils.decodeWithExif(SelectImageUtils.getPath(data.getData(), getActivity())));
                break;
        }
    }

    @OnClick(R.id.profile_image)
    void onProfileImageClicked() {
        // Let the user pick a new profile image
        SelectImageUtils.selectImage(getActivity(), this, false,
                new SelectImageUtils.TemporaryCameraImageListener() {
                    // SelectImageUtils calls this with the camera's output path before the camera
                    // result comes back to onActivityResult.
                    @Override public void onSaveTemporaryCameraImagePath(String imagePath) {
                        // Path for temporary image taken by camera
                        cameraImagePath = imagePath;
                    }
                }
        );
    }

    @OnClick(R.id.btn_body_metrics)
    void onBodyMetricsClicked() {
        subSettingListener.openBodyMetrics();
    }

    @OnClick(R.id.btn_activities)
    void onActivitiesClicked() {
        subSettingListener.openActivities();
    }

    @OnClick(R.id.btn_maps)
    void onMapsClicked() {
        subSettingListener.openMaps();
    }

    @OnClick(R.id.btn_tour)
    void onTourClicked() {
        final Intent intent = new Intent(getActivity(), TourActivity.class);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.btn_support)
    void onSupporClicked() {
        Map<String, Object> helpshiftConfig = new HashMap<>();
        helpshiftConfig.put("enableContactUs", com.helpshift.support.Support.EnableContactUs.NEVER);
        // Shows the FAQ screen with the contact option turned off through the config map.
        com.helpshift.support.Support.showFAQs(getActivity(), helpshiftConfig);
    }

    @OnClick(R.id.btn_tweaks)
    void onTweaksClicked() {
        tweaker.openDialog(getActivity());
    }

    @OnClick(R.id.btn_debug_menu)
    void onDebugMenuClicked() {
        try {
            // The class is looked up by name, so this code builds without it; if it is absent, the
            // click does nothing.
            final Intent intent = new Intent(getActivity(), Class.forName("com.selrozo.movescount.activity.DebugActivity"));
            getActivity().startActivity(intent);
        }
        catch (ClassNotFoundException e) {
            // Debug activity is not available in this build
        }
    }

    private void refreshProfile() {
        profileImage.loadProfileImageInto(getActivity(), profileImageView);
        profileNameTextView.setText(profile.getUsername());

        // The birthday picker range runs from 1 January 1910 to now. It is recomputed on each
        // refresh, so the upper limit follows the current time.
        bdaySetting.minDate = new DateTime(1910, 1, 1, 0, 0);
        bdaySetting.maxDate = new DateTime();

        countrySetting.setValue(profile.getCountry());
        // The stored value must match yyyy-MM-dd, because parseDateTime throws on text in any
        // other form.
        bdaySetting.setValue(dateFormatter.parseDateTime(profile.getDateOfBirth()));
        genderSetting.setValue(profile.getGender());
        descriptionSetting.setValue(profile.getDescription());
        websiteSetting.setValue(profile.getWebsite());
    }

    private void applyProfileImage(Bitmap image) {
        // A null bitmap means decoding failed. A short toast is shown and the old image is kept.
        if (image == null) {
            Toast.makeText(getActivity(), getString(R.string.error_invalid_image), Toast.LENGTH_SHORT).show();
            return;
        }
        // The decoded image is turned into a 512 square before it is stored and shown.
        Bitmap croped = BitmapUtils.createSquareBitmap(image, 512);
        profileImage.setProfileImage(croped);
        // Reloads the view at once, so the new image appears without waiting for a profile change.
        profileImage.loadProfileImageInto(getActivity(), profileImageView);
    }
}
