/*
 * Closes the search progress dialog when DiscoveryReceiver posts a message at the end of
 * discovery; the message contents are never read.
 */
package com.calrirex.BTPrinterHelper;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler
{
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        // null when a discovery this screen did not start finishes.
        if(activity.progressDialog != null)
            activity.progressDialog.dismiss();
    }

    final BTPrinterHelperActivity activity;
    
    DismissHandler(BTPrinterHelperActivity btPrinterHelperActivity)
    {
    	activity = btPrinterHelperActivity;
    }
}
