/*
 * Immutable value holding an animal's id, name and URL, plus a star id and URL.
 */
package com.fenrarex.xrush.toothbrush.bean

data class AnimalInfo(
    val animal_id: Int,
    val animal_name: String,
    val animal_url: String,
    val star_id: Int,
    val star_url: String
)
