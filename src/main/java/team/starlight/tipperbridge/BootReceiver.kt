/*
 * Reads saved connection settings whenever a broadcast with an action arrives and, if they allow
 * it, starts DevBridgeService as a foreground service with the URL and key as extras.
 */
package team.starlight.tipperbridge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * BootReceiver -- starts the dev bridge service automatically if the user
 * has auto-connect enabled and a non-blank saved WebSocket URL.
 */
class BootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "TipperBridge"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts without an action are ignored before any preferences are read.
        val action = intent.action ?: return
        Log.i(TAG, "BootReceiver triggered: $action")

        val prefs = context.getSharedPreferences("tipper_bridge", Context.MODE_PRIVATE)
        val wsUrl = prefs.getString("ws_url", "") ?: ""
        val apiKey = prefs.getString("api_key", "") ?: ""
        // A missing auto_connect entry counts as enabled, so only a blank URL or an explicit false
        // skips the start.
        val autoConnect = prefs.getBoolean("auto_connect", true)

        if (wsUrl.isNotBlank() && autoConnect) {
            Log.i(TAG, "BootReceiver: Auto-starting dev bridge service")
            val serviceIntent = Intent(context, DevBridgeService::class.java).apply {
                putExtra("ws_url", wsUrl)
                putExtra("api_key", apiKey)
            }
            // A service started this way must promote itself to the foreground soon after
            // starting.
            context.startForegroundService(serviceIntent)
        } else {
            Log.w(TAG, "BootReceiver: No saved URL or auto-connect disabled -- skipping")
        }
    }
}
