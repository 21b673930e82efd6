/*
 * Carries a share background's page index, name and image address through an Android Parcel.
 * writeToParcel and createFromParcel form one fixed layout: a presence flag int, the page when
 * present, then the two strings.
 */
package com.fenrarex.xrush.toothbrush.bean

import android.os.Parcel
import android.os.Parcelable

//currentPage 当前背景 backName 背景名称 backImg 图片的地址
data class ShareBgEntity(
    val currentPage: Int?,
    val backName: String?,
    val backImg: String?//背景图片
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ShareBgEntity> {
        override fun createFromParcel(parcel: Parcel): ShareBgEntity {
            // a non-zero flag precedes a present currentPage
            return ShareBgEntity(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ShareBgEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match createFromParcel exactly, or every later read shifts onto the
     * wrong value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // Example: currentPage 3 writes 1 then 3, while null writes only 0, so the reader does
            // one read, not two.
            if (currentPage != null) {
                writeInt(1)
                writeInt(currentPage)
            } else {
                writeInt(0)
            }
            // Both strings may be null.
            this.writeString(this@ShareBgEntity.backName)
            this.writeString(this@ShareBgEntity.backImg)
        }

    }
}
