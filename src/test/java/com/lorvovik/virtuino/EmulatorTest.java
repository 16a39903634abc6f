/*
 * Sets the phone up as a board that also serves the LAN, with a web-type server of the app reading
 * it on the same port. Light and accelerometer sensors and an 80% battery are registered first,
 * and the emulator server's sensor list ticks those two. After connecting, the test feeds sensor
 * events, presses a switch button and waits for each value to show. It then queries the port over
 * HTTP with a wrong password and a terminal text. Finally it checks that disconnecting closes the
 * port.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The phone as a board: its pins, its sensors and battery, and its LAN server answering a LAN client. */
public class EmulatorTest extends ServerJobTest {

    @Test
    public void thePhonesPinsShowItsSensorsAndItsLanServerAnswersAClient() throws Exception {
        int port;
        // Opening a socket on port 0 and closing it again yields a port that was free a moment
        // before, for both servers to share.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        startApp();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensors are added before the servers form opens, so its sensor list can offer them.
        shadowOf(sensors).addSensor(light);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf((BatteryManager) main.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);

        openServers();
        Dialog form = newServerForm(ActivityServers.SERVER_TYPE_EMULATOR, "Phone"); // its board: the phone's own, A0..A47
        click(form, R.id.TV_sensors); // the project uses the light sensor and the accelerometer
        Dialog sensorList = latestDialog();
        LinearLayout boxes = sensorList.findViewById(R.id.LL_sensors);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            if (box.getText().toString().startsWith("Light") || box.getText().toString().startsWith("Accelerometer")) box.performClick();
        }
        click(sensorList, R.id.IV_OK);
        ((CheckBox) form.findViewById(R.id.CB_serveLan)).setChecked(true);
        type(form, R.id.ET_ip, "127.0.0.1");
        type(form, R.id.ET_port, "" + port);
        type(form, R.id.ET_password, "pw");
        type(form, R.id.ET_refreshSec, "0.1");
        int phone = save(form);
        form = newServerForm(ActivityServers.SERVER_TYPE_WEB, "Phone on the LAN");
        type(form, R.id.ET_ip, "127.0.0.1");
        type(form, R.id.ET_port, "" + port);
        type(form, R.id.ET_password, "pw");
        type(form, R.id.ET_refreshSec, "0.2");
        int client = save(form);
        click(servers, R.id.IV_back);

        CustomView_base lightDisplay = display(phone, 400, 11);
        CustomView_base batteryDisplay = display(phone, 400, 2);
        CustomView_base randomDisplay = display(phone, 400, 5);
        CustomView_base button = switchButton(phone, 1001, 3);
        CustomView_base remoteDisplay = display(client, 1001, 3);
        menu(ActivityMain.MENU_EDIT_MODE);
        menu(ActivityMain.MENU_CONNECT);
        // The events are sent after connecting, so they reach the listeners registered by then.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{250}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{2.5f, 0, 9.8f}).build());

        until("the light sensor on A11", () -> shown(lightDisplay).equals("250.0"));
        until("the battery on A2", () -> shown(batteryDisplay).equals("80.0"));
        until("a random 0..100 on A5", () -> shown(randomDisplay).length() > 0);
        assertEquals("reading A5 leaves A6 (accelerometer x) alone", 1e-07, ActivityMain.getPinValue(phone, 400, 6), 0);
        press(button, 50);
        until("the LAN client reads the phone's V3", () -> shown(remoteDisplay).equals("1.0"));
        // A request whose password part is "wrong" gets the error reply instead of V3's value.
        assertEquals("!E00=5$", get(port, "/wrong!V03=?$"));
        assertEquals("a terminal text", "!T01=hi$", get(port, "/pw!T01=hi$"));
        menu(ActivityMain.MENU_CONNECT); // disconnect: the phone stops serving the LAN
        // Each poll gets either a reply, meaning the port still serves, or an IOException, meaning
        // it refuses. Any other error ends the test.
        until("no longer serving after the disconnect", () -> { // close() may let one accept() through before the port refuses
            try {
                get(port, "/pw!V03=?$");
                return false;
            } catch (IOException expected) {
                return true;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static String get(int port, String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + port + path).openStream()) {
            // Reads the whole reply as UTF-8 and trims the whitespace around it before comparing.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
