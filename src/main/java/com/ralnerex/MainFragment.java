/*
 * Builds a home screen of six tiles, each showing the name and image of one country looked up in a
 * CountryList by ids 0 to 5, and opens another activity when a tile is tapped. onCreateView
 * inflates the layout, creates one CountryList and one default CategoryItem, and every click
 * listener shares both. Tiles one to five start MonetaListActivity, while the sixth starts
 * CategoryActivity. Each Intent carries the chosen country under the extra key "country" and the
 * shared CategoryItem under "category".
 */
package com.ralnerex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetix.common.BitmapUtils;

public class MainFragment extends Fragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and attaching here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // The activity is captured once for building the list and loading images, but the
        // listeners call getActivity() again when they run.
        final FragmentActivity _activity = getActivity();
        final CountryList countryList = new CountryList(_activity);
        // A single default CategoryItem is built here and the same instance is put into every
        // Intent; putExtra with an object needs it to be Serializable or Parcelable.
        final CategoryItem categoryItem = new CategoryItem();

        ((TextView)view.findViewById(R.id.text_01)).setText(countryList.findCountry(0L).name);
        // Every tile repeats this pattern of name, image and listener with its own view ids and
        // its own country id, so a change to one tile means editing only its block.
        BitmapUtils.loadImageWithAssetFallback(_activity, true, countryList.findCountry(0L).image, 0, 0, (ImageView)view.findViewById(R.id.image_01));
        view.findViewById(R.id.id_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(getActivity(), MonetaListActivity.class);
                // The country is looked up again when the tap happens rather than captured in
                // advance, so the extra holds whatever findCountry(0L) returns at click time.
                _intent.putExtra("country", countryList.findCountry(0L));
                _intent.putExtra("category", categoryItem);
                startActivity(_intent);
            }
        });

        ((TextView)view.findViewById(R.id.text_02)).setText(countryList.findCountry(1L).name);
        BitmapUtils.loadImageWithAssetFallback(_activity, true, countryList.findCountry(1L).image, 0, 0, (ImageView)view.findViewById(R.id.image_02));
        view.findViewById(R.id.id_02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(getActivity(), MonetaListActivity.class);
                _intent.putExtra("country", countryList.findCountry(1L));
                _intent.putExtra("category", categoryItem);
                startActivity(_intent);
            }
        });

        ((TextView)view.findViewById(R.id.text_03)).setText(countryList.findCountry(2L).name);
        BitmapUtils.loadImageWithAssetFallback(_activity, true, countryList.findCountry(2L).image, 0, 0, (ImageView)view.findViewById(R.id.image_03));
        view.findViewById(R.id.id_03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(getActivity(), MonetaListActivity.class);
                _intent.putExtra("country", countryList.findCountry(2L));
                _intent.putExtra("category", categoryItem);
                startActivity(_intent);
            }
        });

        ((TextView)view.findViewById(R.id.text_04)).setText(countryList.findCountry(3L).name);
        BitmapUtils.loadImageWithAssetFallback(_activity, true, countryList.findCountry(3L).image, 0, 0, (ImageView)view.findViewById(R.id.image_04));
        view.findViewById(R.id.id_04).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(getActivity(), MonetaListActivity.class);
                _intent.putExtra("country", countryList.findCountry(3L));
                _intent.putExtra("category", categoryItem);
                startActivity(_intent);
            }
        });

        ((TextView)view.findViewById(R.id.text_05)).setText(countryList.findCountry(4L).name);
        BitmapUtils.loadImageWithAssetFallback(_activity, true, countryList.findCountry(4L).image, 0, 0, (ImageView)view.findViewById(R.id.image_05));
        view.findViewById(R.id.id_05).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(getActivity(), MonetaListActivity.class);
                _intent.putExtra("country", countryList.findCountry(4L));
                _intent.putExtra("category", categoryItem);
                startActivity(_intent);
            }
        });

        ((TextView)view.findViewById(R.id.text_06)).setText(countryList.findCountry(5L).name);
        BitmapUtils.loadImageWithAssetFallback(_activity, true, countryList.findCountry(5L).image, 0, 0, (ImageView)view.findViewById(R.id.image_06));
        view.findViewById(R.id.id_06).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the first five tiles, this one opens CategoryActivity, though it still
                // passes the same "country" and "category" extras.
                Intent _intent = new Intent(getActivity(), CategoryActivity.class);
                _intent.putExtra("country", countryList.findCountry(5L));
                _intent.putExtra("category", categoryItem);
                startActivity(_intent);
            }
        });

        return view;
    }
}
