/*
 * Opens a Bluetooth connection to the tapped device and moves to the send screen. It takes the
 * address from the list entry, creates an RFCOMM socket, stores it in the shared static socket,
 * cancels discovery and then makes the blocking connect. Success starts RTMonitorActivity; failure
 * shows a toast and closes the socket.
 */
package com.calrirex.BTPrinterHelper;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.juliars.btprinterhelper.R;

import java.io.IOException;
import java.util.UUID;

final class DeviceItemClickListener
    implements AdapterView.OnItemClickListener
{
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        UUID PRINTER_UUID = null;
        
        // Null only when onCreate quit early on hardware without Bluetooth.
        if(activity.bluetoothAdapter == null)
        {
            Toast.makeText(activity, R.string.nodevice, Toast.LENGTH_SHORT).show();
        } else
        {
            // list entries are "name|address"
            // The address is the last part, as a name may hold "|".
            String parts[] = activity.deviceList.get(position).split("\\|");
            // Example: "Printer|00:11:22:33:44:55" splits into two parts and the last gives
            // "00:11:22:33:44:55"; "null|00:11:22:33:44:55" yields the same address.
            String address = parts[parts.length - 1];
            // The standard Serial Port Profile UUID, used for serial links such as printers.
            PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            
            activity.selectedDevice = activity.bluetoothAdapter.getRemoteDevice(address);
            try {
                BTPrinterHelperActivity.socket = activity.selectedDevice.createRfcommSocketToServiceRecord(PRINTER_UUID);
                Toast.makeText(activity, "Create SocketToService Succes", Toast.LENGTH_SHORT).show();
            }
            catch(IOException e) {
                Toast.makeText(activity, "Create SocketToService Fail", Toast.LENGTH_SHORT).show();
                return;
            }

            // Must come before connect, because an ongoing discovery slows a connection attempt.
            activity.bluetoothAdapter.cancelDiscovery();
            try {
                // Blocks until the link is made or fails with an IOException.
                BTPrinterHelperActivity.socket.connect();
                Toast.makeText(activity, "connect SocketToService Succes", Toast.LENGTH_SHORT).show();
                Intent intent =new Intent(activity,RTMonitorActivity.class);
                activity.startActivity(intent);

            }
            catch(IOException e) {
                Toast.makeText(activity, "connect SocketToService Fail", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                try {
                    // The static field still holds this closed socket afterwards.
                    BTPrinterHelperActivity.socket.close();
                }
                catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    final BTPrinterHelperActivity activity;
    
    DeviceItemClickListener(BTPrinterHelperActivity btPrinterHelperActivity)
    {
    	activity = btPrinterHelperActivity;
    }
}
