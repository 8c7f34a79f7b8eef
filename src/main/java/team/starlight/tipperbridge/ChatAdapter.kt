/*
 * Shows a mutable list of ChatMessage items in a RecyclerView and picks a user or AI row layout
 * from each message's isUser flag. The adapter shares the list passed to it, so messages should be
 * added through addMessage, which pairs the insert with its notification. Each bind formats the
 * timestamp as hours and minutes and replays a slide-up animation. That animation is cleared when
 * the row leaves the window.
 */
package team.starlight.tipperbridge

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import team.starlight.tipperbridge.databinding.ItemChatAiBinding
import team.starlight.tipperbridge.databinding.ItemChatUserBinding

class ChatAdapter(
    private val messages: MutableList<ChatMessage>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_USER = 0
        private const val VIEW_TYPE_AI = 1
    }

    /**
     * SimpleDateFormat is not thread-safe; here it is used only during binding, which RecyclerView
     * runs on the main thread.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun getItemViewType(position: Int): Int {
        return if (messages[position].isUser) VIEW_TYPE_USER else VIEW_TYPE_AI
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_USER) {
            val binding = ItemChatUserBinding.inflate(inflater, parent, false)
            UserViewHolder(binding)
        } else {
            val binding = ItemChatAiBinding.inflate(inflater, parent, false)
            AiViewHolder(binding)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val msg = messages[position]
        val timeStr = timeFormat.format(Date(msg.timestamp))
        // Both holder types set the same two fields; the branch exists only because their binding
        // classes differ.
        when (holder) {
            is UserViewHolder -> {
                holder.binding.messageText.text = msg.text
                holder.binding.messageTime.text = timeStr
            }
            is AiViewHolder -> {
                holder.binding.messageText.text = msg.text
                holder.binding.messageTime.text = timeStr
            }
        }
        val anim = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.slide_up)
        holder.itemView.startAnimation(anim)
    }

    override fun getItemCount(): Int = messages.size

    fun addMessage(message: ChatMessage) {
        messages.add(message)
        // The message is appended, so its position is the last index: a list of size 5 after
        // adding gives position 4.
        notifyItemInserted(messages.size - 1)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        holder.itemView.clearAnimation()
        super.onViewDetachedFromWindow(holder)
    }

    inner class UserViewHolder(val binding: ItemChatUserBinding)
        : RecyclerView.ViewHolder(binding.root)

    inner class AiViewHolder(val binding: ItemChatAiBinding)
        : RecyclerView.ViewHolder(binding.root)
}
