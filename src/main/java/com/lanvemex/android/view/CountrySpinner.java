/*
 * Keeps two lists, names and isoCodes, that share each index, so an adapter position maps straight
 * to a code. init fills both and the adapter, and the listener reads the code at the selected
 * position, so init must run before a selection is reported; calling init again rebuilds both
 * lists in place.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Spinner of the world's countries by display name; reports the ISO code of the chosen one.
 */
public class CountrySpinner extends AppCompatSpinner {
    public interface CountryIsoSelectedListener {
        void onCountryIsoSelected(String iso);
    }

    private final List<String> names = new ArrayList<>();
    private final List<String> isoCodes = new ArrayList<>();

    public CountrySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the list and selects the country with the given display name.
     */
    public void init(String selectedCountry) {
        List<String[]> countries = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) {
            // Display names use the device's default locale, so the name given to init must be in
            // that language to match.
            countries.add(new String[]{new Locale("", iso).getDisplayName(), iso});
        }
        // Sorting the pairs keeps each name with its code; compareTo orders by UTF-16 code units,
        // so a name starting with Å goes after Z.
        Collections.sort(countries, (a, b) -> a[0].compareTo(b[0]));
        names.clear();
        isoCodes.clear();
        for (String[] country : countries) {
            names.add(country[0]);
            isoCodes.add(country[1]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        // With no matching name, the spinner keeps its first item.
        int index = names.indexOf(selectedCountry);
        if (index >= 0) setSelection(index);
    }

    public void addCountryIsoSelectedListener(final CountryIsoSelectedListener listener) {
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Setting the adapter and selection can fire this too, so the starting country may
                // be reported as well.
                listener.onCountryIsoSelected(isoCodes.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
