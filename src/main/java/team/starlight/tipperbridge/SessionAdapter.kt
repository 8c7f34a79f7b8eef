package team.starlight.tipperbridge

import android.content.res.ColorStateList
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import team.starlight.tipperbridge.databinding.ItemSessionBinding

/** The desktop's AI sessions; a tap opens one. Works on the caller's list. */
class SessionAdapter(
    private val sessions: List<Session>,
    private val onClick: (Session) -> Unit
) : RecyclerView.Adapter<SessionAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: ItemSessionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemSessionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val session = sessions[position]
        val b = holder.binding
        val context = b.root.context
        b.sessionTitle.text = session.title
        b.sessionStatusLabel.text = session.status
        // Only a running session shows green.
        b.sessionStatusDot.backgroundTintList = ColorStateList.valueOf(context.getColor(
            if (session.status == "running") R.color.status_connected else R.color.text_secondary
        ))
        b.sessionMessageCount.text = context.getString(R.string.session_messages, session.messageCount)
        b.sessionLastActive.text = DateUtils.getRelativeTimeSpanString(session.lastActiveAt)
        b.sessionClients.text = context.getString(R.string.session_clients, session.clients.size)
        b.sessionCost.text = String.format(Locale.US, "$%.2f", session.cost)
        b.root.setOnClickListener { onClick(session) }
    }

    override fun getItemCount() = sessions.size
}
