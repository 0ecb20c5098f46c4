/*
 * Swaps the fragment in a container, tagged by class name. It commits even after state is saved
 * and runs pending transactions at once, so the new fragment is attached on return.
 */
package com.brilatia.arya.ui.misc

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentSwitcher(private val fragmentManager: FragmentManager) {

  fun showFragment(frameLayout: FrameLayout, fragment: Fragment) {
    val transaction = fragmentManager.beginTransaction()
    transaction.replace(frameLayout.id, fragment, fragment.javaClass.name)
    transaction.commitAllowingStateLoss()
    fragmentManager.executePendingTransactions()
  }
}
