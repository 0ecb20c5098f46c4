/*
 * Formats byte sizes, counts and percentages for display and builds HTML text for Android
 * permissions. buildPermissionDescriptions asks the PackageManager about each permission and
 * collects HTML label lines and group labels. It returns both joined, with null for a side that
 * collected nothing.
 */
package com.brilatia.arya.utils.progress

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.core.util.Pair
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

object FormatUtils {

    @Suppress("MagicNumber")
    fun formatFileSize(size: Long): String {
        if (size <= 0) return "0B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB", "EB")
        // digitGroups is the power of 1024 at or below size: 1536 gives log10(1536)/log10(1024) ≈
        // 1.06, so 1, printed as "1.5 KB".
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#.##")
            .format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
    }

    fun formatNumber(number: Long): String {
        // Positive values get grouping separators, so 1234567 gives "1,234,567" in an English
        // locale; negatives are printed raw without grouping.
        return when {
            number > 0 -> DecimalFormat("#,###")
                .format(number)
            number == 0L -> "0"
            else -> number.toString()
        }
    }

    fun buildPermissionDescriptions(
        context: Context,
        permissions: List<String>
    ): Pair<String?, String?> {
        val permLabels = mutableListOf<String>()
        // The HashSet drops duplicate group labels, so the joined order need not follow the input
        // order.
        val permGroups = HashSet<String>()
        val pm = context.packageManager
        for (permName in permissions) {
            var permInfo: android.content.pm.PermissionInfo? = null
            try {
                // Unknown permission names throw here; the exception is dropped and that
                // permission adds neither a label nor a group.
                permInfo = pm.getPermissionInfo(permName, PackageManager.GET_META_DATA)
            } catch (e: Exception) {
            }

            if (permInfo != null) {
                // get permission label
                val permLabel = StringBuilder()
                    .append("&#149;").append("&nbsp;")
                    .append(String.format("<b>%s</b>", permInfo.loadLabel(pm).toString()))

                // get permission description; only permissions with a description are listed
                permInfo.loadDescription(pm)?.let {
                    permLabel.append(String.format("<br><small>%s</small>", it.toString()))
                    permLabels.add(permLabel.toString())
                }
            }

            // get permission group name
            permInfo?.group?.let {
                // Group labels are only gathered below Android Q, so from Q on the second value of
                // the returned pair is always null.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    var permGroupInfo: android.content.pm.PermissionGroupInfo? = null
                    try {
                        permGroupInfo = pm.getPermissionGroupInfo(it, PackageManager.GET_META_DATA)
                    } catch (e: Exception) {
                    }

                    permGroupInfo?.let { pgi ->
                        permGroups.add(pgi.loadLabel(pm).toString())
                    }
                }
            }
        }

        return Pair.create(
            if (permLabels.size > 0) TextUtils.join("<br><br>", permLabels)
            else null,
            if (permGroups.size > 0) TextUtils.join("&nbsp;/&nbsp;", permGroups)
            else null
        )
    }

    @Suppress("MagicNumber")
    fun getPercentage(part: Long, full: Long): Int = when {
        // Returns 0 when full is zero or negative or part exceeds full; part 1 and full 3 give
        // 33.33, truncated to 33.
        full > 0L && part <= full -> (1f * part / full * 100).toInt()
        else -> 0
    }
}
