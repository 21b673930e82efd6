/*
 * Groups three medal lists, each typed by its own kind class.
 */
package com.fenrarex.xrush.toothbrush.bean

data class HasMedal(
    val kind1: List<KindOne>,
    val kind2: List<KindTwo>,
    val kind3: List<KindThree>
)
