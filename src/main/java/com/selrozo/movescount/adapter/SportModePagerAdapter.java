/*
 * Supplies one preview fragment per configured display of a custom mode, plus one extra page with
 * no display, up to a device-dependent page cap. getPageCount sets the cap at 4 pages when
 * isTraverse is true and at 8 pages otherwise.
 */
package com.selrozo.movescount.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.selrozo.movescount.fragment.SportModeDisplayPreviewFragment;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceDisplay;

import java.util.List;

public final class SportModePagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

	private final static Integer defaultPageCount = 8;
	private final static Integer compactPageCount = 4;

	private final ISelrozoDeviceCapabilityInfo capabilityInfo;
	public List<UserDeviceDisplay> displays = null;
	UserDeviceCustomMode customMode = null;

	public SportModePagerAdapter(FragmentManager fm, ISelrozoDeviceCapabilityInfo capabilityInfo, List<UserDeviceDisplay> displays, UserDeviceCustomMode cMode) {
		super(fm);
		this.capabilityInfo = capabilityInfo;
		this.displays = displays;
		this.customMode = cMode;
	}

	public final static int getPageCount(ISelrozoDeviceCapabilityInfo capabilityInfo) {
		// With the constants as set, this picks the smaller count, 4, which is the cap used when
		// no capability info is given.
		final Integer maxPageCount = compactPageCount.intValue() < defaultPageCount.intValue() ? compactPageCount : defaultPageCount;
		if (capabilityInfo == null) {
			return maxPageCount;
		} else {
			return capabilityInfo.isTraverse() ? compactPageCount : defaultPageCount;
		}
	}

	@Override
	public final int getCount() {
		if (displays != null) {
			final int maxPageCount = getPageCount(capabilityInfo);
			int pageCount = maxPageCount;
			// The extra page comes from displays.size() + 1. With a cap of 8, three displays give
			// 4 pages, six give 7, and seven or more give 8.
			if (displays.size() < maxPageCount - 1)
				pageCount = displays.size() + 1;
			return pageCount;
		} else {
			return 0;
		}
	}

	@Override
	public final Fragment getItem(int position) {
		UserDeviceDisplay display = null;
		// Positions past the last display get a null display, which is how the extra page is
		// built.
		if (position < displays.size()) {
			display = displays.get(position);
		}

		return SportModeDisplayPreviewFragment.newInstance(customMode, display);
	}

}
