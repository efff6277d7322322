/*
 * Turns discovery broadcasts into updates on the main screen. Each found device becomes a
 * "name|address" entry, added to the shared list only if an equal entry is not already there. The
 * end of a search posts a message that makes DismissHandler close the progress dialog, and the
 * start of a search only shows a toast.
 */
package com.calrirex.BTPrinterHelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.juliars.btprinterhelper.R;

final class DiscoveryReceiver extends BroadcastReceiver
{
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(action.equals(BluetoothDevice.ACTION_FOUND))
        {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The key is "name|address". A device with no name gives "null|<address>" because of
            // string concatenation.
            String newDevice = device.getName() + "|" + device.getAddress();
            // indexOf compares with equals, so a device reported several times in one search is
            // listed once.
            if(activity.deviceList.indexOf(newDevice) == -1)
            {
                activity.deviceList.add(newDevice);
                activity.deviceAdapter.notifyDataSetChanged();
                Toast.makeText(activity, R.string.newdevice, Toast.LENGTH_SHORT).show();
            }
        }
        // Separate checks rather than else-if, which is harmless because an action matches at most
        // one of them.
        if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        {
            Toast.makeText(activity, R.string.endsearch, Toast.LENGTH_SHORT).show();
            // DismissHandler ignores the message contents, so the 0 carries no meaning.
            activity.dismissHandler.sendEmptyMessage(0);
        }
        if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
            Toast.makeText(activity, R.string.beginsearch, Toast.LENGTH_SHORT).show();
    }

    final BTPrinterHelperActivity activity;
    
    DiscoveryReceiver(BTPrinterHelperActivity btPrinterHelperActivity)
    {
    	activity = btPrinterHelperActivity;
    }
}
