/*
 * Installs itself as the process-wide default uncaught-exception handler and, when a crash occurs,
 * writes a plain-text report to the crash log file before passing the throwable on. The report
 * covers app, device and exception details. One instance is created lazily through the private
 * Instance holder and is reached only through the companion install(). That call must run before
 * any crash can be caught, and it remembers the handler that was already in place so the chain
 * continues. Reports are throttled, so a crash within 1.5 seconds of the last saved one is not
 * written again.
 */
package com.brilatia.arya.utils.crash

import android.os.Process
import com.brilatia.arya.utils.bean.CrashReport
import com.brilatia.arya.utils.locale.LocaleManager
import com.brilatia.arya.utils.io.AppFileDirs
import com.brilatia.arya.utils.io.FileWriteUtils
import com.brilatia.arya.utils.progress.DateUtils
import java.util.Date

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

  private var installed = false

  /**
   * Wall-clock time in milliseconds of the last crash whose report was saved; it starts at 0, so
   * the first crash is always saved.
   */
  private var lastCrashTime: Long = 0

  private var previousHandler: Thread.UncaughtExceptionHandler? = null

  /**
   * 处理未捕获的异常, 我们就可以拿到我们想要的错误信息, 随后你可以将这些信息保存到一个文件里.
   */
  override fun uncaughtException(t: Thread, e: Throwable) {
    var current = System.currentTimeMillis()
    val delta = current - lastCrashTime

    // For example, a crash at 10000 ms is saved and sets lastCrashTime to 10000. A second crash at
    // 11000 (delta 1000) is skipped, and one at 12000 (delta 2000) is saved.
    if (delta > 1500) {
      lastCrashTime = current
      //save error report
      saveReport(e)
    }

    // Hands the throwable to the handler that was the default before install(). If there was none,
    // the process is killed and the VM exits with status 1, so it does not keep running after an
    // uncaught exception.
    previousHandler?.uncaughtException(t, e) ?: run {
      Process.killProcess(Process.myPid())
      System.exit(1)
    }

  }

  /**
   * A second call returns early. This also keeps previousHandler from being set to this handler
   * itself, which would make uncaughtException call itself without end.
   */
  fun install() {
    if (installed) {
      return
    }

    previousHandler = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler(this)

    installed = true
  }

  /**
   * Fills the exception section of a new report with the time, the message (empty when null) and
   * the exception class name. When a stack trace exists, it also records the class, file, method
   * and line of its first element.
   */
  private fun buildReport(e: Throwable): CrashReport {
    val report = CrashReport()

    with(report.exceptionInfo) {
      time = DateUtils.formatDateTime(Date())
      message = e.message ?: ""
      typeInfo = e.javaClass.name
      if (e.stackTrace.isNotEmpty()) {
        val element = e.stackTrace[0]
        lineNumber = element.lineNumber
        className = element.className
        fileName = element.fileName ?: ""
        methodName = element.methodName
      }
    }

    return report
  }

  /**
   * The nested with blocks put the appConfig, deviceInfo and exceptionInfo fields in scope
   * unqualified; a name present on more than one of them resolves to the innermost receiver. The
   * labelled sections are followed by the full stack trace, and the text goes to
   * AppFileDirs.crashLogFile.
   */
  private fun saveReport(e: Throwable) {
    val report = buildReport(e)

    with(report.appConfig) {
      with(report.deviceInfo) {
        with(report.exceptionInfo) {

          val printer = StringBuilder()
          printer.appendLine("-------------------App Info---------------------------")
          printer.appendLine("ApplicationId:${packageName}")
          printer.appendLine("VersionCode:${versionCode}")
          printer.appendLine("VersionName:${versionName}")
          printer.appendLine("BuildType:${buildType}")
          printer.appendLine("Flavor:${flavor}")


          printer.appendLine("-------------------Device Info---------------------------")
          printer.appendLine("Board:${board}")
          printer.appendLine("BootLoader:${bootloader}")
          printer.appendLine("CodeName:${codename}")
          printer.appendLine("Display:${display}")
          printer.appendLine("Device:${device}")
          printer.appendLine("Hardware:${hardware}")
          printer.appendLine("Supported Abis:${supportedAbis}")
          printer.appendLine("Id:${id}")
          printer.appendLine("Incremental:${incremental}")
          printer.appendLine("Manufacturer:${manufacturer}")
          printer.appendLine("Model:${model}")
          printer.appendLine("Product:${product}")
          printer.appendLine("Radio:${radioVersion}")
          printer.appendLine("Release:${release}")
          printer.appendLine("SdkInt:${sdkInt}")
          printer.appendLine("Serial:${serial}")
          printer.appendLine("SystemLocal:${LocaleManager.getSystemLanguageTag()}")
          printer.appendLine("AppLocal:${LocaleManager.getAppLanguageTag()}")

          printer.appendLine("-------------------Exception Info---------------------------")
          printer.appendLine("Time:${time}")
          printer.appendLine("ClassName:${className}")
          printer.appendLine("FileName:${fileName}")
          printer.appendLine("LineNumber:${lineNumber}")
          printer.appendLine("Message:${message}")
          printer.appendLine("MethodName:${methodName}")
          printer.appendLine("TypeInfo:${typeInfo}")
          printer.appendLine(StackTraceFormatter.format(e))

          FileWriteUtils.writeText(AppFileDirs.crashLogFile, printer.toString())
        }
      }
    }
  }

  /**
   * Creates the single CrashHandler on first access, using double-checked locking on the class
   * object. The getter never returns null, which the !! in obtainInstance relies on.
   */
  private object Instance {
    var instance: CrashHandler? = null
      get() {
        if (null == field) {
          synchronized(CrashHandler::class.java) {
            if (null == field) {
              field = CrashHandler()
            }
          }
        }
        return field
      }
  }

  companion object {

    private fun obtainInstance() = Instance.instance!!

    fun install() {
      obtainInstance().install()
    }

  }
}
