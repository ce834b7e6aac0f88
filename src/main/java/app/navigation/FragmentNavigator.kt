package app.navigation

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.footballsessions.club.education.android.R
import d.l.d.a0
import d.l.d.d_2

object FragmentNavigator
{
    // The order is enter, exit, pop-enter, pop-exit, and transaction.a reads it in that order.
    var enterExitAnims = intArrayOf(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
    val slideAnims= intArrayOf(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_top, R.anim.slide_out_top)

    // Shared process-wide because this is an object singleton.
    val backStackTags: MutableList<String> = ArrayList()


    fun replaceAndClearBackStack(replace: d_2, fragment: Fragment, containerViewId: Int = R.id.container) {
        val fm = replace.g()
        val transaction = d.l.d.a(fm)

        transaction.a(containerViewId, fragment)

        val count = fm.g()
        // Each entry is popped with its id and flag 1, which also removes that entry and
        // everything above it.
        for (i in 0 until count) {
            val backStackEntryId = fm.c(i).d()
            // Flag 1 also pops the entry itself
            fm.a(backStackEntryId, 1)
        }

        // The replace is committed only after the back stack has been cleared, so the new fragment
        // ends up at the root.
        transaction.a()
    }

        fun addFragmentAnimated(
            activity: d_2,
            fragment: Fragment,
            containerId: Int = R.id.container,
            anims: IntArray = enterExitAnims
        ) {
            // Replace the container content with the fragment

            val fragAdded = activity.g().b(fragment.javaClass.name)

            // A fragment of the same class that is already added is not pushed again; it is looked
            // up by class-name tag.
            if (fragAdded == null || !fragAdded.A()) {
                val manager = activity.g()
                val transaction = d.l.d.a(manager)
                // Any anims array shorter than four elements throws here.
                transaction.a(anims[0], anims[1], anims[2], anims[3])

                if (containerId == 0) {
                    throw IllegalArgumentException("Must use non-zero containerViewId")
                }
                // Operation 2 replaces
                transaction.a(
                    containerId,
                    fragment,
                    fragment.javaClass.name,
                    2
                )
                // The back stack entry is named by class, which matches the tag used for the
                // lookup above.
                transaction.a(fragment.javaClass.name)
                transaction.a()
            }
        }

        fun showHideFragment(
            activity: d_2,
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
            val fragAdded = activity.g().b(fragment.javaClass.name)

            // If this class is already present, nothing happens, and the fragment being shown
            // stays visible.
            if (fragAdded == null) {
                val manager = activity.g()
                val transaction = d.l.d.a(manager)
                transaction.a(enterExitAnims[0], enterExitAnims[1], enterExitAnims[2], enterExitAnims[3])
                // Operation 1 adds
                transaction.a(
                    containerId,
                    fragment,
                    fragment.javaClass.name,
                    1
                )
                // Hide the fragment that was showing
                val showingManager = showing.s_2
                // Hiding only works on a fragment owned by the same manager as this transaction.
                if (showingManager != null && showingManager != transaction.r) {
                    throw IllegalStateException("Cannot hide Fragment attached to a different FragmentManager. Fragment $showing is already attached to a FragmentManager.")
                }
                // Op 4 hides the previous fragment instead of removing it, so it keeps its state
                // for when it is popped back.
                transaction.a(a0.a(4, showing))
                transaction.a(fragment.javaClass.name)
                transaction.a()
            }
        }

        fun replaceFragmentAnimated (
            activity: d_2,
            fragment: Fragment,
            containerId: Int = R.id.container,
            anims: IntArray = enterExitAnims
        ) {

            // Only update the frag if it's different
            val fragAdded = activity.g().b(fragment.javaClass.name)
            // An add is skipped only when a fragment of the same class already exists and w() is
            // true.
            if(fragAdded == null || !fragAdded.w())
            {
                val imm: InputMethodManager? =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (imm != null && imm.isActive) {
                    KeyboardHelper.hideKeyboard(activity)
                }

                val manager = activity.g()
                val transaction = d.l.d.a(manager)

                // Add a fragment to the fragment manager
                transaction.a(anims[0], anims[1], anims[2], anims[3])
                transaction.a(
                    containerId,
                    fragment,
                    fragment.javaClass.name,
                    1
                )
                transaction.a(fragment.javaClass.name)
                transaction.a()
            }
        }

        fun popBackStackToRoot(fragmentManager: d.l.d.q?) {
            // Throws if the manager is non-null but has no back stack entry at index 0.
            val entry = fragmentManager?.c(0)
            fragmentManager?.a(
                entry!!.d(),
                -1
            )
        }

        fun isFragmentVisible(activity: d_2, key: String): Boolean {
            val fragAdded = activity.g().b(key)
            return (fragAdded != null && fragAdded.A())
        }

        fun addToBackStack(fm: d.l.d.q, transactionName: String?) {
            // Records a back stack entry with no fragment operations, so Back only pops this
            // marker.
            val bid = fm.i_2(transactionName, -1, 1)
            fm.a(bid, false)
        }



}
