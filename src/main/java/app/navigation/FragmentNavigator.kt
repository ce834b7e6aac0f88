/*
 * Runs fragment transactions for an activity, by default in R.id.container. Fragments added here
 * are tagged and named on the back stack by their class name. That lets each add or replace first
 * look the class up with findFragmentByTag and skip a second fragment of the same class.
 * Animations come as four-entry arrays in setCustomAnimations order. The clearing, replacing and
 * adding methods queue their work with commit, while popBackStackInclusive pops immediately.
 */
package app.navigation

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.footballsessions.club.education.android.R
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

object FragmentNavigator
{
    // The order is enter, exit, pop-enter, pop-exit, as setCustomAnimations takes them.
    var enterExitAnims = intArrayOf(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
    // Same order as enterExitAnims: slides in from and out to the bottom going forward, and uses
    // slide_in_top and slide_out_top on pop.
    val slideAnims= intArrayOf(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_top, R.anim.slide_out_top)

    val backStackTags: MutableList<String> = ArrayList()


    // The pops and the commit are both queued, so the pops run first. The new fragment then
    // replaces the container without a back stack entry of its own, leaving it as the root screen
    // with nothing to pop back to.
    fun replaceAndClearBackStack(activity: FragmentActivity, fragment: Fragment, containerViewId: Int = R.id.container) {
        val fm = activity.supportFragmentManager
        val transaction = fm.beginTransaction()

        transaction.replace(containerViewId, fragment)

        val count = fm.backStackEntryCount
        for (i in 0 until count) {
            val backStackEntryId = fm.getBackStackEntryAt(i).id
            // Flag 1 also pops the entry itself
            fm.popBackStack(backStackEntryId, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        transaction.commit()
    }

        // Skips the transaction when a fragment of the same class is already tagged and visible,
        // so picking the current screen again, such as DrawerProfile while it shows, adds no
        // duplicate entry. Otherwise it replaces the container content and pushes a back stack
        // entry.
        fun replaceFragmentAnimated(
            activity: FragmentActivity,
            fragment: Fragment,
            containerId: Int = R.id.container,
            anims: IntArray = enterExitAnims
        ) {
            // Replace the container content with the fragment

            val fragAdded = activity.supportFragmentManager.findFragmentByTag(fragment.javaClass.name)

            if (fragAdded == null || !fragAdded.isVisible) {
                val manager = activity.supportFragmentManager
                val transaction = manager.beginTransaction()
                // anims needs at least four entries; a shorter array throws before anything is
                // committed.
                transaction.setCustomAnimations(anims[0], anims[1], anims[2], anims[3])

                // Checked after beginTransaction, but throwing leaves that transaction
                // uncommitted, so nothing changes.
                if (containerId == 0) {
                    throw IllegalArgumentException("Must use non-zero containerViewId")
                }
                transaction.replace(
                    containerId,
                    fragment,
                    fragment.javaClass.name,
                )
                // The back stack name equals the tag, so popBackStackInclusive with the class name
                // pops back to and past this screen.
                transaction.addToBackStack(fragment.javaClass.name)
                transaction.commit()
            }
        }

        // Adds fragment on top of showing and hides showing in the same transaction. Unlike
        // replaceFragmentAnimated, it does nothing whenever any fragment with that class tag
        // exists, visible or hidden. It always uses enterExitAnims.
        fun showHideFragment(
            activity: FragmentActivity,
            fragment: Fragment,
            showing: Fragment,
            containerId: Int = R.id.container
        ) {
            // Add a fragment to the fragment manager
            val imm: InputMethodManager? =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm != null && imm.isActive) {
                KeyboardHelper.hideKeyboard(activity)
            }
            val fragAdded = activity.supportFragmentManager.findFragmentByTag(fragment.javaClass.name)

            if (fragAdded == null) {
                val manager = activity.supportFragmentManager
                val transaction = manager.beginTransaction()
                transaction.setCustomAnimations(enterExitAnims[0], enterExitAnims[1], enterExitAnims[2], enterExitAnims[3])
                transaction.add(
                    containerId,
                    fragment,
                    fragment.javaClass.name,
                )
                // Hide the fragment that was showing
                // rather than remove it, so it keeps its state
                // for when it is popped back.
                transaction.hide(showing)
                transaction.addToBackStack(fragment.javaClass.name)
                transaction.commit()
            }
        }

        fun addFragmentAnimated (
            activity: FragmentActivity,
            fragment: Fragment,
            containerId: Int = R.id.container,
            anims: IntArray = enterExitAnims
        ) {

            // Only update the frag if it's different
            val fragAdded = activity.supportFragmentManager.findFragmentByTag(fragment.javaClass.name)
            // An add is skipped only when a fragment of the same class already exists and is
            // added.
            if(fragAdded == null || !fragAdded.isAdded)
            {
                // The keyboard is hidden only when an add will actually happen.
                val imm: InputMethodManager? =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (imm != null && imm.isActive) {
                    KeyboardHelper.hideKeyboard(activity)
                }

                val manager = activity.supportFragmentManager
                val transaction = manager.beginTransaction()

                // Add a fragment to the fragment manager
                transaction.setCustomAnimations(anims[0], anims[1], anims[2], anims[3])
                transaction.add(
                    containerId,
                    fragment,
                    fragment.javaClass.name,
                )
                transaction.addToBackStack(fragment.javaClass.name)
                transaction.commit()
            }
        }

        // A null manager does nothing, since the safe call skips evaluating entry!!; otherwise the
        // back stack needs at least one entry for getBackStackEntryAt(0).
        fun popBackStackToRoot(fragmentManager: FragmentManager?) {
            val entry = fragmentManager?.getBackStackEntryAt(0)
            fragmentManager?.popBackStack(
                entry!!.id,
                -1
            )
        }

        // key is the tag, which is the class name for fragments added through this object; true
        // only when found and visible.
        fun isFragmentVisible(activity: FragmentActivity, key: String): Boolean {
            val fragAdded = activity.supportFragmentManager.findFragmentByTag(key)
            return (fragAdded != null && fragAdded.isVisible)
        }

        fun popBackStackInclusive(fm: FragmentManager, transactionName: String?) {
            // Pops the back stack down to and including the entry named transactionName.
            fm.popBackStackImmediate(transactionName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        /** Pops the top entry of the back stack. */
        fun popFragment(fm: FragmentManager) {
            // Queued like commit, so the pop is applied after this returns.
            fm.popBackStack()
        }



}
