/*
 * Bundles one exception's details with a device snapshot and fixed app build values into a single
 * crash record. deviceInfo and appConfig are built when the report is constructed, so they reflect
 * that moment, while exceptionInfo can be replaced afterwards.
 */
package com.brilatia.arya.utils.bean

class CrashReport(
        var exceptionInfo: ExceptionInfo=ExceptionInfo()
) {
    val deviceInfo:DeviceInfo=DeviceInfo()
    val appConfig:AppConfig=AppConfig()

    class ExceptionInfo(
            var lineNumber: Int = 0,
            var time:String ="",
            var className:String="",
            var fileName:String="",
            var methodName:String="",
            var typeInfo:String="",
            var message:String= ""
    )
    class AppConfig {
             val packageName:String="com.brilatia.arya"
             val buildType:String="release"
             val flavor:String=""
             val versionCode:Int=6
             val versionName:String="1.0.7"
    }
}
