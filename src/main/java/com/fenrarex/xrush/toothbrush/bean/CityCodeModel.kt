/*
 * Holds one entry of the area-code list: its cityName, areaCode and nameSort strings.
 */
package com.fenrarex.xrush.toothbrush.bean

data class CityCodeModel(
    val cityName: String,
    val areaCode: String,
    val nameSort: String
)
