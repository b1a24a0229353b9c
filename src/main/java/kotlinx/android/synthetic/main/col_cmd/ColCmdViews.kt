// The view properties of layout col_cmd, as the Kotlin files import them: each one looks the view
// up by its id under the screen, fragment view or container it is called on.
package kotlinx.android.synthetic.main.col_cmd

import android.widget.TextView
import com.lanlaria.composer.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.textCmd: TextView
    get() = containerView!!.findViewById<TextView>(R.id.textCmd)
