/*
 * Holds an immutable set of nine values, four integer fields and five strings among them, and
 * makes it Parcelable. writeToParcel and the Parcel constructor handle the fields in the same
 * order, so reordering or adding a field means changing both together.
 */
package com.fenrarex.xrush.toothbrush.bean

import android.os.Parcel
import android.os.Parcelable

data class BrushDetail(
    val all_time: Int,
    val user_id: String,
    val ul: Int,
    val dl: Int,
    val ur: Int,
    val dr: Int,
    val equipment_status: String,
    val begin_time: String,
    val clean_value: String
) : Parcelable {
    /**
     * Each readString()!! throws a NullPointerException if the parcel holds null at that position.
     * Shifting any read misaligns every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(all_time)
        parcel.writeString(user_id)
        parcel.writeInt(ul)
        parcel.writeInt(dl)
        parcel.writeInt(ur)
        parcel.writeInt(dr)
        parcel.writeString(equipment_status)
        parcel.writeString(begin_time)
        parcel.writeString(clean_value)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BrushDetail> {
        override fun createFromParcel(parcel: Parcel): BrushDetail {
            return BrushDetail(parcel)
        }

        override fun newArray(size: Int): Array<BrushDetail?> {
            return arrayOfNulls(size)
        }
    }
}
