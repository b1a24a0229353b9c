/*
 * One wallpaper category: its name and a list of image strings.
 */
package com.lanlaria.base.api.models

class Wallpaper(val images: List<String>, val category: String)
