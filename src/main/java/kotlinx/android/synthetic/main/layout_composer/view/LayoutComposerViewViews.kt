// The view properties of layout layout_composer, as the Kotlin files import them: each one looks the view
// up by its id under the view it is called on.
package kotlinx.android.synthetic.main.layout_composer.view

import android.support.constraint.Group
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.lanlaria.base.views.TextAwesome
import com.lanlaria.composer.R

val View.overlayContainer: FrameLayout
    get() = findViewById<FrameLayout>(R.id.overlayContainer)

val View.commandText: TextView
    get() = findViewById<TextView>(R.id.commandText)

val View.btnCancelCmd: ImageButton
    get() = findViewById<ImageButton>(R.id.btnCancelCmd)

val View.btnEmoji: TextAwesome
    get() = findViewById<TextAwesome>(R.id.btnEmoji)

val View.editMessage: EditText
    get() = findViewById<EditText>(R.id.editMessage)

val View.btnFancyText: ImageView
    get() = findViewById<ImageView>(R.id.btnFancyText)

val View.btnAction: TextAwesome
    get() = findViewById<TextAwesome>(R.id.btnAction)

val View.record_time: TextView
    get() = findViewById<TextView>(R.id.record_time)

val View.record_group: Group
    get() = findViewById<Group>(R.id.record_group)
