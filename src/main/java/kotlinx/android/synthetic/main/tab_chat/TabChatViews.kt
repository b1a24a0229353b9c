// The view properties of layout tab_chat, as the Kotlin files import them: each one looks the view
// up by its id under the screen, fragment view or container it is called on.
package kotlinx.android.synthetic.main.tab_chat

import android.app.Activity
import android.app.Fragment
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lanlaria.R

/**
 * Each read runs findViewById again on the activity's current content; nothing is cached between
 * calls.
 */
val Activity.chatListView: RecyclerView
    get() = findViewById<RecyclerView>(R.id.chatListView)

/**
 * The type argument makes the call site cast the found view to FloatingActionButton, so a view of
 * another type under this id throws ClassCastException.
 */
val Activity.newChatBtn: FloatingActionButton
    get() = findViewById<FloatingActionButton>(R.id.newChatBtn)

val Activity.mainImage: ImageView
    get() = findViewById<ImageView>(R.id.mainImage)

/**
 * The id comes from the R class of com.lanlaria imported above, so the activity's content must
 * contain a view with this id.
 */
val Activity.titleText: TextView
    get() = findViewById<TextView>(R.id.titleText)

val Activity.descText: TextView
    get() = findViewById<TextView>(R.id.descText)

val Activity.buttonAct: Button
    get() = findViewById<Button>(R.id.buttonAct)

/**
 * Looks under the fragment's own view; view!! throws NullPointerException when read before the
 * fragment has created its view or after that view is destroyed.
 */
val Fragment.chatListView: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.chatListView)

val Fragment.newChatBtn: FloatingActionButton
    get() = view!!.findViewById<FloatingActionButton>(R.id.newChatBtn)

val Fragment.mainImage: ImageView
    get() = view!!.findViewById<ImageView>(R.id.mainImage)

val Fragment.titleText: TextView
    get() = view!!.findViewById<TextView>(R.id.titleText)

val Fragment.descText: TextView
    get() = view!!.findViewById<TextView>(R.id.descText)

val Fragment.buttonAct: Button
    get() = view!!.findViewById<Button>(R.id.buttonAct)

/**
 * Support-library fragments are a separate type from android.app.Fragment, so they need their own
 * extension with the same lookup and the same view!! rule.
 */
val android.support.v4.app.Fragment.chatListView: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.chatListView)

val android.support.v4.app.Fragment.newChatBtn: FloatingActionButton
    get() = view!!.findViewById<FloatingActionButton>(R.id.newChatBtn)

val android.support.v4.app.Fragment.mainImage: ImageView
    get() = view!!.findViewById<ImageView>(R.id.mainImage)

/**
 * Like the others, this finds whichever view carries the id at the time of the read, so after the
 * layout is recreated it returns the new view.
 */
val android.support.v4.app.Fragment.titleText: TextView
    get() = view!!.findViewById<TextView>(R.id.titleText)

val android.support.v4.app.Fragment.descText: TextView
    get() = view!!.findViewById<TextView>(R.id.descText)

val android.support.v4.app.Fragment.buttonAct: Button
    get() = view!!.findViewById<Button>(R.id.buttonAct)
