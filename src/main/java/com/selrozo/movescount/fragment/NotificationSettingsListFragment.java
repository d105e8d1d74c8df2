/*
 * Shows every known notification source as a toggleable row and saves each toggle. The injected
 * storage supplies the package list in onCreateView, which must run before onActivityCreated turns
 * that list into rows. Each row carries an icon, a label and its stored allowed flag. Three fixed
 * keys use built-in icons and strings, and anything else is looked up as an installed app. A
 * toggle updates the row, enables or disables the package in storage and refreshes the list.
 */
package com.selrozo.movescount.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrozo.movescount.adapter.NotificationSettingsAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableListFragment;
import com.selrozo.movescount.model.NotificationSettingsRowItem;
import com.selrozo.movescount.util.NotificationSettingsStorage;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * List of notification sources whose notifications can be toggled.
 */
public class NotificationSettingsListFragment extends InjectableListFragment implements NotificationSettingsAdapter.RowToggleListener {
    @Inject
    NotificationSettingsStorage storage;

    private List<String> packageNames;
    private NotificationSettingsAdapter adapter;

    /**
     * Injects dependencies
     *
     * @param appComponent AppComponent2
     */
    @Override
    protected final void inject(final AppComponent2 appComponent) {
        // Populates the storage field through the component; this must happen before onCreateView
        // reads the storage.
        appComponent.inject(this);
    }

    /**
     * Fragment created.
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState state
     * @return created view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        packageNames = storage.knownPackages();
        return inflater.inflate(R.layout.fragment_notification_settings_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rows are built in package-list order, so once any package is skipped a row's position no
        // longer matches its index in packageNames.
        List<NotificationSettingsRowItem> rowList = new ArrayList<>();
        for (String packagename : packageNames) {

            try {
                // The three non-package keys get fixed icons and labels, and their rows never
                // raise NameNotFoundException.
                switch(packagename) {
                    case "text.message":
                        rowList.add(new NotificationSettingsRowItem(
                            packagename,
                            ContextCompat.getDrawable(getActivity(), R.drawable.icon_notification_message),
                            getResources().getString(R.string.notification_text_messages),
                            storage.notificationAllowed(packagename)));
                        break;
                    case "call.incoming":
                        rowList.add(new NotificationSettingsRowItem(
                            packagename,
                            ContextCompat.getDrawable(getActivity(), R.drawable.icon_notification_call_incoming),
                            getResources().getString(R.string.notification_incoming_calls),
                            storage.notificationAllowed(packagename)));
                        break;
                    case "call.missed":
                        rowList.add(new NotificationSettingsRowItem(
                            packagename,
                            ContextCompat.getDrawable(getActivity(), R.drawable.icon_notification_call_missed),
                            getResources().getString(R.string.notification_missed_calls),
                            storage.notificationAllowed(packagename)));
                        break;
                    default:
                        // Both the info lookup and the icon lookup throw NameNotFoundException for
                        // a package that is not installed, so an app removed since it was stored
                        // gets no row.
                        ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
                        Drawable drawable = getActivity().getPackageManager().getApplicationIcon(packagename);
                        String appName = getActivity().getPackageManager().getApplicationLabel(appInfo).toString();
                        boolean enabled = storage.notificationAllowed(packagename);
                        rowList.add(new NotificationSettingsRowItem(packagename, drawable, appName, enabled));
                }
            } catch (PackageManager.NameNotFoundException e) {
                /* skip and continue to next */
            }
        }

        // The adapter receives this fragment as its RowToggleListener, which routes taps back to
        // onRowToggled.
        adapter = new NotificationSettingsAdapter(getActivity(), storage, rowList, this);
        setListAdapter(adapter);
    }

    @Override
    public final void onRowToggled(final int position, final boolean enabled) {
        // The position is resolved through the adapter, so it refers to the built rows rather than
        // to packageNames.
        NotificationSettingsRowItem row = adapter.getRow(position);
        row.setEnabled(enabled);
        String packagename = row.getPackage();
        if (enabled) {
            adapter.storage.enablePackage(packagename);
        } else {
            adapter.storage.disablePackage(packagename);
        }
        // The row was changed in place, so the adapter is told to redraw.
        adapter.notifyDataSetChanged();
    }
}
