/*
 * Holds one suit entry with its lock, selection and in-use flags, and makes it Parcelable so it
 * can travel in an Intent or Bundle. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so both must change together.
 */
package com.fenrarex.xrush.toothbrush.bean

import android.os.Parcel
import android.os.Parcelable

data class AllSuit(
    var isLock: Boolean,
    val suit: Int,
    val suit_detail: String,
    val suit_img: String,
    val goldValue: Int,
    var selected: Boolean = false,
    var using: Boolean = false
) : Parcelable {
    /**
     * Booleans travel as ints; any non-zero int reads back as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isLock) 1 else 0)
        parcel.writeInt(suit)
        parcel.writeString(suit_detail)
        parcel.writeString(suit_img)
        parcel.writeInt(goldValue)
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeInt(if (using) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses CREATOR to rebuild single instances and typed arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AllSuit> {
        override fun createFromParcel(parcel: Parcel): AllSuit {
            return AllSuit(parcel)
        }

        override fun newArray(size: Int): Array<AllSuit?> {
            return arrayOfNulls(size)
        }
    }
}
