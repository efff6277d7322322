/*
 * Robolectric tests run the monitor screen over the socket the scan screen connects: what a send
 * writes, how a blank command and a missing socket are reported, and that leaving the screen
 * closes the socket. The scan test helpers fake an enabled adapter and a found printer, and the
 * monitor is started from the intent the scan screen's tap produced.
 */
package com.calrirex.BTPrinterHelper;

import static com.calrirex.BTPrinterHelper.BTPrinterHelperActivityTest.adapter;
import static com.calrirex.BTPrinterHelper.BTPrinterHelperActivityTest.broadcast;
import static com.calrirex.BTPrinterHelper.BTPrinterHelperActivityTest.device;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.juliars.btprinterhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class RTMonitorActivityTest
{
    @Test
    public void sendWritesTrimmedGb2312CommandAndRejectsBlankOne() throws Exception
    {
        adapter(BluetoothAdapter.STATE_ON);
        BTPrinterHelperActivity scan = Robolectric.setupActivity(BTPrinterHelperActivity.class);
        BluetoothDevice printer = device("00:11:22:33:44:55", "Printer A");
        broadcast(scan, BluetoothDevice.ACTION_FOUND, printer);
        ((ListView)scan.findViewById(R.id.lvDevicesList)).performItemClick(null, 0, 0);
        // The monitor uses this same static socket, as the last test shows by setting it to null.
        BluetoothSocket socket = BTPrinterHelperActivity.socket;
        // Robolectric's socket carries no device; the real stack sets it on connect.
        ReflectionHelpers.setField(socket, "mDevice", printer);
        // Built from the intent the tap started, and recreated at once to show a configuration
        // change keeps the socket open.
        ActivityController<RTMonitorActivity> controller = Robolectric.buildActivity(RTMonitorActivity.class, shadowOf(scan).getNextStartedActivity()).setup();
        controller.recreate();
        assertTrue(socket.isConnected());
        RTMonitorActivity monitor = controller.get();
        // The shown name comes from the device set on the socket above.
        assertEquals("Printer A", ((TextView)monitor.findViewById(R.id.tvDeviceName)).getText().toString());

        EditText command = monitor.findViewById(R.id.etCommand);
        TextView status = monitor.findViewById(R.id.tvSendStatus);
        // The sink yields the bytes written to the socket's output stream.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // The spaces are trimmed off, and the non-ASCII character checks the GB2312 encoding named
        // by the test.
        command.setText("  AB\u4e2d ");
        monitor.findViewById(R.id.btnSend).performClick();
        byte[] written = new byte[sink.available()];
        sink.read(written);
        // Four bytes: one for each ASCII letter and two for the other character, with no spaces.
        assertArrayEquals(new byte[] {0x41, 0x42, (byte)0xD6, (byte)0xD0}, written);
        assertEquals("Success!", status.getText().toString());
        assertEquals(Color.GREEN, status.getCurrentTextColor());
        // A successful send clears the command box.
        assertEquals("", command.getText().toString());

        // Text of only spaces trims to empty, so nothing is written and an alert reports it.
        command.setText("   ");
        monitor.findViewById(R.id.btnSend).performClick();
        assertEquals(0, sink.available());
        assertEquals("Failed!", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Command can not be empty!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dismissal runs on the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        monitor.finish();
        controller.destroy();
        // Finishing and destroying the monitor closes the shared socket.
        assertFalse(socket.isConnected());
    }

    @Test
    public void monitorRestoredInNewProcessReportsFailedSend()
    {
        // A new process holds no socket.
        BTPrinterHelperActivity.socket = null;
        // Built with no intent and no socket, as after a restore into a new process.
        ActivityController<RTMonitorActivity> controller = Robolectric.buildActivity(RTMonitorActivity.class).setup();
        RTMonitorActivity monitor = controller.get();
        ((EditText)monitor.findViewById(R.id.etCommand)).setText("AB");
        monitor.findViewById(R.id.btnSend).performClick();
        assertEquals("Failed!", ((TextView)monitor.findViewById(R.id.tvSendStatus)).getText().toString());
        // With no socket the send reports a failure and an alert instead of throwing.
        assertEquals("Cann't Connect BuleTooth Device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        monitor.finish();
        controller.destroy();
    }
}
