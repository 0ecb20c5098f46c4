/*
 * Throws a plain Throwable on demand so that crash reporting can be exercised.
 */
package com.brilatia.arya.ui.misc.analytics

object CrashTester {

  /**
   * Never returns normally.
   */
  fun throwTestCrash() {
    throw Throwable("test firebase crash!")
  }
}
