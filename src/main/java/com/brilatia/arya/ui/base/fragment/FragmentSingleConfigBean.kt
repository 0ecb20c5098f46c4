/*
 * Describes one page: its title, a parameter string, the SingleConfigFragment subclass to show and
 * a CmsPageUrlType. It travels as a Parcelable, both alone and nested inside
 * FragmentMultiConfigBean's parcel. The Builder supplies empty strings, DefaultFragment and
 * CmsPageUrlType.Default for anything left unset.
 */
package com.brilatia.arya.ui.base.fragment

import android.os.Parcel
import android.os.Parcelable
import com.brilatia.arya.ui.fragment.DefaultFragment
import com.brilatia.arya.ui.fragment.bean.CmsPageUrlType

class FragmentSingleConfigBean(
    val title: String,
    val fragParamsData: String,
    val clazz: Class<out SingleConfigFragment>,
    val cmsPageUrlType: CmsPageUrlType
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FragmentSingleConfigBean) return false

        return title == other.title &&
                fragParamsData == other.fragParamsData &&
                clazz == other.clazz &&
                cmsPageUrlType == other.cmsPageUrlType
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + fragParamsData.hashCode()
        result = 31 * result + clazz.hashCode()
        result = 31 * result + cmsPageUrlType.hashCode()
        return result
    }

    override fun toString(): String {
        return "FragmentSingleConfigBean(title=$title, fragParamsData=$fragParamsData, " +
                "clazz=$clazz, cmsPageUrlType=$cmsPageUrlType)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(fragParamsData)
        // The class object goes through Java serialization and the enum goes as its name, so
        // reading it back with valueOf needs a constant of that same name.
        parcel.writeSerializable(clazz)
        parcel.writeString(cmsPageUrlType.name)
    }

    companion object CREATOR : Parcelable.Creator<FragmentSingleConfigBean> {
        /**
         * readSerializable returns an untyped object, so the cast to the class type is unchecked;
         * the annotation silences that warning.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): FragmentSingleConfigBean {
            // Mirrors writeToParcel: two strings, then the class, then the enum name. A null
            // string makes its !! throw, and an unknown name makes valueOf throw
            // IllegalArgumentException.
            return FragmentSingleConfigBean(
                title = parcel.readString()!!,
                fragParamsData = parcel.readString()!!,
                clazz = parcel.readSerializable() as Class<SingleConfigFragment>,
                cmsPageUrlType = CmsPageUrlType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<FragmentSingleConfigBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each setter returns the same builder, so calls chain; every call to build creates a new bean
     * from the current values.
     */
    class Builder {
        private var title = ""
        private var fragParamsData = ""
        private var clazz: Class<out SingleConfigFragment> = DefaultFragment::class.java
        private var cmsPageUrlType = CmsPageUrlType.Default

        fun setTitle(title: String) = apply { this.title = title }
        fun setFragParamsData(fragParamsData: String) = apply { this.fragParamsData = fragParamsData }
        fun setClazz(clazz: Class<out SingleConfigFragment>) = apply { this.clazz = clazz }
        fun setCmsPageUrlType(cmsPageUrlType: CmsPageUrlType) = apply { this.cmsPageUrlType = cmsPageUrlType }

        fun build() = FragmentSingleConfigBean(
            title = title,
            fragParamsData = fragParamsData,
            clazz = clazz,
            cmsPageUrlType = cmsPageUrlType
        )
    }
}
