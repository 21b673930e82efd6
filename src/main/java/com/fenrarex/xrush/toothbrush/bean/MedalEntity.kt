/*
 * Groups one HasMedal value with read-only lists of NewMedal and PunchRecord entries.
 */
package com.fenrarex.xrush.toothbrush.bean

data class MedalEntity(
    val hasMedal: HasMedal,
    val newMedal: List<NewMedal>,
    val punchRecord: List<PunchRecord>
)
