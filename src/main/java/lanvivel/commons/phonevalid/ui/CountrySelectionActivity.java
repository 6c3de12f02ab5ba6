/*
 * Shows a searchable country list. onCreate attaches a vertical RecyclerView to a
 * CountryListAdapter. Each change to the search text is sent to the adapter's filter in lower
 * case, and closing the search calls filter(null). All state is held in the three view and adapter
 * fields, which onCreate sets once.
 */
package lanvivel.commons.phonevalid.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import lanvivel.commons.CloveBaseActivity;

import java.util.Locale;

import unnamed.AppResources;
import unnamed.CountryListAdapter;

public class CountrySelectionActivity extends CloveBaseActivity {
    private SearchView searchView;
    private CountryListAdapter adapter;
    RecyclerView recyclerView;

    @Override
    public String getScreenName() {
        // The screen name is the localized title string, so it changes with the device language.
        return getResources().getString(AppResources.Strings.choose_country);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_country_selection);
        setupToolbar(AppResources.Strings.choose_country, AppResources.color.dark_megenta, AppResources.color.dark_megenta);
        recyclerView = (RecyclerView) findViewById(AppResources.Ids.recyclerview_countries);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CountryListAdapter(this);
        recyclerView.setAdapter(adapter);

        searchView = (SearchView) findViewById(AppResources.Ids.search_countries);
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, because
                // filtering already happened as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    // Lower-casing with the default locale means typing "InD" sends "ind" to the
                    // adapter.
                    adapter.filter(newText.toLowerCase(Locale.getDefault()));
                }
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                adapter.filter(null);
                return false;
            }
        });
    }

}
