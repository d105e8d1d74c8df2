/*
 * Creates DiveTotalsGraphWidgetPresenter instances for Dagger: get() takes a formatter and an
 * activity helper from their providers, constructs a new presenter with them, then runs the
 * members injector over it to fill any injected fields before returning it. Each call yields a
 * fresh presenter.
 */
package com.selrozo.movescount.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.SelrozoFormatter;

import javax.inject.Provider;

public final class DiveTotalsGraphWidgetPresenter_Factory implements Factory<DiveTotalsGraphWidgetPresenter> {
	private final MembersInjector<DiveTotalsGraphWidgetPresenter> diveTotalsGraphWidgetPresenterMembersInjector;
	private final Provider<SelrozoFormatter> selrozoFormatterProvider;
	private final Provider<ActivityHelper> activityHelperProvider;

	public DiveTotalsGraphWidgetPresenter_Factory(
			MembersInjector<DiveTotalsGraphWidgetPresenter> diveTotalsGraphWidgetPresenterMembersInjector,
			Provider<SelrozoFormatter> selrozoFormatterProvider,
			Provider<ActivityHelper> activityHelperProvider) {
		// These checks run only when Java assertions are enabled; otherwise null arguments pass
		// through.
		assert diveTotalsGraphWidgetPresenterMembersInjector != null;
		this.diveTotalsGraphWidgetPresenterMembersInjector = diveTotalsGraphWidgetPresenterMembersInjector;
		assert selrozoFormatterProvider != null;
		this.selrozoFormatterProvider = selrozoFormatterProvider;
		assert activityHelperProvider != null;
		this.activityHelperProvider = activityHelperProvider;
	}

	@Override
	public DiveTotalsGraphWidgetPresenter get() {
		// Constructor arguments are resolved first, so injected members are set only after the
		// constructor has run.
		return MembersInjectors.injectMembers(diveTotalsGraphWidgetPresenterMembersInjector,
				new DiveTotalsGraphWidgetPresenter(this.selrozoFormatterProvider.get(), this.activityHelperProvider
						.get()));
	}

	/**
	 * Static form of the constructor, taking the same three arguments.
	 */
	public static Factory<DiveTotalsGraphWidgetPresenter> create(
			MembersInjector<DiveTotalsGraphWidgetPresenter> diveTotalsGraphWidgetPresenterMembersInjector,
			Provider<SelrozoFormatter> selrozoFormatterProvider,
			Provider<ActivityHelper> activityHelperProvider) {
		return new DiveTotalsGraphWidgetPresenter_Factory(diveTotalsGraphWidgetPresenterMembersInjector,
				selrozoFormatterProvider, activityHelperProvider);
	}
}
