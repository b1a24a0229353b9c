// The view properties of layout fragment_photoquestionedit, as the Kotlin files import them: each one looks the view
// up by its id under the screen, fragment view or container it is called on.
package kotlinx.android.synthetic.main.fragment_photoquestionedit

import android.app.Activity
import android.app.Fragment
import android.support.v7.widget.RecyclerView
import com.lanlaria.R

val Activity.photoList: RecyclerView
    get() = findViewById<RecyclerView>(R.id.photoList)

val Fragment.photoList: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.photoList)

val android.support.v4.app.Fragment.photoList: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.photoList)
