/*
 * Holds a fixed table of text sticker styles keyed by id, each pairing a font name with size 50
 * and a color. getStyles hands every caller the same map, and TextViewOutline.setStyle looks
 * styles up in it by id.
 */
package com.lanlaria.base.views

import android.graphics.Color

object TextStickerRegistry {
    private val styles : Map<Int,TextStickerStyle> = mapOf(
             Pair(1, TextStickerStyle(1,"pacifico",50, Color.rgb(69,122,250))),
             Pair(2, TextStickerStyle(2,"bowlby_one",50, Color.rgb(122,199,61))),
             Pair(3, TextStickerStyle(3,"lemon",50,Color.rgb(240,224,82))),
             Pair(4, TextStickerStyle(4,"sigmar_one",50,Color.rgb(222,94,69))))

    @JvmStatic
    public fun getStyles() : Map<Int,TextStickerStyle> {
        return styles
    }
}
