/*
 * Shows a list of countries and filters it by name prefix through Android's Filter mechanism. The
 * full list stays in allCountries while items holds whatever the last filter published;
 * performFiltering builds the matches on a worker thread and publishResults swaps them in on the
 * UI thread and redraws.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.lanlaria.R;
import com.lanlaria.adapters.holders.CountryHolder;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.BaseListAdapter;
import com.lanlaria.model.CountryData;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseListAdapter<CountryData, CountryHolder> implements Filterable {

	/**
	 * Same list object as the initial items; every filter pass searches this full list, so a
	 * narrower search still finds countries an earlier search left out.
	 */
	private final List<CountryData> allCountries;
	private CountryFilter filter;

	public CountryAdapter(List<CountryData> cList, Context context, ItemListener<CountryData> listener) {
		super(context, listener);
		items = cList;
		allCountries = cList;
	}

	@Override
	public CountryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.row_countrylist, parent, false);
		return new CountryHolder(v, listener);
	}

	@Override
	public Filter getFilter() {
		// Created on the first call and reused after that.
		if (filter == null) {
			filter = new CountryFilter();
		}
		return filter;
	}

	private class CountryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			if (constraint != null && constraint.length() != 0) {
				ArrayList<CountryData> filteredList = new ArrayList<>();

				for (CountryData contact : allCountries) {
					// Case-insensitive prefix match by upper-casing both sides: "ca" keeps
					// "Canada" but not "Africa".
					if (contact.getCountryName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
						filteredList.add(contact);
					}
				}
				results.values = filteredList;
				results.count = filteredList.size();
			}
			else {
				// A null or empty constraint restores the full list.
				results.values = allCountries;
				results.count = allCountries.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			items = (ArrayList<CountryData>)results.values;
			notifyDataSetChanged();
		}
	}
}
