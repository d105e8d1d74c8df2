/*
 * Fills five fields of an EditProfileFragment from Providers supplied to create: the user profile,
 * the footer controller, the profile image, a MainViewPresenter and a Tweaker. create passes its
 * arguments in order to the private constructor, which stores them. Each injectMembers call then
 * queries every Provider once and assigns the results directly.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.controller.EditProfileFooterController;
import com.selrozo.movescount.mainview.presenter.MainViewPresenter;
import com.selrozo.movescount.model.ProfileImageResource;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.tweak.Tweaker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditProfileFragmentMembersInjector implements dagger.MembersInjector<EditProfileFragment> {
    private final Provider<UserProfile> userProfileProvider;

    private final Provider<EditProfileFooterController> footerControllerProvider;

    private final Provider<ProfileImageResource> profileImageProvider;

    /**
     * Holds the MainViewPresenter Provider; injectMembers writes its result to the fragment's
     * loginController field.
     */
    private final Provider<MainViewPresenter> profileViewModelProvider;

    private final Provider<Tweaker> tweakerProvider;

    private EditProfileFragmentMembersInjector(
            final Provider<UserProfile> userProfileProvider,
            final Provider<EditProfileFooterController> footerControllerProvider,
            final Provider<ProfileImageResource> profileImageProvider,
            final Provider<MainViewPresenter> profileViewModelProvider,
            final Provider<Tweaker> tweakerProvider) {
        // The null checks are asserts and run only with Java assertions enabled. Without them, a
        // null Provider shows up as a NullPointerException at injection time.
        assert userProfileProvider != null;
        this.userProfileProvider = userProfileProvider;
        assert footerControllerProvider != null;
        this.footerControllerProvider = footerControllerProvider;
        assert profileImageProvider != null;
        this.profileImageProvider = profileImageProvider;
        assert profileViewModelProvider != null;
        this.profileViewModelProvider = profileViewModelProvider;
        assert tweakerProvider != null;
        this.tweakerProvider = tweakerProvider;
    }

    @Override
    public final void injectMembers(final EditProfileFragment instance) {
        // This check always runs and stops before any Provider is queried, so a null fragment
        // never causes a Provider to be asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Assignments run in parameter order. If a later get() throws, the fields set earlier keep
        // their new values.
        instance.profile = this.userProfileProvider.get();
        instance.footerController = this.footerControllerProvider.get();
        instance.profileImage = this.profileImageProvider.get();
        instance.loginController = this.profileViewModelProvider.get();
        instance.tweaker = this.tweakerProvider.get();
    }

    /**
     * This is the only way to obtain an instance, because the constructor is private.
     */
    public static MembersInjector<EditProfileFragment> create(
            final Provider<UserProfile> userProfileProvider,
            final Provider<EditProfileFooterController> footerControllerProvider,
            final Provider<ProfileImageResource> profileImageProvider,
            final Provider<MainViewPresenter> profileViewModelProvider,
            final Provider<Tweaker> tweakerProvider) {
        return new EditProfileFragmentMembersInjector(
                userProfileProvider,
                footerControllerProvider,
                profileImageProvider,
                profileViewModelProvider,
                tweakerProvider);
    }
}
