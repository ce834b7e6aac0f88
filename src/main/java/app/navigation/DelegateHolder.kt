/*
 * Fragment lifecycle callbacks that override nothing and hold a reassignable activity.
 */
package app.navigation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

class DelegateHolder(var delegate: AppCompatActivity) : FragmentManager.FragmentLifecycleCallbacks()
