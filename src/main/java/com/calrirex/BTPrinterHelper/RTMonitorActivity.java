package com.calrirex.BTPrinterHelper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.juliars.btprinterhelper.R;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends typed commands over the socket opened by DeviceItemClickListener.
 */
public class RTMonitorActivity extends Activity
{

    public RTMonitorActivity()
    {
        outputStream = null;
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.rtmonitor);
        deviceNameText = (TextView)findViewById(R.id.tvDeviceName);
        sendStatusText = (TextView)findViewById(R.id.tvSendStatus);
        // socket is null when the system restores this screen in a new process; sends then fail.
        if(BTPrinterHelperActivity.socket != null)
            deviceNameText.setText(BTPrinterHelperActivity.socket.getRemoteDevice().getName());
        commandInput = (EditText)findViewById(R.id.etCommand);
        ((Button)findViewById(R.id.btnSend)).setOnClickListener(new SendClickListener(this));
    }

    public void onDestroy()
    {
        try
        {
            // Closes the shared connection when the screen is left, not on a rotation, so returning
            // to the list needs a fresh device tap.
            if(isFinishing() && BTPrinterHelperActivity.socket != null)
                BTPrinterHelperActivity.socket.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public TextView deviceNameText;
    EditText commandInput;
    OutputStream outputStream;
    TextView sendStatusText;
}
