/*
 * The constructor reads the bonded devices once, before any UI exists, into two lists that share
 * positions: the device objects and the label shown for each. The selection dialog is built only
 * when that list has entries, so the early returns leave nothing on screen. A clicked row position
 * is used directly as the index into devicesList for the callback.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the adapter's paired (bonded) devices by name and address; a pick calls the callback with
 * that device. Closing it any other way calls nothing. With no adapter, no paired device or no
 * Bluetooth permission only a toast is shown.
 */
public class ClassSelectorBluetoothPair {
    /**
     * This is checked for null before use, so with no callback a pick only closes the dialog.
     */
    callbackInterface callBack;

    public ClassSelectorBluetoothPair(final Context context, callbackInterface callBack_) {
        callBack = callBack_;
        Resources res = context.getResources();
        final ArrayList<BluetoothDevice> devicesList = new ArrayList<>();
        final ArrayList<String> devicesNames = new ArrayList<>();
        // getBondedDevices and getName can throw SecurityException when the Bluetooth permission
        // is missing. The whole read is in one try, so a partly read list is thrown away rather
        // than shown.
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                    devicesList.add(device);
                    String name = device.getName();
                    // A device can report no name, and the empty string leaves its label as just
                    // the address line.
                    if (name == null) name = "";
                    // Index-aligned with devicesList, so a clicked position maps to its device.
                    devicesNames.add(name + "\n" + device.getAddress());
                }
            }
        } catch (SecurityException e) {
            PublicVoids.showToast(context, e.getMessage());
            return;
        }
        // This covers both a missing adapter and an adapter with no bonded device.
        if (devicesList.size() == 0) {
            PublicVoids.showToast(context, res.getString(R.string.dialogs_bluetooth_no_paired));
            return;
        }

        final Dialog dialogSelect = new Dialog(context);
        dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelect.setContentView(R.layout.dialog_string_list_selector);
        TextView TV_title = (TextView) dialogSelect.findViewById(R.id.TV_title);
        ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
        TV_title.setText(res.getString(R.string.dialogs_bluetooth_select_device));
        LV_list.setAdapter(new ListAdapterText(context, devicesNames));
        LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                dialogSelect.dismiss();
                if (callBack != null) callBack.onSelect(devicesList.get(position));
            }
        });
        ImageView IV_back = (ImageView) dialogSelect.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only dismisses and fires no callback, so the caller gets no signal that
                // nothing was picked.
                dialogSelect.dismiss();
            }
        });
        dialogSelect.show();
    }

    //*************************** callbackInterface ****************************************
    public interface callbackInterface {
        void onSelect(BluetoothDevice device);
    }
}
