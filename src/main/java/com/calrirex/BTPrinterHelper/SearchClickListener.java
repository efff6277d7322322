/*
 * Starts a fresh device search when none is running and the Bluetooth flag is on. It clears the
 * shared list, refreshes the view and drops the selected device before discovery begins.
 */
package com.calrirex.BTPrinterHelper;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.juliars.btprinterhelper.R;

final class SearchClickListener
    implements View.OnClickListener
{
    public final void onClick(View view)
    {
        // A tap during a search only shows a toast, so the list is not cleared mid-search.
        if(activity.bluetoothAdapter.isDiscovering())
        {
            Toast.makeText(activity, R.string.searchingnow, Toast.LENGTH_SHORT).show();
        } else
        {
            // When the flag is off, the tap does nothing at all.
            if(activity.enabled)
            {
                activity.deviceList.clear();
                activity.deviceAdapter.notifyDataSetChanged();
                activity.selectedDevice = null;
                // DismissHandler closes this dialog on DISCOVERY_FINISHED, which comes only if
                // discovery started.
                if(activity.bluetoothAdapter.startDiscovery())
                    activity.progressDialog = ProgressDialog.show(activity, "", "Searching...");
            }
        }
    }

    final BTPrinterHelperActivity activity;
    
    SearchClickListener(BTPrinterHelperActivity btPrinterHelperActivity)
    {
    	activity = btPrinterHelperActivity;
    }
}
