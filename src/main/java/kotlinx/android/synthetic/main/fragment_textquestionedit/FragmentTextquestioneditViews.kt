// The view properties of layout fragment_textquestionedit, as the Kotlin files import them: each one looks the view
// up by its id under the screen, fragment view or container it is called on.
package kotlinx.android.synthetic.main.fragment_textquestionedit

import android.app.Activity
import android.app.Fragment
import android.support.v7.widget.RecyclerView
import com.lanlaria.R

val Activity.questionList: RecyclerView
    get() = findViewById<RecyclerView>(R.id.questionList)

val Fragment.questionList: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.questionList)

val android.support.v4.app.Fragment.questionList: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.questionList)
