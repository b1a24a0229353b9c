/*
 * Value holder for one sticker style: its id, font name, font size and packed color int.
 */
package com.lanlaria.base.views

data class TextStickerStyle(val id: Int,
                            val font: String,
                            val fontSize: Int,
                            val color: Int)
