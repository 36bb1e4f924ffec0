/*
 * Builds a full-screen red TextView in code instead of inflating a layout, and fills it from the
 * JSON claim result held in the fragment's arguments. While the view is being built, it also sets
 * the host activity's result. A tap finishes the activity.
 */
package com.garrilix.feed.chat_group.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.feed.R
import com.google.gson.Gson

/** A claimed envelope's page, closed by a tap; leaving it hands the amount back as "chat_group_get_money". */
class ChatGroupResultFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = TextView(inflater.context).apply {
        // requireArguments throws if the fragment has no arguments, so whoever starts this page
        // must put the JSON under chat_group_take_red_result.
        val bean = Gson().fromJson(requireArguments().getString("chat_group_take_red_result"), ChatGroupResultBean::class.java)
        // The result is set here, before any tap, so it is already in place whether the user taps
        // the page or presses back.
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("chat_group_get_money", bean.hongbao_money))
        // is_newer_red is nullable, so only an explicit true picks the newer-user title; null and
        // false both give the ordinary title.
        val title = getString(if (bean.is_newer_red == true) R.string.chat_group_newer_red else R.string.chat_group_red)
        text = getString(R.string.chat_group_result, title, bean.hongbao_money, bean.user_money)
        gravity = Gravity.CENTER
        textSize = 20f
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundColor(0xFFE53935.toInt())
        setOnClickListener { requireActivity().finish() }
    }
}
