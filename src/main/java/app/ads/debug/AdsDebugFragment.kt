/*
 * Shows the events held in ToastLogger.eventsStored as a list of timestamped lines that three
 * checkboxes filter. Every checkbox change calls showLog, which copies the shared list, filters
 * and formats it, and installs a new LogAdapter. The adapter then colours each row by the event
 * name it contains.
 */
package app.ads.debug

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import android.graphics.Color

import androidx.fragment.app.ListFragment

import analytics.events.CustomEvent
import analytics.events.SessionEvent

import com.zenrolio.foundation.android.R

import logging.ToastLogger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AdsDebugFragment : ListFragment() {

    /**
     * Each line is prefixed with the event's second value read as epoch milliseconds.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    /**
     * This list is shared with the logger, so showLog copies it while holding its monitor.
     */
    private val events = ToastLogger.eventsStored

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_ads_debug, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val analyticsCheckBox = view.findViewById<CheckBox>(R.id.analytics_check_box)
        val customCheckBox = view.findViewById<CheckBox>(R.id.custom_check_box)
        val bannersCheckBox = view.findViewById<CheckBox>(R.id.banners_check_box)

        analyticsCheckBox.setOnCheckedChangeListener { _, isChecked ->
            showLog(isChecked, bannersCheckBox.isChecked, customCheckBox.isChecked)
        }

        customCheckBox.setOnCheckedChangeListener { _, isChecked ->
            showLog(analyticsCheckBox.isChecked, bannersCheckBox.isChecked, isChecked)
        }

        // Any change to banners clears the other two boxes. A box that was checked then fires its
        // own listener and rebuilds the list. This call then rebuilds it once more with the final
        // states.
        bannersCheckBox.setOnCheckedChangeListener { _, isChecked ->
            analyticsCheckBox.isChecked = false
            customCheckBox.isChecked = false

            showLog(analyticsCheckBox.isChecked, isChecked, customCheckBox.isChecked)
        }

        // Fills the list once using the checkbox states from the layout.
        showLog(analyticsCheckBox.isChecked, bannersCheckBox.isChecked, customCheckBox.isChecked)
    }

    // In banners-only mode the event type filters are not applied
    private fun showLog(showFirebase: Boolean, bannersOnly: Boolean, showCustom: Boolean) {
        // Filtering and formatting run on this copy, not on the shared list.
        setListAdapter(LogAdapter(synchronized(events) { events.toList() }
            .filter {
                // If bannersOnly is false, this filter lets every event through. If bannersOnly is
                // true, only these six names are kept.
                !bannersOnly || it.first.name in listOf(
                    "FirstBannerAdsLoadTime",
                    "BannerAdsRequest",
                    "BannerAdsFail",
                    "BannerAdsLoad",
                    "BannerAdsDisplay",
                    "BannerAdsClick"
                )
            }
            .filter { bannersOnly || showFirebase || it.first !is SessionEvent }
            .filter { bannersOnly || showCustom || it.first !is CustomEvent }
            .map { pair ->
                "${timeFormat.format(Date(pair.second.toLong()))} ${pair.first.name}" + when {
                    // For example, "12:03:05 BannerAdsLoad [a, b]"; an event with no params gets
                    // no suffix.
                    pair.first.params.isEmpty() -> ""
                    else -> " ${listOf(*pair.first.params)}"
                }
            }, requireContext())
        )
    }

    private class LogAdapter(list: List<String>, context: Context) :
        ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
            super.getView(position, convertView, parent).apply {
                findViewById<TextView>(android.R.id.text1).setTextColor(
                    getItem(position).orEmpty().run {
                        // The first match wins, and the test runs on the whole line. A
                        // "FirstBannerAdsLoadTime" row contains "BannerAdsLoad", so it turns
                        // orange.
                        when {
                            contains("BannerAdsRequest") -> Color.parseColor("#2196F3")
                            contains("BannerAdsFail") -> Color.parseColor("#F44336")
                            contains("BannerAdsLoad") -> Color.parseColor("#FF9800")
                            contains("BannerAdsDisplay") -> Color.parseColor("#4CAF50")
                            else -> context.getColor(R.color.debug_log_text)
                        }
                    }
                )
            }
    }
}
