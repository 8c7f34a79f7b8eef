package team.starlight.tipperbridge

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import team.starlight.tipperbridge.databinding.ItemCommandBinding

/** A workspace command: what is sent, and how its card shows it. */
data class WorkspaceCommand(val command: String, val title: Int, val subtitle: Int, val icon: Int)

/** The workspace commands' cards in the Commands tab; a tap runs the command. */
class CommandAdapter(
    private val commands: List<WorkspaceCommand>,
    private val onClick: (WorkspaceCommand) -> Unit
) : RecyclerView.Adapter<CommandAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: ItemCommandBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemCommandBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val command = commands[position]
        holder.binding.commandTitle.setText(command.title)
        holder.binding.commandSubtitle.setText(command.subtitle)
        holder.binding.commandIcon.setImageResource(command.icon)
        holder.binding.root.setOnClickListener { onClick(command) }
    }

    override fun getItemCount() = commands.size
}
