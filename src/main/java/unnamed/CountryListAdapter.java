/*
 * Shows countries in a RecyclerView. The full list is loaded once from PhoneNumberHelper, and a
 * filtered copy drives both positions and item count. filter rebuilds that copy by a
 * case-insensitive substring match on the name, then refreshes the view. Tapping a row ends the
 * host Activity with the row's ISO code in the "countryCode" extra, so the context must be an
 * Activity that was started for a result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.model.CountryCodeModel;

import java.util.ArrayList;
import java.util.Locale;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.CountryViewHolder> {
    /**
     * Must be an Activity, because row clicks cast it to finish with a result.
     */
    Context context;
    ArrayList<CountryCodeModel> countries;
    /**
     * The list that onBindViewHolder and getItemCount read; it holds the same model objects as
     * countries.
     */
    ArrayList<CountryCodeModel> filteredCountries = new ArrayList<>();

    public CountryListAdapter(Context context) {
        this.context = context;
        countries = PhoneNumberHelper.getAllCountries(context);
        // Starts unfiltered so every country shows before any search.
        filteredCountries.addAll(countries);
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layouts.countries_list_item, parent, false);
        return new CountryViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        // Positions index the filtered list, not the full one.
        final CountryCodeModel country = filteredCountries.get(position);
        holder.nameView.setText(country.getCountryName());
        // The flag drawable is found by the lowercased country code as a resource name, for
        // example "IN" becomes "in".
        final Drawable drawable = PhoneNumberHelper.getDrawableByName(context, country.getCountryCode().toLowerCase());
        holder.flagView.setImageDrawable(drawable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws ClassCastException if the adapter was built with a non-Activity context.
                final Activity activity = (Activity) context;
                Intent intent = new Intent();
                // PhoneValidationFragment reads this extra in onActivityResult and writes it into
                // its ISD field.
                intent.putExtra("countryCode", country.getIsoCode());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredCountries.size();
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {
        ImageView flagView;
        TextView nameView;

        public CountryViewHolder(View itemView) {
            super(itemView);
            flagView = (ImageView) itemView.findViewById(AppResources.Ids.image_country_flag);
            nameView = (TextView) itemView.findViewById(AppResources.Ids.country_name);
        }
    }

    public void filter(String name) {
        // A null or empty query restores the full list.
        if (name != null && name.length() > 0) {
            name = name.toLowerCase(Locale.getDefault());
            filteredCountries.clear();
            for (CountryCodeModel country : countries) {
                String countryName = country.getCountryName();
                countryName = countryName.toLowerCase(Locale.getDefault());
                // Substring match anywhere in the name, so "ind" keeps both "India" and
                // "Indonesia".
                if (countryName.contains(name)) {
                    filteredCountries.add(country);
                }
            }
        } else {
            filteredCountries.clear();
            filteredCountries.addAll(countries);
        }
        // A full refresh, because filtering can remove or add rows at any position.
        notifyDataSetChanged();

    }
}
