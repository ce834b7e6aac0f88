/*
 * Presents one Question as a page where the user scores it, either with a slider or with yes and
 * no toggles, and passes each valid score to a ScoreListener. The host must set question and
 * listener before the view is created, because onViewCreated reads the question and its closing
 * refreshScore call can already notify the listener. Input goes through AnswerInputListener, which
 * writes question.score and then calls refreshScore. refreshScore turns that score into the shown
 * text, a colour band with its hint, the slider tints and the callback.
 */
package com.qualelia.footballsession.view.report_screen.slides

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Question

class SlideQuestion : Fragment() {

    private lateinit var tvQuestion: TextView
    private lateinit var tvScore: TextView
    private lateinit var tvScoreComment: TextView
    private lateinit var sbScoreSlide: SeekBar
    private lateinit var tbYes: ToggleButton
    private lateinit var tbNo: ToggleButton
    lateinit var question: Question
    lateinit var listener: ScoreListener

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Rebuilds all score visuals from question.score alone, so it can run after any change to the
     * score, whether that change came from input or from the host.
     */
    fun refreshScore() {
        val scoreString = if (question.score == Question.SCORE_INVALID) "-" else question.score.toString()
        // For yes/no questions the text reads yes only for exactly 76, the value the yes toggle
        // writes. Any other valid score reads as no.
        val scoreText = if (question.type == Question.TYPE_YESNO) {
            when (question.score) {
                Question.SCORE_INVALID -> "-"
                76 -> getString(R.string.yes)
                else -> getString(R.string.no)
            }
        } else scoreString
        tvScore.text = scoreText
        var sliderColor = 0
        var scoreCommentText = ""
        // Branches are tested in order, so each band means below its own bound but at or above the
        // one before. Only the lowest and the top band recolour the toggles. The hint for the
        // matched band is force-unwrapped, so it must be non-null.
        when {
            // invalid score
            question.score <= Question.SCORE_INVALID -> {
                sliderColor = context!!.getColor(R.color.light_grey)
            }
            // minimum score
            question.score < Question.SCORE_25 -> {
                sliderColor = resources.getColor(R.color.score_25_less, null)
                scoreCommentText = question.hint1!!
                tbYes.setBackgroundColor(resources.getColor(android.R.color.darker_gray, null))
                tbNo.setBackgroundColor(sliderColor)
            }
            // below par score
            question.score < Question.SCORE_50 -> {
                sliderColor = resources.getColor(R.color.score_50_less, null)
                scoreCommentText = question.hint2!!
            }
            // on par score
            question.score < Question.SCORE_75 -> {
                sliderColor = resources.getColor(R.color.score_75_less, null)
                scoreCommentText = question.hint3!!
            }
            // top score
            question.score >= Question.SCORE_75 -> {
                sliderColor = resources.getColor(R.color.score_100_less, null)
                scoreCommentText = question.hint4!!
                tbYes.setBackgroundColor(sliderColor)
                tbNo.setBackgroundColor(resources.getColor(android.R.color.darker_gray, null))
            }
        }
        tvScoreComment.text = scoreCommentText
        // The score text takes the band colour only for a valid score and falls back to the normal
        // text colour otherwise.
        tvScore.setTextColor(if(question.score > Question.SCORE_INVALID){ sliderColor } else {resources.getColor(R.color.colorText, null)})
        sbScoreSlide.progressTintList = ColorStateList.valueOf(sliderColor)

        val hsv = FloatArray(3)
        Color.colorToHSV(sliderColor, hsv)
        // Darkens the colour for the slider track by cutting its HSV value to 60% while keeping
        // hue and saturation. For example, a value of 0.9 becomes 0.54.
        hsv[2] *= 0.6f
        sbScoreSlide.progressBackgroundTintList = ColorStateList.valueOf(Color.HSVToColor(hsv))

        // invoke score changed event
        if(question.score > Question.SCORE_INVALID)
            // This fires on every refresh that has a valid score, even when the score did not
            // change.
            listener.onScoreChanged(question)
    }

    /**
     * It is an inner class so it can reach the fragment's views and question. It keeps no state of
     * its own, which is why giving each view a separate instance behaves the same as sharing one.
     */
    inner class AnswerInputListener: SeekBar.OnSeekBarChangeListener, View.OnClickListener {
        override fun onClick(v: View?) {
            when(v) {
                tbYes -> {
                    tbYes.isChecked = true
                    tbNo.isChecked = false
                    if(question.type == Question.TYPE_YESNO)
                        question.score = 76
                }
                tbNo -> {
                    tbYes.isChecked = false
                    tbNo.isChecked = true
                    if(question.type == Question.TYPE_YESNO)
                        question.score = 24
                }
            }
            refreshScore()
        }

        /**
         * This runs for programmatic as well as user changes. Only slide questions copy the
         * progress into the score, but the display refreshes either way.
         */
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if(question.type == Question.TYPE_SLIDE) {
                question.score = progress
            }
            refreshScore()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.f_slide_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvQuestion = view.findViewById(R.id.tv_question)
        val scoreDisplayView = view.findViewById<LinearLayout>(R.id.ll_score)
        tvScore = view.findViewById(R.id.tv_score)
        tvScoreComment = view.findViewById(R.id.tv_score_comment)
        val sliderView = view.findViewById<LinearLayout>(R.id.ll_answer_mode)
        sbScoreSlide = view.findViewById(R.id.sb_score_slider)
        // An unanswered question starts the slider at SCORE_50. The change listener is bound only
        // afterwards, so this does not write into question.score.
        sbScoreSlide.progress = if(question.score == Question.SCORE_INVALID) Question.SCORE_50 else question.score
        val yesNoView = view.findViewById<RadioGroup>(R.id.rg_yesno)
        tbYes = view.findViewById(R.id.tb_yes)
        tbNo = view.findViewById(R.id.tb_no)

        tvQuestion.text = question.title

        // bind listeners
        sbScoreSlide.setOnSeekBarChangeListener(AnswerInputListener())
        tbYes.setOnClickListener(AnswerInputListener())
        tbNo.setOnClickListener(AnswerInputListener())
        refreshScore()

        // Types other than slide and yes/no keep whatever visibility the layout gives these
        // controls.
        if(question.type == Question.TYPE_SLIDE){
            tbYes.visibility = View.GONE
            tbNo.visibility = View.GONE
            sbScoreSlide.visibility = View.VISIBLE
        }

        if(question.type == Question.TYPE_YESNO){
            tbYes.visibility = View.VISIBLE
            tbNo.visibility = View.VISIBLE
            sbScoreSlide.visibility = View.GONE
        }
    }

    /**
     * The host implements this to receive the question each time it holds a valid score.
     */
    interface ScoreListener {
        fun onScoreChanged(question: Question)
    }
}
