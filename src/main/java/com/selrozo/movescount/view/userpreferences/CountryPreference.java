/*
 * Fills a list preference with country display names as entries and ISO codes as entry values.
 * Both are sorted by the default locale's collation, so the two arrays stay index-aligned. Both
 * constructors populate the lists at construction time. onBindView applies the content description
 * taken from the layout attributes, or an empty describer when the preference is built in code.
 */
package com.selrozo.movescount.view.userpreferences;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.selrozo.movescount.util.CountryHelper;
import com.selrozo.movescount.util.view.ContentDescriber;
import com.selrozo.movescount.view.SelrozoListPreference;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

public class CountryPreference extends SelrozoListPreference {
	
	private final ContentDescriber describer;
	
	public CountryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.describer = ContentDescriber.fromAttributeSet(attrs);
		populateCountries();
	}
	
	public CountryPreference(Context context) {
		super(context);
		
		this.describer = ContentDescriber.empty();
		populateCountries();
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		
		describer.describe(view);
	}

	private void populateCountries() {
		String[] countryISOCodeList = CountryHelper.Countries;
		ArrayList<String> countryNameList = new ArrayList<String>();
		ArrayList<String> countryISOCodeListForEntryValues = new ArrayList<String>();

		// Names are ordered with the default locale's collation, so accented and lowercase
		// initial letters sort alongside their base letters; distinct names never compare equal.
		final Collator collator = Collator.getInstance();
		Comparator<String> myComparator = new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				int compareResult = collator.compare(lhs, rhs);
				if (compareResult == 0) {
					// The exact-string tie-break makes collator-equal names stay as separate map
					// keys instead of replacing each other.
					compareResult = lhs.compareTo(rhs);
				}
				return compareResult;
			}
		};
        
        // The map is keyed by display name, so two ISO codes that resolve to the identical name
        // leave one entry holding the code that was put last.
        TreeMap<String,Pair<String, String>> mapCtry = new TreeMap<String, Pair<String,String>>(myComparator);  

		for (String isoCode : countryISOCodeList) {
			String countryName = CountryHelper.getCountryName(isoCode);
			mapCtry.put(countryName, new Pair<String, String>(isoCode, countryName));
		}
		
		// Walking the keys in sorted order fills both lists at the same index: the name at
		// position i pairs with the code at position i, which is how the list preference links
		// entries to values.
		for (String key : mapCtry.keySet()) {
			Pair<String,String> ctryNamesISOs = mapCtry.get(key);
			String ctryISO = ctryNamesISOs.first;
			String ctryName = ctryNamesISOs.second;
			countryISOCodeListForEntryValues.add(ctryISO);
			countryNameList.add(ctryName);
		}

        CharSequence[] nameList = countryNameList.toArray(new CharSequence[countryNameList.size()]);
        CharSequence[] isoCodeListForEntryValues = countryISOCodeListForEntryValues.toArray(new CharSequence[countryISOCodeListForEntryValues.size()]);
        setEntries(nameList);
        setEntryValues(isoCodeListForEntryValues);
	}

}
