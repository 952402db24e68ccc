/*
 * Shows a single-choice list of string-resource labels as radio buttons and passes the chosen
 * resource id to a callback. The adapter owns the selected position. A click re-renders the old
 * and new rows, and onBindViewHolder sets each row's check state from that position.
 */
package app.feedback

import resources.LayoutIds
import viewbinding.viewBinding
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.zenrolio.foundation.android.userinteraction.databinding.ItemFeedbackQuizBinding
import viewbinding.recyclerview.ViewHolderViewBinder

class FeedbackQuizAdapter(private val items: List<Int>, private val itemClickListener: (Int) -> Unit) :
    RecyclerView.Adapter<FeedbackQuizAdapter.QuizViewHolder>() {

    /**
     * -1 means no row is selected, so no button is checked until the first click.
     */
    private var selectedPosition = -1

    inner class QuizViewHolder(
        private val rootView: View,
        private val itemClickListener: (Int) -> Unit
    ) : RecyclerView.ViewHolder(
        rootView
    ) {

        val binding by viewBinding { ViewHolderViewBinder(ItemFeedbackQuizBinding::class.java).bind(this) }

        /**
         * The click listener is set again on every bind, so a recycled holder reports the label it
         * currently shows.
         */
        fun bindLabel(@StringRes resId: Int) {
            binding.radioButton.text = rootView.context.getString(resId)

            itemView.setOnClickListener {
                // Rebinds the previously selected row so that its button is unchecked.
                notifyItemChanged(selectedPosition)

                // Read at click time rather than captured at bind, so it reflects the holder's
                // current position.
                selectedPosition = bindingAdapterPosition

                notifyItemChanged(selectedPosition)

                itemClickListener(resId)
            }
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: QuizViewHolder, position: Int) {
        val label = items[position]
        // Set on every bind, because a recycled view would otherwise keep the check state of its
        // previous row.
        holder.binding.radioButton.isChecked = selectedPosition == position
        holder.bindLabel(label)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(
            LayoutIds.itemFeedbackQuiz, parent, false
        ) ?: throw IllegalStateException("Required value was null.")
        return QuizViewHolder(rootView, itemClickListener)
    }
}
