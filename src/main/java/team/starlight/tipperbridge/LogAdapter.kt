package team.starlight.tipperbridge

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import team.starlight.tipperbridge.databinding.ItemLogBinding

/** The bridge's log lines, each with its time; works on the caller's list. */
class LogAdapter(
    private val entries: List<Pair<Long, String>>
) : RecyclerView.Adapter<LogAdapter.ViewHolder>() {

    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    inner class ViewHolder(val binding: ItemLogBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemLogBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val (time, line) = entries[position]
        holder.binding.logTimestamp.text = timeFormat.format(Date(time))
        holder.binding.logMessage.text = line
    }

    override fun getItemCount() = entries.size
}
