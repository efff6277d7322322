package com.calrirex.BTPrinterHelper;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.juliars.btprinterhelper.R;

/**
 * Builds the device list from discovery broadcasts and reports start and end.
 */
final class DiscoveryReceiver extends BroadcastReceiver
{
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(action.equals("android.bluetooth.device.action.FOUND"))
        {
            BluetoothDevice bluetoothdevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // The key is "name|address". A device with no name gives "null|<address>" because of
            // String.valueOf.
            String newDevice = (new StringBuilder(String.valueOf(bluetoothdevice.getName()))).append("|").append(bluetoothdevice.getAddress()).toString();
            // Duplicates are found by the whole string, so the same address reported under a
            // changed name is listed twice.
            if(activity.deviceList.indexOf(newDevice) == -1)
            {
                activity.deviceList.add(newDevice);
                activity.deviceAdapter.notifyDataSetChanged();
                Toast.makeText(activity, R.string.newdevice, 0).show();
            }
        }
        if(action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED"))
        {
            Toast.makeText(activity, R.string.endsearch, 0).show();
            // The progress dialog is closed through the handler, not here directly.
            activity.dismissHandler.sendEmptyMessage(0);
        }
        if(action.equals("android.bluetooth.adapter.action.DISCOVERY_STARTED"))
            Toast.makeText(activity, R.string.beginsearch, 0).show();
    }

    final BTPrinterHelperActivity activity;
    
    DiscoveryReceiver(BTPrinterHelperActivity bluetoothhelperactivity)
    {
    	activity = bluetoothhelperactivity;
    }
}
