/*
 * Broadcast receiver that hands each received context and intent straight to
 * UsbPermissionHelper.onReceive without inspecting them.
 */
package com.torbera.commons

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import unnamed.UsbPermissionHelper

class  UsbReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        UsbPermissionHelper.onReceive(context,intent)
    }
}
