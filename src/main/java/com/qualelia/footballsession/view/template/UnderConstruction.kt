/*
 * Shows the single-text layout tf_single_text and, once created, finds its message TextView by id.
 */
package com.qualelia.footballsession.view.template

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.footballsessions.club.education.android.R

open class UnderConstruction : Fragment() {

    /**
     * Inflated without attaching, because the fragment manager adds the view to the container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.tf_single_text, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val message = view.findViewById<TextView>(R.id.tv_message)
    }
}
