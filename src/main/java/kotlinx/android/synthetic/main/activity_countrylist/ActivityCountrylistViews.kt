// The view properties of layout activity_countrylist, as the Kotlin files import them: each one looks the view
// up by its id under the screen, fragment view or container it is called on.
package kotlinx.android.synthetic.main.activity_countrylist

import android.app.Activity
import android.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import com.lanlaria.R

val Activity.toolbar: Toolbar
    get() = findViewById<Toolbar>(R.id.toolbar)

val Activity.countryList: RecyclerView
    get() = findViewById<RecyclerView>(R.id.countryList)

val Fragment.toolbar: Toolbar
    get() = view!!.findViewById<Toolbar>(R.id.toolbar)

val Fragment.countryList: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.countryList)

val android.support.v4.app.Fragment.toolbar: Toolbar
    get() = view!!.findViewById<Toolbar>(R.id.toolbar)

val android.support.v4.app.Fragment.countryList: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.countryList)
