/*
 * Holds one install job's package identity, version, file path, type and progress, with value
 * equality over all ten constructor properties. The mutable api and percent take part in equals
 * and hashCode, so the same task compares and hashes differently once its progress changes.
 */
package com.brilatia.components.installer.model

/**
 * 安装任务
 *
 * @property packageName 包名
 * @property versionName 版本名称
 * @property versionCode 版本号
 * @property label 显示名称
 * @property path 安装包路径
 * @property type 文件类型
 * @property percent 进度
 */
class InstallTask constructor(
    val packageName: String? = null,
    val versionName: String? = null,
    val versionCode: Long = -1,
    val label: String? = null,
    val path: String? = null,
    val type: String? = null,
    var api: String? = null,
    var percent: Int = -1,
    val isContainObb: Boolean = false,
    val isApks: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstallTask) return false

        return packageName == other.packageName &&
                versionName == other.versionName &&
                versionCode == other.versionCode &&
                label == other.label &&
                path == other.path &&
                type == other.type &&
                api == other.api &&
                percent == other.percent &&
                isContainObb == other.isContainObb &&
                isApks == other.isApks
    }

    override fun hashCode(): Int {
        // Uses Kotlin's nullable hashCode extension, which gives 0 for a null packageName.
        var result = packageName.hashCode()
        result = 31 * result + (versionName?.hashCode() ?: 0)
        result = 31 * result + versionCode.hashCode()
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (api?.hashCode() ?: 0)
        result = 31 * result + percent.hashCode()
        result = 31 * result + (if (isContainObb) 1 else 0)
        result = 31 * result + (if (isApks) 1 else 0)
        // Worked example with all defaults: every nullable field adds 0 and versionCode -1L hashes
        // to 0. Percent -1 then makes the result -1, and the two false flags give -31 and finally
        // -961.
        return result
    }

    override fun toString(): String {
        return "InstallTask(packageName=$packageName, versionName=$versionName, versionCode=$versionCode, label=$label, path=$path, type=$type, api=$api, percent=$percent, isContainObb=$isContainObb, isApks=$isApks)"
    }
}
