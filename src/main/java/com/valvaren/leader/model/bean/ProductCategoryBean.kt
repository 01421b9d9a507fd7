/*
 * A selectable category name that can travel through a Parcel; CREATOR rebuilds it by reading the
 * fields in the order writeToParcel writes them.
 */
package com.valvaren.leader.model.bean

import android.os.Parcel
import android.os.Parcelable

class ProductCategoryBean(
        var name: String,
        var isSelect: Boolean
):Parcelable {
    /**
     * id is neither written nor read by the parcel code, so it comes back null after unparcelling.
     */
    var id:String? =null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // Stored as 1 or 0; createFromParcel treats any nonzero int as true.
        parcel.writeInt(if (isSelect) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ProductCategoryBean> {
        override fun createFromParcel(parcel: Parcel): ProductCategoryBean {
            return ProductCategoryBean(parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<ProductCategoryBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductCategoryBean> = Creator()
    }


}
