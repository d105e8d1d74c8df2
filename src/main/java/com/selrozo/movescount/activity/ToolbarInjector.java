/*
 * Dagger members injector for ToolbarActivity with a single dependency. create wraps a
 * Provider<Toolbar>, and injectMembers copies one value from it into the activity's toolbar field.
 */
package com.selrozo.movescount.activity;

import android.support.v7.widget.Toolbar;

import javax.inject.Provider;

public final class ToolbarInjector implements dagger.MembersInjector  {
    private final Provider<Toolbar> toolbarProvider;

    /**
     * Any other type fails at the cast. Null gets through the cast, so the explicit check is what
     * rejects it.
     */
    @Override
    public final void injectMembers(Object object)
    {
        ToolbarActivity toolbaractivity = (ToolbarActivity)object;
        if (toolbaractivity == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            toolbaractivity.toolbar = toolbarProvider.get();
            return;
        }
    }

    private ToolbarInjector(Provider<Toolbar> provider)
    {
        assert provider != null;
        toolbarProvider = provider;
    }

    /**
     * This is the only public constructor path; the provider is stored and read on each injection.
     */
    public static dagger.MembersInjector<ToolbarActivity> create(Provider<Toolbar> provider)
    {
        return new ToolbarInjector(provider);
    }

    /**
     * Unlike injectMembers(), this does no null check on the activity. It takes a fresh value from the
     * provider on each call.
     */
    public static void injectToolbar(ToolbarActivity toolbaractivity, Provider<Toolbar> provider)
    {
        toolbaractivity.toolbar = provider.get();
    }
}
