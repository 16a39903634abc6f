/*
 * Runs a local IotCloud with channel 1 (write key WKEY1, read key RKEY1) and talkback queue 1 (key
 * TKEY1), and creates an IoT server and a talkback server for them through the servers form. A
 * wrong read key first makes three reads fail. Once the key is corrected, a display shows field 6,
 * which another client wrote beforehand. A switch's writes are checked through field 3's last
 * value and its history. A text widget's edited value must arrive in the talkback queue. The cloud
 * is stopped after each test.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.IotCloud;

import static org.junit.Assert.assertTrue;

/** An IoT channel (type 4) read and written by widgets, and a talkback queue (type 5) fed by a text display. */
public class IotTest extends ServerJobTest {
    private final IotCloud cloud = new IotCloud();
    private String url;

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void widgetsReadAndWriteTheChannelAndATextGoesToTheTalkbackQueue() throws Exception {
        cloud.addChannel("1", "WKEY1", "RKEY1");
        cloud.addTalkback("1", "TKEY1");
        // Port 0 lets the system choose a free port, which port() then reports.
        cloud.start(0);
        url = "http://127.0.0.1:" + cloud.port();
        get("/update?key=WKEY1&field6=21.5"); // another device wrote field 6
        startApp();
        openServers();
        Dialog form = newServerForm(ActivityServers.SERVER_TYPE_THINGSPEAK, "Channel");
        type(form, R.id.ET_ip, url);
        type(form, R.id.ET_channel, "1");
        type(form, R.id.ET_writeKey, "WKEY1");
        // RKEY is not the channel's read key, so every read is refused until it is corrected.
        type(form, R.id.ET_password, "RKEY"); // a wrong read key
        type(form, R.id.ET_refreshTime, "100");
        type(form, R.id.ET_refreshSec, "0.2");
        int channel = save(form);
        form = newServerForm(ActivityServers.SERVER_TYPE_TALKBACK, "Talkback");
        type(form, R.id.ET_ip, url);
        type(form, R.id.ET_channel, "1");
        type(form, R.id.ET_password, "TKEY1");
        int talkback = save(form);
        click(servers, R.id.IV_back);

        // The display reads pin 5 and shows field 6. The switch writes pin 2 into field 3. The
        // field number is the pin number plus one.
        CustomView_base display = display(channel, 100, 5);
        CustomView_base button = switchButton(channel, 100, 2);
        CustomView_base text = addWidget(3);
        Dialog settings = latestDialog();
        // The text widget writes type 2001 pin 3 on the talkback server.
        pickPin(settings, talkback, 2001, 3);
        click(settings, R.id.TV_clickAction);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 1); // edit the text
        click(settings, R.id.IV_OK);
        menu(ActivityMain.MENU_EDIT_MODE);
        menu(ActivityMain.MENU_CONNECT);

        // errorStatus counts failed reads. At 3, the error log must contain the cloud's "-1"
        // reply.
        until("three reads refused", () -> ActivityMain.getServerByID(channel).errorStatus == 3);
        String log = errorLog(channel);
        assertTrue(log, log.contains("-1"));
        openServers();
        // Row 0 is the channel server, saved first, so its read key can be corrected.
        tapItem((ListView) servers.findViewById(R.id.LV_servers), 0);
        type(latestDialog(), R.id.ET_password, "RKEY1");
        click(latestDialog(), R.id.IV_OK);
        until("the display shows field 6", () -> shown(display).equals("21.5"));

        press(button, 50);
        until("field 3 holds the switch's 1", () -> get("/channels/1/field/3/last.json?api_key=RKEY1").contains("\"field3\":\"1.000\""));
        ClassServerIoT iot = (ClassServerIoT) ActivityMain.getServerByID(channel);
        // The next writes start only once the write of 1 has been answered.
        until("the write of 1 is answered", () -> !iot.updateInActive);
        synchronized (cloud) { // the cloud answers nothing while held: the switch goes off and on again while its write of 0 waits
            press(button, 50);
            until("the write of 0 is under way", () -> iot.updateInActive);
            press(button, 50);
        }
        // fields/3.json lists the history, so the 0 written while the cloud was held still shows.
        // last.json must then show the 1 from the press that followed.
        until("field 3 got the switch's 0", () -> get("/channels/1/fields/3.json?api_key=RKEY1").contains("\"field3\":\"0.000\""));
        until("field 3 holds the switch's 1 again", () -> get("/channels/1/field/3/last.json?api_key=RKEY1").contains("\"field3\":\"1.000\""));

        press(text, 1100); // a long press edits the text
        type(latestDialog(), R.id.ET_value, "ON");
        click(latestDialog(), R.id.IV_OK);
        until("the talkback queue holds ON", () -> get("/talkbacks/1/commands.json?apikey=TKEY1").contains("\"command_string\":\"ON\""));
    }

    /**
     * Any failure returns "", so the until() polls keep trying instead of throwing.
     */
    private String get(String path) {
        try (InputStream in = new URL(url + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
