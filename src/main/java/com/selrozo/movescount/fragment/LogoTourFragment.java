/*
 * Tour page that inflates fragment_tour_1 and then resizes the selrozoLogo view to a third of the
 * display width and height, centred horizontally at the top of its RelativeLayout parent.
 */
package com.selrozo.movescount.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrozo.movescount.android.R;

public class LogoTourFragment extends android.app.Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize reports the full physical display, including the area taken by system bars.
        display.getRealSize(size);
        int width = size.x;
        int height = size.y;

        // Integer division truncates, so a 1080x1920 display gives a 360x640 logo; these params
        // replace any the layout file set.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width/3,height/3);
        parms.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.findViewById(R.id.selrozoLogo).setLayoutParams(parms);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour_1, container, false);
    }
}
