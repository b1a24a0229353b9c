// The view properties of layout col_fancytext, as the Kotlin files import them: each one looks the view
// up by its id under the screen, fragment view or container it is called on.
package kotlinx.android.synthetic.main.col_fancytext

import com.lanlaria.base.views.TextViewOutline
import com.lanlaria.composer.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.fancyPreviewText: TextViewOutline
    get() = containerView!!.findViewById<TextViewOutline>(R.id.fancyPreviewText)
