/*
 * Fills the list from the country_names string array, giving entries ids from 1 in array order,
 * and then sorts them; lookups by id go through findCountry.
 */
package com.ralnerex;

import android.content.Context;

import com.lormetix.common.ItemList;

import java.util.Collections;

// In-memory country list loaded from string resources.
class CountryList extends ItemList {

    CountryList(Context context)
    {
        super(context);
        loadCountries();
    }

    @Override
    public Object getItem(long id)
    {
        return findCountry(id);
    }
    
    private void loadCountries()
    {
        clear();
        String[] countryNameArray = context.getResources().getStringArray(R.array.country_names);
        int numberOfCountries = countryNameArray.length;
        for (int i = 0; i < numberOfCountries; i++)
        {
            int id = i + 1;
            String iconFilename = String.valueOf(id);
            if (id < 10)
                iconFilename = "0" + String.valueOf(id);
            // Ids below 10 get a leading zero, so id 7 becomes "0/07.png" and id 23 becomes
            // "0/23.png".
            iconFilename = "0/" + iconFilename + ".png";

            Country country = new Country(
                    id,
                    countryNameArray[i],
                    "",
                    iconFilename);
            addItem(country);
        }

        Collections.sort(getItems());
    }
    
    /**
     * Never returns null: an id that the base list does not resolve yields a new empty Country.
     */
    public Country findCountry(long id)
    {
        Country foundCountry = (Country)super.getItem(id);
        if (foundCountry != null)
            return foundCountry;
        else
            foundCountry = new Country();
        return foundCountry;
    }
}
