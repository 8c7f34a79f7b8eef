/*
 * Handles broadcasts that carry a connection flag and an optional workspace name. It stores both
 * in the "tipper_bridge" SharedPreferences and then refreshes the home widgets through
 * QuickWidget.updateAllWidgets, passing the values directly. Broadcasts with any other action are
 * ignored.
 */
package team.starlight.tipperbridge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Widget Update Service
 * 
 * Receives connection state broadcasts to update the home widget.
 */
class WidgetUpdateService : BroadcastReceiver() {
    
    companion object {
        private const val TAG = "WidgetUpdate"
        
        // Broadcast actions
        const val ACTION_WIDGET_UPDATE = "team.starlight.tipperbridge.WIDGET_CONNECTION_UPDATE"
        
        // Extras
        const val EXTRA_CONNECTED = "connected"
        const val EXTRA_WORKSPACE = "workspace"
    }
    
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_WIDGET_UPDATE -> {
                // A missing extra is read as disconnected.
                val connected = intent.getBooleanExtra(EXTRA_CONNECTED, false)
                val workspace = intent.getStringExtra(EXTRA_WORKSPACE)
                
                Log.d(TAG, "Widget update: connected=$connected, workspace=$workspace")
                
                // Update SharedPreferences for widget
                val prefs = context.getSharedPreferences("tipper_bridge", Context.MODE_PRIVATE)
                prefs.edit().apply {
                    putBoolean("widget_connected", connected)
                    // A null workspace removes the stored key, so a stale name is not left behind.
                    if (workspace != null) {
                        putString("widget_workspace", workspace)
                    } else {
                        remove("widget_workspace")
                    }
                    // apply() writes in the background, so the widget refresh below takes the
                    // values directly instead of reading them back from preferences.
                    apply()
                }
                
                // Update widget
                QuickWidget.updateAllWidgets(context, connected, workspace)
            }
        }
    }
}
