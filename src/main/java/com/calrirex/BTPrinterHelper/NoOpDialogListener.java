/*
 * Positive-button listener for SendClickListener's alert dialogs; pressing the button does nothing
 * beyond the dialog's own closing.
 */
package com.calrirex.BTPrinterHelper;

import android.content.DialogInterface;

final class NoOpDialogListener
    implements DialogInterface.OnClickListener
{
    public final void onClick(DialogInterface dialog, int which)
    {
    }
    final RTMonitorActivity rtMonitorActivity;
    
    NoOpDialogListener(RTMonitorActivity rtmonitoractivity)
    {
    	rtMonitorActivity = rtmonitoractivity;
    }
}
