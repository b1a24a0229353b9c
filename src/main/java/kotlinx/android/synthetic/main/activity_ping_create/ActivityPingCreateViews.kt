// The view properties of layout activity_ping_create, as the Kotlin files import them: each one looks the view
// up by its id under the screen, fragment view or container it is called on.
package kotlinx.android.synthetic.main.activity_ping_create

import android.app.Activity
import android.app.Fragment
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import com.lanlaria.R

val Activity.rootLayout: LinearLayout
    get() = findViewById<LinearLayout>(R.id.rootLayout)

val Activity.pingTitle: EditText
    get() = findViewById<EditText>(R.id.pingTitle)

val Activity.publicRadioBtn: RadioButton
    get() = findViewById<RadioButton>(R.id.publicRadioBtn)

val Activity.pingCreateBtn: Button
    get() = findViewById<Button>(R.id.pingCreateBtn)

val Fragment.rootLayout: LinearLayout
    get() = view!!.findViewById<LinearLayout>(R.id.rootLayout)

val Fragment.pingTitle: EditText
    get() = view!!.findViewById<EditText>(R.id.pingTitle)

val Fragment.publicRadioBtn: RadioButton
    get() = view!!.findViewById<RadioButton>(R.id.publicRadioBtn)

val Fragment.pingCreateBtn: Button
    get() = view!!.findViewById<Button>(R.id.pingCreateBtn)

val android.support.v4.app.Fragment.rootLayout: LinearLayout
    get() = view!!.findViewById<LinearLayout>(R.id.rootLayout)

val android.support.v4.app.Fragment.pingTitle: EditText
    get() = view!!.findViewById<EditText>(R.id.pingTitle)

val android.support.v4.app.Fragment.publicRadioBtn: RadioButton
    get() = view!!.findViewById<RadioButton>(R.id.publicRadioBtn)

val android.support.v4.app.Fragment.pingCreateBtn: Button
    get() = view!!.findViewById<Button>(R.id.pingCreateBtn)
