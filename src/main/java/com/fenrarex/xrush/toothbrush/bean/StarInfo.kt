/*
 * Carries one star's ids, names, URLs, lock state, unlock count and coin value, and lets it travel
 * between Android components as a Parcel. writeToParcel and Creator.createFromParcel must handle
 * the same fields in the same order and types.
 */
package com.fenrarex.xrush.toothbrush.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * star_id and starId, star_detail_url and starDetailUrl, and star_name and starName are separate
 * fields, and each is parceled on its own.
 */
data class StarInfo(

    val star_id: Int,
    val star_detail_url: String,
    val starId: Int,
    val isLock: Boolean,
    val starDetailUrl: String,
    val animalUnlockNums: Int,
    val animalNum: String,
    val starName: String,
    val star_name: String,
    val starUrl: String,
    val starLockPicUrl: String,
    val starDescription: String,
    val goldCoinValue: Int,
    var showUnlockBtn: Boolean = false // 控制解锁按钮显示状态的字段

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(star_id)
        parcel.writeString(star_detail_url)
        parcel.writeInt(starId)
        // Booleans are written as ints: 1 for true and 0 for false.
        parcel.writeInt(if (isLock) 1 else 0)
        parcel.writeString(starDetailUrl)
        parcel.writeInt(animalUnlockNums)
        parcel.writeString(animalNum)
        parcel.writeString(starName)
        parcel.writeString(star_name)
        parcel.writeString(starUrl)
        parcel.writeString(starLockPicUrl)
        parcel.writeString(starDescription)
        parcel.writeInt(goldCoinValue)
        // showUnlockBtn is mutable, so its value at write time is what gets parceled, not the
        // default false.
        parcel.writeInt(if (showUnlockBtn) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StarInfo> = Creator()
    }

    class Creator : Parcelable.Creator<StarInfo> {
        override fun createFromParcel(parcel: Parcel) : StarInfo {
            // Reads in write order. readString()!! throws if a null string comes back, and any
            // nonzero int reads as true.
            return StarInfo(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<StarInfo?> {
            return Array(size) { null }
        }
    }
}
