/*
 * Builds the category list from the numeric folder names under the country's asset folder. The
 * chosen CategoryItem, with the Country this screen was started with, goes to MonetaListActivity.
 */
package com.ralnerex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormetix.common.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the categories of a country: the year folders under its asset folder. A click opens that
 * category's catalog.
 */
public class CategoryActivity extends AppCompatActivity {

    private Country country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, in the same order as MainActivity, so the screen is built
        // after the app's language is applied.
        AppConfig.getInstance().syncLocale(this);
        super.onCreate(savedInstanceState);

        // The "country" Parcelable extra is required; without it the lookups below throw.
        country = getIntent().getExtras().getParcelable("country");

        setContentView(R.layout.activity_category);
        AppConfig.setupToolbar(this, country.name, "");

        final List<CategoryItem> categories = new ArrayList<>();
        try {
            for (String name : getAssets().list(String.valueOf(country.code))) {
                // Only all-digit names are categories, listed in the order the asset list returns
                // them. An IOException leaves the list empty.
                if (name.matches("[0-9]+")) {
                    categories.add(new CategoryItem(name, Integer.parseInt(name)));
                }
            }
        } catch (IOException e) {
            FileUtils.logDebug(e.getMessage());
        }

        ListView list = findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, categories));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CategoryActivity.this, MonetaListActivity.class);
                intent.putExtra("country", country);
                // position indexes categories directly, because the adapter holds that same list.
                intent.putExtra("category", categories.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home (up) closes this screen and returns to the one below it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
