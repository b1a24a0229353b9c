/*
 * Serves the drawer's pages from a list of views that are built once. instantiateItem adds the
 * stored view to the container, and destroyItem only detaches it, so the same instance can be
 * reattached later. The view itself is the page key.
 */
package com.lanlaria.composer.popups.keyboard

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

internal class PopupPagerAdapter : PagerAdapter() {
    val views = ArrayList<KeyboardPopup2>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return createPage(container, position)
    }

    fun addView(view: KeyboardPopup2) {
        views.add(view)
    }

    fun createPage(container: ViewGroup, position: Int): KeyboardPopup2 {
        val view = views[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any) = (view == `object`)

    override fun getCount() = views.size
}
