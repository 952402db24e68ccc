/*
 * Shows a fixed list of purchase features in a RecyclerView, one row per feature. Each row is
 * inflated from item_purchase_feature, its holder exposes a view binding created through the
 * viewBinding delegate, and binding copies the feature's title and summary into it. The list is
 * taken at construction and never changed here, so the item count stays constant.
 */
package purchase.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.android.userinteraction.databinding.ItemPurchaseFeatureBinding

import viewbinding.recyclerview.ViewHolderViewBinder
import viewbinding.viewBinding

internal class PurchaseFeatureAdapter(
    private val features: List<PurchaseFeature>,
) : RecyclerView.Adapter<PurchaseFeatureAdapter.FeatureViewHolder>() {

    override fun getItemCount(): Int {
        return features.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_purchase_feature, parent, false)

        return FeatureViewHolder(checkNotNull(view))
    }

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        holder.binding.title.text = features[position].title
        holder.binding.summary.text = features[position].summary
    }

    class FeatureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding: ItemPurchaseFeatureBinding by viewBinding {
            ViewHolderViewBinder(ItemPurchaseFeatureBinding::class.java).bind(this)
        }
    }
}
