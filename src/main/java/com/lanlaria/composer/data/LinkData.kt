/*
 * Holds a link's URL together with its title and description.
 */
package com.lanlaria.composer.data

data class LinkData(val url: String, val title: String, val description: String)
