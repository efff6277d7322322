/*
 * Robolectric tests drive the scan screen through its lifecycle, its Bluetooth switch, device
 * discovery and the tap that connects to a printer. The Bluetooth stack is faked with shadows and
 * with broadcasts sent by hand. Static helpers set the adapter state, make named remote devices,
 * deliver discovery broadcasts and check the status text, colour and switch image together; the
 * monitor tests reuse them. The connected socket is a static field on the activity, so a test that
 * must start with none sets it to null. Two nested shadows, enabled for one test only, make
 * discovery and RFCOMM socket creation fail as they would with the adapter off.
 */
package com.calrirex.BTPrinterHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.juliars.btprinterhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BTPrinterHelperActivityTest
{
    /**
     * Sets the state on the same default adapter the activity reads, so it must run before the
     * activity is built. It returns the adapter so tests can later enable it, disable it or cancel
     * discovery behind the screen's back.
     */
    static BluetoothAdapter adapter(int state)
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(state);
        return adapter;
    }

    static BluetoothDevice device(String address, String name)
    {
        // The shadow name set here is what a list row shows, joined to the address as "Printer
        // A|00:11:22:33:44:55".
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Plays the Bluetooth stack's discovery broadcasts. */
    static void broadcast(Activity activity, String action, BluetoothDevice device)
    {
        // The receiver takes the device from EXTRA_DEVICE; the discovery started and finished
        // actions carry none, so callers pass null.
        activity.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling the main looper delivers the broadcast before returning, so the toasts and list
        // changes it causes can be asserted on the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen updates these three views together for each adapter state, so one check covers
     * them all.
     */
    static void assertStatus(Activity activity, String text, int color, int image)
    {
        TextView status = activity.findViewById(R.id.tvBTStatusInfo);
        assertEquals(text, status.getText().toString());
        assertEquals(color, status.getCurrentTextColor());
        ImageButton button = activity.findViewById(R.id.ibtnBTSwitch);
        // Drawables are new objects each time, so the check compares the resource each one was
        // created from.
        assertEquals(image, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scanScreenShowsAdapterStateAndEndsProcessOnLeave()
    {
        adapter(BluetoothAdapter.STATE_OFF);
        ActivityController<BTPrinterHelperActivity> controller = Robolectric.buildActivity(BTPrinterHelperActivity.class).setup();
        assertStatus(controller.get(), "Buletooth Disable.", Color.RED, R.drawable.img_btn_bluetooth_off);
        // A recreate is a configuration change and must not kill the process.
        controller.recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The process is killed only when the screen is finished and then destroyed, and by then
        // every receiver is unregistered.
        controller.get().finish();
        controller.destroy();
        assertTrue(shadowOf(controller.get().getApplication()).getRegisteredReceivers().isEmpty());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // A screen built after the adapter is on shows the enabled state from the start.
        adapter(BluetoothAdapter.STATE_ON);
        assertStatus(Robolectric.setupActivity(BTPrinterHelperActivity.class), "Buletooth Enable.", Color.GREEN, R.drawable.img_btn_bluetooth_on);
    }

    @Test
    public void scanScreenWithoutBluetoothToastsAndFinishes()
    {
        // With no Bluetooth support the activity toasts the support string and finishes during
        // setup; destroy still runs to close the lifecycle.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<BTPrinterHelperActivity> controller = Robolectric.buildActivity(BTPrinterHelperActivity.class).setup();
        assertEquals(controller.get().getString(R.string.support), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void switchAsksToEnableAndTurnsBluetoothOff()
    {
        BluetoothAdapter adapter = adapter(BluetoothAdapter.STATE_OFF);
        BTPrinterHelperActivity activity = Robolectric.setupActivity(BTPrinterHelperActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        ImageButton toggle = activity.findViewById(R.id.ibtnBTSwitch);

        // With the adapter off, a click asks the system to enable it through ACTION_REQUEST_ENABLE
        // with request code 8807.
        toggle.performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(8807, request.requestCode);
        // The status turns to enabled as soon as the request is sent, before any result comes
        // back.
        assertStatus(activity, "Buletooth Enable.", Color.GREEN, R.drawable.img_btn_bluetooth_on);
        // The same request is answered first with OK and then with a cancel; the cancel puts the
        // status back to disabled.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("BT Launched!", ShadowToast.getTextOfLatestToast());
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Launched BT cancled!", ShadowToast.getTextOfLatestToast());
        assertStatus(activity, "Buletooth Disable.", Color.RED, R.drawable.img_btn_bluetooth_off);

        // The adapter is enabled outside the screen, which still shows disabled, so the first
        // click only brings the status to enabled and the second one turns the adapter off.
        adapter.enable();
        toggle.performClick();
        assertStatus(activity, "Buletooth Enable.", Color.GREEN, R.drawable.img_btn_bluetooth_on);
        toggle.performClick();
        assertFalse(adapter.isEnabled());
        assertEquals(activity.getString(R.string.btclose), ShadowToast.getTextOfLatestToast());
        assertStatus(activity, "Buletooth Disable.", Color.RED, R.drawable.img_btn_bluetooth_off);
    }

    @Test
    public void searchListsEachFoundDeviceOnce()
    {
        BluetoothAdapter adapter = adapter(BluetoothAdapter.STATE_ON);
        BTPrinterHelperActivity activity = Robolectric.setupActivity(BTPrinterHelperActivity.class);
        ListView list = activity.findViewById(R.id.lvDevicesList);
        // Another app's discovery ends before this screen searched.
        broadcast(activity, BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        // The search button starts discovery and shows a progress dialog that stays up until
        // discovery finishes.
        activity.findViewById(R.id.btnSearchDevice).performClick();
        assertTrue(adapter.isDiscovering());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        broadcast(activity, BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        assertEquals(activity.getString(R.string.beginsearch), ShadowToast.getTextOfLatestToast());
        broadcast(activity, BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:55", "Printer A"));
        broadcast(activity, BluetoothDevice.ACTION_FOUND, device("66:77:88:99:AA:BB", "Printer B"));
        // The repeated address is not added again, so the list keeps two rows in the order they
        // were found.
        broadcast(activity, BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:55", "Printer A"));
        assertEquals(activity.getString(R.string.newdevice), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Printer A|00:11:22:33:44:55", list.getAdapter().getItem(0));
        assertEquals("Printer B|66:77:88:99:AA:BB", list.getAdapter().getItem(1));

        // A click while discovery is running only toasts and leaves the list as it is.
        activity.findViewById(R.id.btnSearchDevice).performClick();
        assertEquals(activity.getString(R.string.searchingnow), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        // The shadow does not send the finished broadcast when discovery is cancelled, so it is
        // sent by hand; it toasts and dismisses the dialog.
        adapter.cancelDiscovery();
        broadcast(activity, BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals(activity.getString(R.string.endsearch), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // A new search empties the list and forgets the selected device.
        activity.findViewById(R.id.btnSearchDevice).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertNull(activity.selectedDevice);
        // Stopping discovery here lets the next search be tried from idle.
        adapter.cancelDiscovery();

        // The switch turns the adapter off; a search then starts no discovery and shows no new
        // dialog, so the latest dialog is still the earlier one.
        activity.findViewById(R.id.ibtnBTSwitch).performClick();
        Dialog last = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btnSearchDevice).performClick();
        assertFalse(adapter.isDiscovering());
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tapConnectsToDeviceAndOpensMonitorOrReportsFailure() throws Exception
    {
        BluetoothAdapter adapter = adapter(BluetoothAdapter.STATE_ON);
        BTPrinterHelperActivity activity = Robolectric.setupActivity(BTPrinterHelperActivity.class);
        ListView list = activity.findViewById(R.id.lvDevicesList);
        activity.findViewById(R.id.btnSearchDevice).performClick();
        BluetoothDevice printer = device("00:11:22:33:44:55", "Printer A");
        broadcast(activity, BluetoothDevice.ACTION_FOUND, printer);

        // Tapping row 0 stops discovery, records the device, connects the static socket, toasts
        // and starts RTMonitorActivity.
        list.performItemClick(null, 0, 0);
        assertFalse(adapter.isDiscovering());
        assertEquals(printer, activity.selectedDevice);
        assertTrue(BTPrinterHelperActivity.socket.isConnected());
        assertEquals("connect SocketToService Succes", ShadowToast.getTextOfLatestToast());
        assertEquals(RTMonitorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The shared socket, closed, plays a printer that refuses.
        BTPrinterHelperActivity.socket.close();
        list.performItemClick(null, 0, 0);
        assertEquals("connect SocketToService Fail", ShadowToast.getTextOfLatestToast());
        // The monitor intent was already taken from the queue above, so null means this failed tap
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Plays the real stack with the adapter off: discovery does not start. */
    @Implements(BluetoothAdapter.class)
    public static class OffAdapter extends ShadowBluetoothAdapter
    {
        @Implementation
        protected boolean startDiscovery()
        {
            // Discovery starts only while the adapter is enabled, as on a device.
            return isEnabled() && super.startDiscovery();
        }
    }

    /** Plays the real stack with the adapter off: no RFCOMM socket can be made. */
    @Implements(BluetoothDevice.class)
    public static class OffDevice extends ShadowBluetoothDevice
    {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException
        {
            // Every socket creation fails, as on a device with the adapter off.
            throw new IOException("Bluetooth is off");
        }
    }

    @Test
    @Config(shadows = {OffAdapter.class, OffDevice.class})
    public void tapAndSearchAfterBluetoothIsTurnedOffElsewhereReportFailure()
    {
        BluetoothAdapter adapter = adapter(BluetoothAdapter.STATE_ON);
        BTPrinterHelperActivity activity = Robolectric.setupActivity(BTPrinterHelperActivity.class);
        broadcast(activity, BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:55", "Printer A"));
        // The adapter goes off with no broadcast, so the screen still lists the printer and
        // believes Bluetooth is on.
        adapter.disable();
        // The first tap in this process, so no socket is left from before.
        BTPrinterHelperActivity.socket = null;
        ((ListView)activity.findViewById(R.id.lvDevicesList)).performItemClick(null, 0, 0);
        // Creating the socket fails before any connect, which gives the Create message rather than
        // the connect one.
        assertEquals("Create SocketToService Fail", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btnSearchDevice).performClick();
        // No dialog was shown earlier in this test, so null proves the search with the adapter off
        // showed none.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
