package team.starlight.tipperbridge

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

/**
 * Home-screen widget: the bridge's connection state, a Chat button that opens the app on the chat
 * tab, and four workspace commands that go to DevBridgeService.
 */
class QuickWidget : AppWidgetProvider() {

    companion object {
        /** Widget button id to the workspace command it sends. */
        private val COMMAND_BUTTONS = listOf(
            R.id.widget_btn_save_all to "save_all",
            R.id.widget_btn_run_tests to "run_tests",
            R.id.widget_btn_git_status to "git_status",
            R.id.widget_btn_diagnostics to "diagnostics"
        )

        fun updateAllWidgets(context: Context, connected: Boolean, workspace: String?) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, QuickWidget::class.java))
            if (ids.isNotEmpty()) {
                manager.updateAppWidget(ids, buildViews(context, connected, workspace))
            }
        }

        private fun buildViews(context: Context, connected: Boolean, workspace: String?): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget_layout)
            views.setTextColor(
                R.id.widget_status_dot,
                context.getColor(if (connected) R.color.status_connected else R.color.status_disconnected)
            )
            views.setTextViewText(
                R.id.widget_status_text,
                when {
                    !connected -> context.getString(R.string.disconnected)
                    workspace != null -> context.getString(R.string.connected_to, workspace)
                    else -> context.getString(R.string.connected)
                }
            )

            val chatIntent = Intent(context, MainActivity::class.java)
                .putExtra(MainActivity.EXTRA_TAB, MainActivity.TAB_CHAT)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            views.setOnClickPendingIntent(
                R.id.widget_btn_chat,
                PendingIntent.getActivity(context, 0, chatIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            )

            COMMAND_BUTTONS.forEachIndexed { index, (buttonId, command) ->
                val intent = Intent(context, DevBridgeService::class.java)
                    .putExtra(DevBridgeService.EXTRA_COMMAND, command)
                views.setOnClickPendingIntent(
                    buttonId,
                    PendingIntent.getForegroundService(context, index + 1, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                )
            }
            return views
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val prefs = context.getSharedPreferences("tipper_bridge", Context.MODE_PRIVATE)
        appWidgetManager.updateAppWidget(
            appWidgetIds,
            buildViews(context, prefs.getBoolean("widget_connected", false), prefs.getString("widget_workspace", null))
        )
    }
}
