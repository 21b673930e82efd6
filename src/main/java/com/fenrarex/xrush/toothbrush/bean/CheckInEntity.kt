/*
 * Carries the check-in page data. Most fields are read-only, but goldCoinValue and
 * increasedGoldCoins are var and can change after construction; animalInfo and star may be null
 * and must be checked before use.
 */
package com.fenrarex.xrush.toothbrush.bean

/**
 * @description :签到页信息
 */
data class CheckInEntity(
    val animalInfo: List<AnimalInfo>?,
    val toothCounts: Int,
    val toothTimeSum: Int,
    val punchStatus: Boolean,
    val star_lock_url: String,
    val starStatus: Boolean,
    val animalStatus: Boolean,
    val d: String,
    val errmsg: String,
    val star: Star?,
    val unlockStarStatus: Boolean,
    var goldCoinValue: Int,
    var increasedGoldCoins: Int
) {
    /**
     * Star details sit here; this star_lock_url is separate from the outer one.
     */
    data class Star(
        val animal_num: Int,
        val goldValue: Int,
        val starDescription: String,
        val star_background_url: String,
        val star_detail_url: String,
        val star_id: Int,
        val star_lock_url: String,
        val star_name: String,
        val star_url: String
    )
}
