/*
 * Main screen: it quits at once when the device has no Bluetooth adapter; otherwise it listens for
 * discovery broadcasts, shows found devices in a list and wires up the toggle, search and list-tap
 * helpers. Each helper keeps a reference to this activity and reads or writes its package-level
 * fields directly, so these fields act as shared state. deviceList holds "name|address" entries
 * that DiscoveryReceiver fills and DeviceItemClickListener parses. enabled is the Bluetooth flag
 * that the toggle and search helpers read. The instance initializer builds the list and handler
 * before onCreate binds the list adapter to that list.
 */
package com.calrirex.BTPrinterHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.juliars.btprinterhelper.R;

import java.util.ArrayList;
import java.util.List;

public class BTPrinterHelperActivity extends Activity
{
    /**
     * Set from the tapped entry by DeviceItemClickListener and cleared by SearchClickListener when
     * a new search starts.
     */
    BluetoothDevice selectedDevice;
    /**
     * Static so RTMonitorActivity can reach the connection DeviceItemClickListener opened.
     * RTMonitorActivity closes it when its screen is left.
     */
    public static BluetoothSocket socket;

    /**
     * Changes only the flag and the status views, never the adapter itself, so callers can set it
     * before the real adapter state catches up.
     */
    final void updateBluetoothState(boolean on)
    {
        enabled = on;
        if(enabled)
        {
            switchButton.setImageResource(R.drawable.img_btn_bluetooth_on);
            statusText.setTextColor(Color.GREEN);
            statusText.setText("Buletooth Enable.");
        } else
        {
            switchButton.setImageResource(R.drawable.img_btn_bluetooth_off);
            statusText.setTextColor(Color.RED);
            statusText.setText("Buletooth Disable.");
        }
    }

    /**
     * 8807 is the request code BluetoothToggleListener uses. A cancel resets enabled, which the
     * toggle has already set to true.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
        default:
            break;

        case 8807:
            // RESULT_OK leaves enabled as the toggle set it, and any other result code is ignored.
            if(resultCode == RESULT_OK)
                Toast.makeText(getApplicationContext(), "BT Launched!", Toast.LENGTH_SHORT).show();
            else
            if(resultCode == RESULT_CANCELED)
            {
                Toast.makeText(getApplicationContext(), "Launched BT cancled!", Toast.LENGTH_SHORT).show();
                updateBluetoothState(false);
            }
            break;
        }
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.main);
        // Null on hardware without Bluetooth; finishing before any receiver is registered leaves
        // discoveryReceiver null for onDestroy.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null)
        {
            Toast.makeText(this, R.string.support, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // One receiver is registered under three filters, and its onReceive tells the broadcasts
        // apart by action.
        discoveryReceiver = new DiscoveryReceiver(this);
        IntentFilter intentfilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(discoveryReceiver, intentfilter);
        intentfilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        registerReceiver(discoveryReceiver, intentfilter);
        intentfilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, intentfilter);
        searchButton = (Button)findViewById(R.id.btnSearchDevice);
        switchButton = (ImageButton)findViewById(R.id.ibtnBTSwitch);
        devicesListView = (ListView)findViewById(R.id.lvDevicesList);
        statusText = (TextView)findViewById(R.id.tvBTStatusInfo);
        // In a transitional state neither branch runs, so
        // enabled stays false and the status text keeps its layout default.
        if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF)
            updateBluetoothState(false);
        if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
            updateBluetoothState(true);
        // The adapter wraps deviceList itself, so any code that changes the list must call
        // notifyDataSetChanged afterwards, as DiscoveryReceiver and SearchClickListener do.
        deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, deviceList);
        devicesListView.setAdapter(deviceAdapter);
        switchButton.setOnClickListener(new BluetoothToggleListener(this));
        searchButton.setOnClickListener(new SearchClickListener(this));
        devicesListView.setOnItemClickListener(new DeviceItemClickListener(this));
    }

    protected void onDestroy()
    {
        // Skipped after the early finish in onCreate, because unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if(discoveryReceiver != null)
            unregisterReceiver(discoveryReceiver);
        super.onDestroy();
        // Ends the whole process when the screen is left, which also drops the static socket. A
        // configuration change such as a rotation only recreates the screen.
        if(isFinishing())
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    public BluetoothAdapter bluetoothAdapter;
    public BroadcastReceiver discoveryReceiver;
    boolean enabled;
    List<String> deviceList;
    ArrayAdapter<String> deviceAdapter;
    /**
     * Assigned only when SearchClickListener starts a discovery, so it can still be null when
     * DismissHandler runs.
     */
    ProgressDialog progressDialog;
    private ListView devicesListView;
    private ImageButton switchButton;
    private Button searchButton;
    private TextView statusText;
    Handler dismissHandler;

    {
        // Runs before any constructor body, and the Handler binds to the looper of the thread that
        // builds the activity, which is the main thread.
        enabled = false;
        deviceList = new ArrayList<String>();
        dismissHandler = new DismissHandler(this);
    }
}
