/*
 * Sets WorkoutEditFragment's two @Inject fields from providers. create builds it from a storage
 * provider and a formatter provider, and each injectMembers call fetches one value from each
 * provider.
 */
package com.selrozo.movescount.fragment;

import com.selrozo.movescount.storage.WorkoutStore;
import com.selrozo.movescount.util.SelrozoFormatter;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class WorkoutEditFragmentMembersInjector implements MembersInjector {
    private final Provider<WorkoutStore> workoutStorageProvider;
    private final Provider<SelrozoFormatter> formatterProvider;

    @Override
    public void injectMembers(Object instance) {
        // A null instance is rejected before any provider is called, and a non-null instance of
        // another type fails the cast.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        ((WorkoutEditFragment) instance).workoutStorage = workoutStorageProvider.get();
        ((WorkoutEditFragment) instance).formatter = formatterProvider.get();
    }

    private WorkoutEditFragmentMembersInjector(Provider<WorkoutStore> workoutStorageProvider,
                                               Provider<SelrozoFormatter> formatterProvider
            ) {
        // These asserts run only when Java assertions are enabled; otherwise a null provider is
        // stored and fails with a NullPointerException in injectMembers.
        assert workoutStorageProvider != null;
        this.workoutStorageProvider = workoutStorageProvider;
        assert formatterProvider != null;
        this.formatterProvider = formatterProvider;
    }

    public static MembersInjector<WorkoutEditFragment> create(Provider<WorkoutStore> workoutStorageProvider,
                                                              Provider<SelrozoFormatter> formatterProvider
            ) {
        return new WorkoutEditFragmentMembersInjector(workoutStorageProvider, formatterProvider);
    }
}
