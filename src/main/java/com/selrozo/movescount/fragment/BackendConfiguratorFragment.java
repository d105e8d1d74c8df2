/*
 * Builds a screen with a checkbox and a radio group for the server endpoint. Both controls are
 * first set from BuildConfig, and only then are their listeners attached, so setting the initial
 * state raises no toast. Changing either control shows a short toast with the endpoint's name or
 * URL from EndpointConfig.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.config.BuildConfig;
import com.selrozo.movescount.config.EndpointConfig;

/**
 * Provides radio buttons for specifying which server-side endpoint to contact.
 *
 */
public class BackendConfiguratorFragment extends Fragment {

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_backend_configurator, container, false);

        CheckBox prodSwitch = (CheckBox) contentView.findViewById(R.id.check_box_use_production_server);
        prodSwitch.setChecked(((BuildConfig) null).isDebug());
        prodSwitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // getActivity returns null once the fragment is detached, so the toast is skipped
                // when the event arrives after detaching.
                Activity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity.getApplicationContext(), ((EndpointConfig) null).getName(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        RadioGroup endpointGroup = (RadioGroup) contentView.findViewById(R.id.radio_group_drama_server);
        BuildConfig.Environment endpoint = ((BuildConfig) null).getEnvironment();

        // ExtTest and any environment without its own case select the ext-test button.
        switch (endpoint) {
            case Production:
                endpointGroup.check(R.id.radio_button_drama_production);
                break;
            case Development:
                endpointGroup.check(R.id.radio_button_drama_development);
                break;
            case ExtTest:
            default:
                endpointGroup.check(R.id.radio_button_drama_ext_test);
                break;
        }

        endpointGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int i) {

                BuildConfig.Environment e;
                // Maps the checked button id to an environment; an unknown id falls back to
                // ExtTest, matching the default of the initial selection.
                switch (i) {
                    case R.id.radio_button_drama_production:
                        e = BuildConfig.Environment.Production;
                        break;
                    case R.id.radio_button_drama_ext_test:
                        e = BuildConfig.Environment.ExtTest;
                        break;
                    case R.id.radio_button_drama_development:
                        e = BuildConfig.Environment.Development;
                        break;
                    default:
                        e = BuildConfig.Environment.ExtTest;
                }

                // Same detached-fragment guard as in the checkbox listener.
                Activity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity.getApplicationContext(), ((EndpointConfig) null).getUrl(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return contentView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

}
