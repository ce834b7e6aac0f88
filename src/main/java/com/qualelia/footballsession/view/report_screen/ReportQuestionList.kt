/*
 * Builds a paged walk-through of the current report. The report's questions are taken in sorted
 * order and turned into slides: a slide opens each four-corner run and each segment run, each
 * question gets its own slide, and one note slide closes the list. SlidePagerAdapter supplies a
 * page for each slide. Every page change goes through showSlide, which builds a Decor from the
 * slide and uses it to colour the toolbar, the help icon and the drawer icons, and to move a white
 * cursor bar to the current question. A second row of tracker bars turns a question's bar green
 * once it has a score. showSlide can only tint the help icon after that item exists, so the first
 * call runs from onCreateOptionsMenu, not onViewCreated.
 */
package com.qualelia.footballsession.view.report_screen

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.data.ClubColors
import app.data.FootballDataStore
import app.data.ReportManager
import app.navigation.ColorParser
import app.navigation.FragmentNavigator
import app.navigation.KeyboardHelper
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.Segment
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.custom_view.AnimatedTextView
import com.qualelia.footballsession.view.report_screen.slides.SlideQuestion
import com.qualelia.footballsession.view.template.HelpFragment
import com.qualelia.footballsession.view.template.NoteFragment
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Hosts the slide pager and receives score changes from each SlideQuestion page, which gets this
 * fragment as its listener in SlidePagerAdapter.getItem.
 */
class ReportQuestionList : Fragment(), SlideQuestion.ScoreListener {

    /**
     * One page of the pager. onViewCreated sets exactly one field per slide, and buildDecor and
     * getItem choose the page type by which field is non-null. As initialSlide, it carries the
     * start request instead.
     */
    data class Slide(var fourCorner:FourCorner? = null,
                     var segment:Segment? = null,
                     var question:Question? = null,
                     var note:Note? = null)
    /**
     * Header and content text, plus two colour strings that ColorParser turns into colours for the
     * toolbar, the icons and the slideable text.
     */
    data class Decor(val header:String, val content:String,
                     val fourCornerColor:String, val contentColor:String)

    lateinit var reportSource:ReportSource
    lateinit var slidePager:ViewPager
    lateinit var slides:List<Slide>
    /**
     * -1 means no start slide has been chosen yet during onViewCreated. After that it holds the
     * index of the slide last passed to showSlide.
     */
    var selectedIndex = -1
    lateinit var slideableText: AnimatedTextView
    lateinit var cursorLayout:LinearLayout
    lateinit var trackerLayout:LinearLayout
    /**
     * Index of the cursor bar currently painted white, so showSlide can clear it before painting
     * the next one.
     */
    var lastCursorIndex = 0
    /**
     * Set in onCreateOptionsMenu. Until the menu exists it is null, and the ?. calls in showSlide
     * and onStop skip the help-icon tint.
     */
    var helpMenuItem:MenuItem? = null
    /**
     * Cleared when the report is already complete on opening, or by the dialog button labelled
     * yes. After that, the completion dialog no longer appears for this fragment.
     */
    var showCompletionPrompt = true

    companion object {
        /**
         * Lives in the companion object, so every instance shares it, and it keeps the last
         * request made through create until the next call.
         */
        var initialSlide = Slide()
        /**
         * A corner opens on that corner's slide; a note opens on the closing note slide. With
         * neither, the pager starts at slide 0.
         */
        fun create(corner: FourCorner? = null, note: Note? = null): ReportQuestionList {
            val rql = ReportQuestionList()
            initialSlide = Slide(corner, note = note)
            return rql
        }
    }

    override fun onStop() {
        // Restores the toolbar and the help icon to the club colour.
        super.onStop()
        val parent = activity
        if (parent != null) {
            val activity = parent as MainActivity
            // Parsed here only for the icon tint; the toolbar gets the club colour string through
            // setToolbar.
            val clubColor = Color.parseColor(ClubColors.clubColorHex)
            setToolbar(activity, "", ClubColors.clubColor)
            // setIconTintList on a menu item needs API 26; older versions tint the icon drawable
            // itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                helpMenuItem?.setIconTintList(ColorStateList.valueOf(clubColor))
            else
                helpMenuItem?.icon?.setTintList(ColorStateList.valueOf(clubColor))
        }
    }

