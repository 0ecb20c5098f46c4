/*
 * Pairs a package name with a private flag and treats two instances as equal only when both match.
 * Keeping equals and hashCode in step lets instances key hash sets and maps.
 */
package com.brilatia.arya.utils.bean

class PackIconInfo(
        val packName: String,
        private val iconFlag: Long
) {
  override fun equals(other: Any?): Boolean {
    return if (this === other)
      true
    else
      other is PackIconInfo &&
              packName == other.packName &&
              iconFlag == other.iconFlag
  }

  override fun hashCode(): Int {
    var result = packName.hashCode()
    result = 31 * result + iconFlag.hashCode()
    return result
  }

  override fun toString(): String {
    return "AppedIconUrl(packName=$packName, iconFlag=$iconFlag)"
  }

}
