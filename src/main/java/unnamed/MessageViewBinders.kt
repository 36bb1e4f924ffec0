/*
 * Binders for a multi-type chat list. The base binder inflates the left chat layout and fills in
 * avatar, name and text. Each message kind subclasses it to change the bubble colour, mirror the
 * layout, or rewrite the name or text. Colours are ARGB longs that become Int only when they are
 * set. The red envelope binder passes taps to its listener.
 */
package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.*

/** A chat message: avatar, name and the text in a bubble of the given colour. */
open class MessageViewBinder<T : MessageBean>(private val bubble: Long = 0xFFFFFFFF) : ItemViewBinder<T, MessageViewBinder.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.iv_avatar)
        val name: TextView = view.findViewById(R.id.tv_name)
        val msg: TextView = view.findViewById(R.id.tv_msg)
    }

    // Every subclass shares this layout; the right-hand binder mirrors it instead of inflating its
    // own.
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        Holder(inflater.inflate(R.layout.item_chat_left, parent, false))

    override fun onBindViewHolder(holder: Holder, item: T) {
        holder.name.text = item.name
        holder.msg.text = item.msg
        // toInt keeps the low 32 bits, so 0xFFFFFFFF becomes -1, which is opaque white.
        holder.msg.setBackgroundColor(bubble.toInt())
        // The list's context must be an Activity, or this cast throws. A null avatar becomes an
        // empty url, and ImageLoadHelper then shows its placeholder.
        ImageLoadHelper.load(holder.itemView.context as Activity, item.touxiang ?: "", holder.avatar)
    }
}

class MessageLeftTextViewBinder : MessageViewBinder<MessageLeftTextBean>()

/** The user's own messages: the left layout mirrored. */
class MessageRightTextViewBinder : MessageViewBinder<MessageRightTextBean>(0xFF95EC69) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        super.onCreateViewHolder(inflater, parent).apply { itemView.layoutDirection = View.LAYOUT_DIRECTION_RTL }
}

class MessageLeftADViewBinder : MessageViewBinder<MessageLeftADBean>(0xFFDCEBFB) {
    override fun onBindViewHolder(holder: Holder, item: MessageLeftADBean) {
        super.onBindViewHolder(holder, item)
        // Overwrites the plain name set by super with the formatted ad name.
        holder.name.text = holder.itemView.context.getString(R.string.chat_group_ad_name, item.name)
    }
}

interface RedEnvelopeListener {
    fun openRedEnvelope(redEnvelopeBean: MessageLeftRedEnvelopeBean)
}

/** A red envelope: bright while unclaimed, faded with its state once claimed or gone. */
class MessageLeftRedEnvelopeViewBinder(private val listener: RedEnvelopeListener) : MessageViewBinder<MessageLeftRedEnvelopeBean>() {
    override fun onBindViewHolder(holder: Holder, item: MessageLeftRedEnvelopeBean) {
        super.onBindViewHolder(holder, item)
        // A missing status counts as 1, the unclaimed state drawn in bright colours.
        val status = item.hb_status ?: 1
        val states = holder.itemView.resources.getStringArray(R.array.chat_group_red_status)
        // For example, status 1 adds states[1] as a second line; a status outside the array adds
        // an empty line.
        holder.msg.text = "${item.msg}\n${states.getOrElse(status) { "" }}"
        holder.msg.setBackgroundColor(if (status == 1) 0xFFF2703A.toInt() else 0xFFF6D3BC.toInt())
        holder.msg.setTextColor(if (status == 1) 0xFFFFFFFF.toInt() else 0xFF7A5A48.toInt())
        // Set on every bind, so a recycled holder always reports the item it currently shows.
        holder.msg.setOnClickListener { listener.openRedEnvelope(item) }
    }
}