    private fun showSlide(position:Int) {
        val slideSheet = slides[position]
        val decor = buildDecor(slideSheet)
        // The text takes the content colour, so on question slides it shows in the light primary
        // colour, not the corner colour.
        slideableText.setTextColor(ColorParser.parse(decor.contentColor))
        val parent = activity
        if (parent != null) {
            setToolbar(parent as MainActivity, decor.header, decor.fourCornerColor)
        }
        // Tint the help icon, the drawer arrow and the nav icon to the corner colour
        helpMenuItem?.let {
            val iconColor = ColorParser.parse(decor.fourCornerColor)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                it.setIconTintList(ColorStateList.valueOf(iconColor))
            else
                it.icon.setTintList(ColorStateList.valueOf(iconColor))
            val activity = activity as MainActivity
            val arrow = activity.drawerHelper.toggle.getDrawerArrowDrawable()
            arrow.color = iconColor
            val navView = activity.drawerHelper.navIcon
            // SRC_ATOP paints the colour over the icon's visible pixels only, so the icon keeps
            // its shape.
            navView?.setColorFilter(PorterDuffColorFilter(iconColor,
                    PorterDuff.Mode.SRC_ATOP))
        }
        slideSheet.question?.let {
            // Looked up in reportSource.questions, not in slide order, because the cursor bars
            // were created in that list's order. For example, the third question in that list
            // lights bar 2, wherever its slide sits.
            val qIndex = reportSource.questions.indexOf(it)
            cursorLayout.getChildAt(lastCursorIndex).setBackgroundColor(Color.TRANSPARENT)
            cursorLayout.getChildAt(qIndex).setBackgroundColor(
                    Color.WHITE
            )
            lastCursorIndex = qIndex
        }
        // Stored so onCreateOptionsMenu can redraw this same slide when the menu is rebuilt.
        selectedIndex = position
    }

