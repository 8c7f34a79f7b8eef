/*
 * Renders a chat-style list of SessionMessage rows in a RecyclerView, and each row shows only the
 * frame that matches its message type. Messages come in through addMessage, or as streamed text
 * through appendToLastAssistant, which keeps growing one assistant entry in place while
 * currentAssistantIndex points at it. endCurrentTurn, clear, or adding a non-assistant message
 * resets that index, so the next streamed text starts a new bubble. A time header appears on the
 * first row and after any five-minute gap, and every bind plays a slide-up animation that is
 * cleared when the view detaches.
 */
package team.starlight.tipperbridge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import team.starlight.tipperbridge.databinding.ItemSessionMessageBinding

class SessionMessageAdapter(
    private val messages: MutableList<SessionMessage> = mutableListOf()
) : RecyclerView.Adapter<SessionMessageAdapter.ViewHolder>() {

    /**
     * Formats hour and minute only, so the headers carry no date.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Position of the assistant message that streamed text is appended to, or -1 when the next
     * text must start a new message.
     */
    private var currentAssistantIndex = -1

    inner class ViewHolder(val binding: ItemSessionMessageBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSessionMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val msg = messages[position]
        val b = holder.binding

        // Hide all
        b.msgTimestamp.visibility = View.GONE
        // Rows are recycled, so every frame is hidden before the matching one is shown; otherwise
        // a frame from the row's previous type could stay visible.
        b.userBubbleFrame.visibility = View.GONE
        b.assistantBubbleFrame.visibility = View.GONE
        b.toolUseFrame.visibility = View.GONE
        b.toolResultFrame.visibility = View.GONE
        b.errorFrame.visibility = View.GONE

        // Show timestamp for first message or after 5-min gap
        if (position == 0 || (msg.timestamp - messages[position - 1].timestamp) > 300000) {
            // 300000 ms is five minutes, measured from the previous message rather than from the
            // last header: rows at 10:00:00 and 10:04:59 share one header, and a row at 10:05:01
            // gets its own.
            b.msgTimestamp.visibility = View.VISIBLE
            b.msgTimestamp.text = timeFormat.format(Date(msg.timestamp))
        }

        // A type that matches no branch leaves every frame hidden, so the row can show at most the
        // time header.
        when (msg.type) {
            "user" -> {
                b.userBubbleFrame.visibility = View.VISIBLE
                b.userMessageText.text = msg.content
            }
            "assistant" -> {
                b.assistantBubbleFrame.visibility = View.VISIBLE
                b.assistantMessageText.text = msg.content
            }
            "tool_use" -> {
                b.toolUseFrame.visibility = View.VISIBLE
                // A null tool name falls back to a generic label.
                val toolLabel = msg.toolName ?: "tool"
                b.toolUseText.text = "\u26a1 [${toolLabel}] ${msg.content}"
            }
            "tool_result" -> {
                b.toolResultFrame.visibility = View.VISIBLE
                // A case-insensitive substring check, so any content containing "error" or "fail",
                // such as "0 failures", gets the cross icon.
                val icon = if (msg.content.contains("error", true) || msg.content.contains("fail", true)) "\u274c" else "\u2705"
                b.toolResultText.text = "$icon ${msg.content}"
            }
            "error" -> {
                b.errorFrame.visibility = View.VISIBLE
                b.errorText.text = "\u26a0 ${msg.content}"
            }
        }

        // This runs on every bind, including each rebind that notifyItemChanged triggers while
        // text is streaming.
        val anim = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.slide_up)
        holder.itemView.startAnimation(anim)
    }

    override fun getItemCount() = messages.size

    fun addMessage(message: SessionMessage) {
        messages.add(message)
        notifyItemInserted(messages.size - 1)
        // Only non-assistant messages end the streaming turn; adding an assistant message directly
        // leaves the index unchanged.
        if (message.type != "assistant") {
            currentAssistantIndex = -1  // Reset for new assistant turn
        }
    }

    /** Append text to the last assistant message, or create a new one. */
    fun appendToLastAssistant(text: String) {
        // The stored index is used only while it is in range and still points at an assistant
        // message; otherwise a new message is started.
        if (currentAssistantIndex >= 0 && currentAssistantIndex < messages.size &&
            messages[currentAssistantIndex].type == "assistant") {
            // Accumulate into existing assistant message
            val updated = messages[currentAssistantIndex].copy(
                content = messages[currentAssistantIndex].content + text
            )
            // The message is replaced with a copy holding the longer text, and that row is
            // rebound. For example, "Hel" followed by "lo" shows "Hello" in one bubble.
            messages[currentAssistantIndex] = updated
            notifyItemChanged(currentAssistantIndex)
        } else {
            // Start a new assistant turn
            addMessage(SessionMessage("assistant", text))
            // This is set after addMessage so that it points at the row just added, which is now
            // the last index.
            currentAssistantIndex = messages.size - 1
        }
    }

    /** Call when the current assistant turn is complete. */
    fun endCurrentTurn() {
        currentAssistantIndex = -1
    }

    fun clear() {
        // The size is taken before clearing so that the removal range covers every old row; with 7
        // rows this notifies a removal of (0, 7).
        val size = messages.size
        messages.clear()
        currentAssistantIndex = -1
        notifyItemRangeRemoved(0, size)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        // Stops the slide-up animation on a detached view so that it does not carry over when the
        // view is reused.
        holder.itemView.clearAnimation()
        super.onViewDetachedFromWindow(holder)
    }
}
