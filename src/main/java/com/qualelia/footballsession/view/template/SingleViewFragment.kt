/*
 * Inflates ft_single_view and, once the view exists, looks up its image row, email message row,
 * input field, listing and FAB by id.
 */
package com.qualelia.footballsession.view.template

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.footballsessions.club.education.android.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Fragment to render single view with the following view components (layouts)
 * image text
 * image
 * message link
 * input
 * listing
 */
open class SingleViewFragment : Fragment() {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself; passing the container still applies its layout parameters.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.ft_single_view, container, false)

    /**
     * Runs after onCreateView, so every id lookup here searches the ft_single_view hierarchy;
     * findViewById returns null for an id missing from it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val llImage = view.findViewById<LinearLayout>(R.id.ll_image)
        val tvImage = view.findViewById<TextView>(R.id.tv_image)
        val ivImage = view.findViewById<ImageView>(R.id.iv_image)
        val llEmail = view.findViewById<LinearLayout>(R.id.ll_email)
        val tvEmailMessage = view.findViewById<TextView>(R.id.tv_email_message)
        val etInput = view.findViewById<EditText>(R.id.et_input)
        val rvListing = view.findViewById<RecyclerView>(R.id.rv_listing)
        val fab = view.findViewById<FloatingActionButton>(R.id.fab)

    }
}