    private fun buildDecor(slide: ReportQuestionList.Slide): Decor {
        val header:String
        val content:String
        val fourCornerColor:String
        val contentColor:String
        // Branches are tried in order, so the first non-null field decides: corner, segment,
        // question with a segment, then note. A question without segment_ falls through to the
        // note or default branch.
        when {
            slide.fourCorner != null -> {
                header = slide.fourCorner?.title ?: "Not available"
                // Corner slides show this report's red flag hint for the corner; segment and
                // question slides show the blue flag hint. A missing flag gives "-".
                content = FootballDataStore.instance.findRedFlag(
                        slide.fourCorner!!, reportSource)?.hint ?: "-"
                fourCornerColor = slide.fourCorner?.color ?: "#ffffff"
                contentColor = fourCornerColor
            }
            slide.segment != null -> {
                header = slide.segment?.title ?: "Not available"
                content = FootballDataStore.instance.findBlueFlag(
                        slide.segment!!, reportSource)?.hint ?: "-"
                fourCornerColor = slide.segment?.fourCorner_?.color ?: "#ffffff"
                contentColor = fourCornerColor
            }
            slide.question?.segment_ != null -> {
                val segment = slide.question!!.segment_!!
                header = segment.title ?: "Not available"
                content = FootballDataStore.instance.findBlueFlag(segment,
                        reportSource)?.hint ?: "-"
                fourCornerColor = segment.fourCorner_?.color ?: "#000000"
                // Integer.toHexString writes all eight ARGB digits, so a colour int 0xFF80CBC4
                // becomes "#ff80cbc4", in #AARRGGBB form.
                contentColor = "#" + Integer.toHexString(
                        resources.getColor(R.color.colorPrimaryLight, null))
            }
            slide.note != null -> {
                header = getString(R.string.comment_help_title)
                content = getString(R.string.comment_help_text)
                // The note slide uses the club colour for both the toolbar and the text.
                fourCornerColor = ClubColors.clubColor
                contentColor = ClubColors.clubColor
            }
            else -> {
                header = "-"
                content = "-"
                fourCornerColor = "#ffffff"
                contentColor = "#ffffff"
            }
        }
        return Decor(header, content, fourCornerColor, contentColor)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.f_report_question_list,
                container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        setHasOptionsMenu(true)
        // The report is read from ReportManager each time the view is created.
        reportSource = ReportManager.currentReport

        // Don't prompt again for a report that is already completed.
        if(reportSource.isCompleted())
            showCompletionPrompt = false

        val slides = ArrayList<Slide>()
        var cornerID:Int? = null
        var segmentID:Int? = null
        // Slides follow the sorted order. A corner slide is added whenever four_corner differs
        // from the previous question's, and a segment slide whenever segment does. For example,
        // q1(A,s1), q2(A,s1), q3(B,s2) give corner A, s1, q1, q2, corner B, s2, q3, then the note:
        // eight slides. Because cornerID starts as null, leading questions without segment_ get no
        // corner slide.
        for (question in reportSource.questions.sorted()) {
            if (question.segment_?.four_corner != cornerID) {
                cornerID = question.segment_?.four_corner
                val corner = FootballDataStore.fourCorners[cornerID]
                slides.add(Slide(fourCorner = corner))
                val requestedCorner = initialSlide.fourCorner
                // Only the first corner slide whose pk matches the request sets the start. If
                // corner B is requested in the example above, slides holds five items once B is
                // added, so selectedIndex is 4.
                if (requestedCorner != null && selectedIndex == -1
                        && requestedCorner.pk == cornerID)
                    selectedIndex = slides.size - 1
            }
            if (question.segment != segmentID) {
                segmentID = question.segment
                val segment = question.segment_
                slides.add(Slide(segment = segment))
            }
            slides.add(Slide(question = question))
        }

        // The last slide is the note.
        slides.add(Slide(note = Note()))
        // A requested note opens the last slide, unless a corner already set the start position.
        if(selectedIndex == -1 && initialSlide.note != null)
            selectedIndex = slides.size - 1
        // A corner with no questions has no slide: start at the first one.
        if(selectedIndex == -1)
            selectedIndex = 0

        // Must be set before the pager adapter below is created, since getCount and getItem read
        // it.
        this.slides = slides

        slideableText = v.findViewById(R.id.atv_slideable)

        cursorLayout = v.findViewById(R.id.ll_question_cursor)
        trackerLayout = v.findViewById(R.id.ll_question_tracker)
        slidePager = v.findViewById(R.id.vp_slides)
        slidePager.setAdapter(SlidePagerAdapter(childFragmentManager))
        // The listener is added after this call, so the start position does not pass through
        // onPageSelected; its showSlide runs from onCreateOptionsMenu instead.
        slidePager.setCurrentItem(selectedIndex)
        slidePager.addOnPageChangeListener(PageChangeListener())

        // One shared params object with width 0 and weight 1 gives every bar an equal share. With
        // 8 questions, each cursor and tracker bar takes one eighth of its row.
        val weightSum = 1.0f
        val params = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT, weightSum)
        for (i in 0 until reportSource.questions.size) {
            val question = reportSource.questions[i]
            val cursorView = View(context)
            cursorView.layoutParams = params
            cursorView.setBackgroundColor(Color.TRANSPARENT)
            cursorLayout.addView(cursorView)
            val trackerView = View(context)
            trackerView.layoutParams = params
            trackerView.setBackgroundColor(Color.TRANSPARENT)
            trackerLayout.addView(trackerView)
            // Questions that already have a score start green; onScoreChanged turns the others
            // green as they are scored.
            if (question.score != Question.SCORE_INVALID)
                trackerView.setBackgroundColor(Color.GREEN)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.help_menu, menu)
        helpMenuItem = menu.findItem(R.id.help)
        // The first showSlide runs here, once helpMenuItem exists, and it runs again whenever the
        // menu is rebuilt.
        showSlide(selectedIndex)
        // Keeps the options menu only while the slide at selectedIndex is a question;
        // onPageSelected repeats this check on every page change.
        setHasOptionsMenu(slides[selectedIndex].question != null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.help -> {
                // Uses the pager's current item, so the help page describes whatever slide is on
                // screen.
                val slideSheet = slides[slidePager.currentItem]
                val decor = buildDecor(slideSheet)
                val hf = HelpFragment.create(
                        decor.header,
                        decor.content,
                        decor.fourCornerColor,
                        true,
                        1)
                val parent = activity
                if (parent != null) {
                    val host = requireActivity()
                    // The help page replaces this fragment, using the slide animations from
                    // FragmentNavigator.
                    FragmentNavigator.replaceFragmentAnimated(host, hf,
                            anims = FragmentNavigator.slideAnims)
                }
                return true
            }
        }
        // Returning false leaves other menu items to other handlers.
        return false
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state;
     * neighbouring pages are created but stay started.
     */
    inner class SlidePagerAdapter(fm:FragmentManager): FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return slides.size
        }

        /**
         * A question slide answers in SlideQuestion, the closing slide edits the report's comment
         * in NoteFragment, and a corner or segment slide shows its flag hint.
         */
        override fun getItem(position: Int): Fragment {
            val slide = slides[position]
            slide.question?.let { question ->
                val fragment = SlideQuestion()
                fragment.question = question
                fragment.listener = this@ReportQuestionList
                return fragment
            }
            if (slide.note != null)
                // The note page opens with the report's current comment.
                return NoteFragment.newInstance(reportSource.comment)
            val decor = buildDecor(slide)
            // Corner and segment slides reuse HelpFragment, with the same Decor text and colour as
            // the toolbar.
            return HelpFragment.create(decor.header, decor.content, decor.fourCornerColor)
        }
    }

    override fun onScoreChanged(question: Question) {
        // Tracker bars follow reportSource.questions order, so indexOf finds this question's bar.
        // The bar stays green from then on.
        trackerLayout.getChildAt(reportSource
                .questions.indexOf(question))
                .setBackgroundColor(Color.GREEN)
    }

    inner class PageChangeListener(): ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float,
                       positionOffsetPixels: Int) {
            // Any scroll movement hides the soft keyboard, so it does not stay open over the next
            // page.
            activity?.let { parent ->
                KeyboardHelper.hideKeyboard(parent)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            // Hide the slideable text.
            slideableText.setVisibility(View.GONE)
        }

        /**
         * Runs for each newly selected page; the start page is shown from onCreateOptionsMenu
         * instead.
         */
        override fun onPageSelected(position: Int) {
            showSlide(position)
            // Show the user a popup if the report is finished.
            if (showCompletionPrompt && reportSource.isCompleted())
                context?.let { c ->
                    val build = getString(R.string.reportsource_completed)
                    val ask = getString(R.string.continue_browsing)
                    val dipScale = c.getResources().displayMetrics.density
                    // 16 dp in pixels: on a display with density 2.0 this is 32 px.
                    val dipPadding = Math.round(16 * dipScale)
                    val buildMessage = TextView(c)
                    buildMessage.text = build
                    buildMessage.textSize = 20.0f
                    buildMessage.setTypeface(buildMessage.typeface,
                            Typeface.BOLD_ITALIC)
                    buildMessage.setPadding(dipPadding, dipPadding,
                            dipPadding, dipPadding)
                    val askMessage = TextView(c)
                    askMessage.text = ask
                    askMessage.textSize = 16.0f
                    askMessage.setPadding(dipPadding, dipPadding,
                            dipPadding, dipPadding)
                    val container = LinearLayout(c)
                    container.orientation = LinearLayout.VERTICAL
                    container.addView(buildMessage)
                    container.addView(askMessage)
                    // OK only closes the dialog. The button labelled yes clears
                    // showCompletionPrompt, so later swipes show no dialog. The button labelled no
                    // pops the back stack and leaves this screen.
                    AlertDialog.Builder(c)
                            .setCancelable(true)
                            .setView(container)
                            .setPositiveButton("OK", null)
                            .setNegativeButton(R.string.yes,
                                    { _, _ ->
                                        showCompletionPrompt = false
                                    })
                            .setNeutralButton(R.string.no,
                                    { _, _ ->
                                        activity!!.supportFragmentManager.popBackStack()
                                    })
                            .show()
                }

            // Same rule as in onCreateOptionsMenu: the options menu is kept only while a question
            // slide is selected.
            setHasOptionsMenu(slides[position].question != null)
        }
    }

}

/**
 * Shows title in the toolbar on color (a colour string such as "#RRGGBB"), the title in black or
 * white, whichever reads better on it.
 */
private fun setToolbar(activity: MainActivity, title: String, color: String) {
    activity.toolbar.title = title
    activity.toolbar.setBackgroundColor(ColorParser.parse(color))
    activity.toolbar.setTitleTextColor(ColorParser.contrastColor(color))
}
