/*
 * Fills a list setting with every CountryHelper.Country, ordered by its localized display name.
 * Names become the labels and country codes the stored values.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.selrozo.movescount.util.CountryHelper;

import java.util.Arrays;
import java.util.Comparator;

public class CountrySetting extends ListSetting<String> {

    public CountrySetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        populateCountries(context);
    }


    public CountrySetting(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        populateCountries(context);
    }

    private void populateCountries(final Context context) {

        CountryHelper.Country[] countries = CountryHelper.Country.values();
        // Each comparison loads both names from resources. String.compareTo orders by character
        // code, not by locale collation, so accented or non-Latin names sort by their code values.
        Arrays.sort(countries, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                CountryHelper.Country country1 = (CountryHelper.Country) o1;
                CountryHelper.Country country2 = (CountryHelper.Country) o2;
                return context.getString(country1.getResourceId()).compareTo(context.getString(country2.getResourceId()));
            }
        });

        // Parallel arrays: index i in both belongs to the same country after sorting.
        String[] countryCodes = new String[countries.length];
        String[] countryNames = new String[countries.length];

        for (int i = 0; i < countries.length; i++){
            countryCodes[i] = countries[i].getCountryCode();
            countryNames[i] = context.getString(countries[i].getResourceId());
        }

        // Labels come first and values second, the same order GenderSetting uses.
        setEntries(countryNames, countryCodes);

    }
}
