/*
 * Bundles a ToothInfoEntity list, one UserInfoEntity and one Toothexchange into a read-only
 * record.
 */
package com.fenrarex.xrush.toothbrush.bean

data class DataInfoEntity(
    val toothInfo : List<ToothInfoEntity>,
    val userInfo : UserInfoEntity,
    val toothexchange:Toothexchange
)
