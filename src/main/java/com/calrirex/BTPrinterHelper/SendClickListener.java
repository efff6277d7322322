/*
 * Sends the trimmed text of the command box as GB2312 bytes over the shared socket's output stream
 * and shows the outcome in the status text. Empty input, a null stream and any exception all set a
 * red "Failed!" status and show a dialog. A successful send sets a green status and empties the
 * box.
 */
package com.calrirex.BTPrinterHelper;

import android.graphics.Color;
import android.view.View;

final class SendClickListener
    implements View.OnClickListener
{
    public final void onClick(View v)
    {
        try
        {
            // A null static socket throws a NullPointerException here, which the catch below turns
            // into the failure dialog.
            if(BTPrinterHelperActivity.socket.getOutputStream() != null)
            {
                // Whitespace-only input counts as empty: "   " trims to "".
                if(rtMonitorActivity.commandInput.getText().toString().trim() == null || rtMonitorActivity.commandInput.getText().toString().trim().equals(""))
                {
                    rtMonitorActivity.sendStatusText.setText("Failed!");
                    rtMonitorActivity.sendStatusText.setTextColor(Color.RED);
                    (new android.app.AlertDialog.Builder(rtMonitorActivity)).setTitle("").setMessage("Command can not be empty!").setPositiveButton("OK", new NoOpDialogListener(rtMonitorActivity)).show();
                } else
                {
                    rtMonitorActivity.outputStream = BTPrinterHelperActivity.socket.getOutputStream();
                    // Encodes with GB2312; an unsupported charset throws an exception that the
                    // catch below handles.
                    byte byteCommand[] = rtMonitorActivity.commandInput.getText().toString().trim().getBytes("GB2312");
                    // Writes the raw bytes with no terminator added, and trim has already removed
                    // any leading or trailing line break.
                    rtMonitorActivity.outputStream.write(byteCommand);
                    rtMonitorActivity.sendStatusText.setText("Success!");
                    rtMonitorActivity.sendStatusText.setTextColor(Color.GREEN);
                    // The box is cleared only after a successful write, so failed input stays for
                    // a retry.
                    rtMonitorActivity.commandInput.setText("");
                }
            } else
            {
                rtMonitorActivity.sendStatusText.setText("Failed!");
                rtMonitorActivity.sendStatusText.setTextColor(Color.RED);
                (new android.app.AlertDialog.Builder(rtMonitorActivity)).setTitle("").setMessage("Cann't Connect BuleTooth Device").setPositiveButton("OK", new NoOpDialogListener(rtMonitorActivity)).show();
            }
        }
        catch(Exception e) {
            // Catches every exception, including IOException from a closed or broken socket.
            e.printStackTrace();
            rtMonitorActivity.sendStatusText.setText("Failed!");
            rtMonitorActivity.sendStatusText.setTextColor(Color.RED);
            (new android.app.AlertDialog.Builder(rtMonitorActivity)).setTitle("").setMessage("Cann't Connect BuleTooth Device").setPositiveButton("OK", new NoOpDialogListener(rtMonitorActivity)).show();
        }
    }

    final RTMonitorActivity rtMonitorActivity;
    
    SendClickListener(RTMonitorActivity rtmonitoractivity)
    {
    	rtMonitorActivity = rtmonitoractivity;
    }
}
