/*
 * Shows one feedback stage, passed in through newInstance, either as a clickable question list or
 * as a free-text input bubble. onCreate installs horizontal shared-axis transitions, and
 * onViewCreated calls showStage, which picks the layout by stage type, sets the title and tells
 * the host which kind is shown. The three public listeners are lateinit, so the host must assign
 * them before the view is created. onStageChangeListener is called in both branches,
 * onItemClickListener goes to the quiz adapter and onMessageReadyListener receives the text after
 * each edit.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import resources.ColorIds
import resources.DimenIds
import resources.LayoutIds
import resources.ResourceIds

import app.feedback.FeedbackQuizAdapter

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.util.TypedValueCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import viewbinding.FragmentBinder
import viewbinding.viewBinding
import fragmentargs.argument
import typeface.FontWeight
import typeface.createTypeface

import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.transition.MaterialSharedAxis
import com.zenrolio.foundation.android.userinteraction.databinding.FragmentFeedbackBinding

public class FeedbackFragment : Fragment(LayoutIds.fragmentFeedback) {
    private val binding: FragmentFeedbackBinding by viewBinding(FragmentBinder(FragmentFeedbackBinding::class.java)::bind)

    /**
     * Held through the argument delegate and assigned only in newInstance, so it must be set
     * before the fragment's view is created.
     */
    private var stage: TitledStage by argument()

    public lateinit var onItemClickListener: (Int) -> Unit

    public lateinit var onStageChangeListener: (Boolean) -> Unit

    public lateinit var onMessageReadyListener: (String) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureTransitions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showStage()
    }

    private fun configureTransitions() {
        // All four transitions animate only the view with this id; enter and exit run forward,
        // reenter and return run backward, so going back reverses the slide direction.
        ResourceIds.transitionTarget.let { targetId ->
            reenterTransition = MaterialSharedAxis(MaterialSharedAxis.X, false).addTarget(targetId)
            exitTransition = MaterialSharedAxis(MaterialSharedAxis.X, true).addTarget(targetId)
            enterTransition = MaterialSharedAxis(MaterialSharedAxis.X, true).addTarget(targetId)
            returnTransition = MaterialSharedAxis(MaterialSharedAxis.X, false).addTarget(targetId)
        }
    }

    private fun createBubbleBackground(): Drawable {
        val context = requireContext()
        return MaterialShapeDrawable.createWithElevationOverlay(context).apply {
            // The 8dp corner radius is converted with the system display metrics rather than the
            // context's own resources.
            setCornerSize(AbsoluteCornerSize(TypedValueCompat.dpToPx(8f, Resources.getSystem().displayMetrics)))
            setStrokeWidth(context.resources.getDimension(DimenIds.bubbleStrokeWidth))
            // checkNotNull throws IllegalStateException if a color resource yields no state list.
            setStrokeColor(checkNotNull(ContextCompat.getColorStateList(context, ColorIds.bubbleStroke)))
            setFillColor(checkNotNull(ContextCompat.getColorStateList(context, ColorIds.bubbleFill)))
        }
    }

    /**
     * InputStage and IssueStage share the text-input layout and differ only in their title
     * resource.
     */
    private fun showStage() = when (stage) {
        is QuestionStage -> showQuestionStage(stage as QuestionStage)
        is InputStage, is IssueStage -> showInputStage(stage.stageTitleRes)
    }

    private fun showInputStage(titleRes: Int) {
        setTitle(titleRes)

        binding.userFeedback.run {
            background = createBubbleBackground()
            visibility = View.VISIBLE
            // Each edit reports the whole current text, so the host always holds the latest
            // message, including an empty one after the field is cleared.
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    onMessageReadyListener(s.toString())
                }
            })
        }

        // true tells the host that a text-input stage is shown; the question stage sends false.
        onStageChangeListener(true)
    }

    private fun showQuestionStage(stage: QuestionStage) {
        setTitle(stage.stageTitleRes)

        binding.questionsList.run {
            overScrollMode = View.OVER_SCROLL_NEVER
            // The adapter gets the host's listener directly, so item clicks are passed through
            // without any handling in this fragment.
            adapter = FeedbackQuizAdapter(stage.questionTextItemsRes, onItemClickListener)
            layoutManager = LinearLayoutManager(this@FeedbackFragment.context)
            visibility = View.VISIBLE
            // With no item animator, list updates appear without change animations.
            itemAnimator = null
        }

        onStageChangeListener(false)
    }

    private fun setTitle(titleRes: Int) {
        binding.title.run {
            text = getString(titleRes)
            // Rebuilds the title typeface from its current one at the medium weight value.
            typeface = createTypeface(
                requireContext(),
                typeface,
                FontWeight.MEDIUM.weight
            )
        }
    }

    companion object {
        fun newInstance(stage: TitledStage) = FeedbackFragment().apply {
            this.stage = stage
        }
    }

}
