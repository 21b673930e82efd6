/*
 * Holds one snapshot of a user's pet and brushing state, including feeding, coins, food, guide
 * progress, suits and brushing totals. As a data class it gets generated equals, hashCode,
 * toString and copy. Only newGold, newFood and loginStatus are var; the other fields can change
 * only by building a new instance, for example with copy.
 */
package com.fenrarex.xrush.toothbrush.bean

/**
 * Every parameter must be given except newGold and newFood, which default to 0. suitPop is
 * List<Any>, so its elements need a type check or cast before use.
 */
data class ParadiseEntity(
    val age: Int,
    val cleanValueSum: Int,
    val currentVedio: List<CurrentVedio>,
    val equipmentStatus: String,
    val feed_status: Boolean,
    val feed_time: Int,
    val foodValue: Int,
    val getGoldShare: Int,//0:未分享
    val getGoldUnlock: Int,//0:未解锁
    val goldValue: Int,
    //用于记录领取后新获取的金币
    var newGold:Int=0,
    var newFood:Int=0,
    val guanzhu_status: Int,
    val image_url: String,
    var loginStatus: Boolean,

    val nick_name: String,
    val guideStatus: Int,
    val toothGuideStatus:Int,
    val segmentumGuideStatus:Int,
    val superPower: List<String>,
    val suitPop: List<Any>,
    val suit_pet_d1: String,
    val suit_pet_d2: String,
    val suit_pet_d3: String,
    val suit_pet_d4: String,
    val toothCounts: Int,
    val toothTimeSum: Int,
    val tooth_status: Int
)
