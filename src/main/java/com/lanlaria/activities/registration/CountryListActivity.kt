/*
 * Shows the countries from CountryCodes in a vertical RecyclerView and returns the one the user
 * taps to the activity that started this screen. onCreate sets up the toolbar and builds a
 * listener from NoOpItemListener, so only item clicks are handled. It passes the list and that
 * listener to CountryAdapter. A click stores the country, wrapped by Parceler, under the
 * COUNTRY_DATA extra, sets RESULT_OK and closes the screen.
 */
package com.lanlaria.activities.registration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.lanlaria.R
import com.lanlaria.adapters.CountryAdapter
import com.lanlaria.base.adapter.ItemListener
import com.lanlaria.base.adapter.NoOpItemListener
import com.lanlaria.model.CountryData
import com.lanlaria.registration.CountryCodes
import kotlinx.android.synthetic.main.activity_countrylist.*
import org.parceler.Parcels

class CountryListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_countrylist)
        val toolbar: Toolbar = this.toolbar as Toolbar
        setSupportActionBar(toolbar)
        val codes: CountryCodes = CountryCodes.getInstance(this)
        val countries: List<CountryData> = codes.countries
        val listener: ItemListener<CountryData> = object : NoOpItemListener<CountryData>() {
            override fun onItemClick(country: CountryData?, view: View?) {
                onCountrySelected(country, view)
            }

            fun onCountrySelected(country: CountryData?, view: View?) {
                val intent: Intent = Intent()
                // The caller must read the extra under the same COUNTRY_DATA key and unwrap it
                // with Parceler.
                intent.putExtra("COUNTRY_DATA", Parcels.wrap(country))
                setResult(Activity.RESULT_OK, intent)
                // setResult comes before finish so the result is set when the activity closes. A
                // user who backs out instead leaves the caller with RESULT_CANCELED.
                finish()
            }

        }
        val countryAdapter: CountryAdapter = CountryAdapter(countries, this, listener)
        val countryList: RecyclerView = this.countryList
        val layoutManager: LinearLayoutManager = LinearLayoutManager(this)
        countryList.layoutManager = layoutManager
        // With a fixed size, RecyclerView can skip re-measuring the list view itself when the
        // adapter contents change.
        countryList.setHasFixedSize(true)
        countryList.adapter = countryAdapter
    }
}
