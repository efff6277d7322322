package com.calrirex.BTPrinterHelper;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.juliars.btprinterhelper.R;

final class BluetoothToggleListener
    implements View.OnClickListener
{
    /**
     * Branches on the activity's flag rather than the adapter state. Both branches set the flag at
     * once, without waiting for the adapter.
     * A cancelled enable request resets it.
     */
    public final void onClick(View view)
    {
        if(!activity.enabled)
        {
            if(!activity.bluetoothAdapter.isEnabled())
            {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The result arrives in onActivityResult under request code 8807.
                activity.startActivityForResult(intent, 8807);
            }
            activity.updateBluetoothState(true);
        } else
        {
            if(activity.bluetoothAdapter.isEnabled())
            {
                // disable() completes asynchronously, so the adapter may still be on right after
                // this call.
                activity.bluetoothAdapter.disable();
                Toast.makeText(activity, R.string.btclose, Toast.LENGTH_SHORT).show();
            }
            activity.updateBluetoothState(false);
        }
    }

    final BTPrinterHelperActivity activity;
    
    BluetoothToggleListener(BTPrinterHelperActivity btPrinterHelperActivity)
    {
    	activity = btPrinterHelperActivity;
    }
}
