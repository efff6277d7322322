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
        // Assumes socket was set and connected before this activity started.
        deviceNameText.setText(BTPrinterHelperActivity.socket.getRemoteDevice().getName());
        commandInput = (EditText)findViewById(R.id.etCommand);
        ((Button)findViewById(R.id.btnSend)).setOnClickListener(new SendClickListener(this));
    }

    public void onDestroy()
    {
        try
        {
            // Closes the shared connection, so returning to the list needs a fresh device tap.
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
