// Stand-in for the Bluetooth (SPP) board that ClassServerBluetooth_new and ClassServerBluetoothMode1
// talk to: runs a Board at the far end of the socket's two streams, in its own thread.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads what the app writes, splits it at every '$' (the app writes one frame at a time:
 * "&lt;password&gt;!V05=?$" from ClassServerBluetooth_new, the bare frame from Mode1), answers each with
 * the Board (texts escaped as %21/%24 only) and writes the reply back. The connect notice "!C00=1$"
 * (sent without password) is answered with "!C00=&lt;Board.VERSION&gt;$"; "!C00=0$" gets no reply.
 * For Mode1 give the Board the password "" (Mode1 sends none).
 *
 * Plain streams only, no Robolectric type here. With Robolectric 4.18 (test or start code):
 * <pre>
 *   shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
 *   BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
 *   shadowOf(adapter).setEnabled(true);
 *   BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
 *   shadowOf(device).setName("Board");
 *   shadowOf(adapter).setBondedDevices(new HashSet&lt;&gt;(Collections.singletonList(device)));
 *   ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(
 *           UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
 *   BluetoothBoard board = new BluetoothBoard(new Board("1234"),
 *           socket.getOutputStreamSink(), socket.getInputStreamFeeder());
 *   board.start();
 * </pre>
 * ShadowBluetoothDevice hands out one static socket to every caller, so the socket made here is
 * the one the app connects (server record: type 1, ip = the address with connectionType 0, or
 * name = "Board" with connectionType 1; password = the Board's). The app's disconnect closes that
 * socket; the board thread ends at its "!C00=0$" (the same socket cannot connect again). stop()
 * ends the thread from the test side. The thread stays alive between frames, as the app's reader
 * needs a live writer on its pipe.
 */
public class BluetoothBoard implements Runnable {

    final Board board;
    final InputStream fromApp;
    final OutputStream toApp;
    volatile boolean running;
    Thread thread;

    /** fromApp: what the app writes (ShadowBluetoothSocket.getOutputStreamSink()); toApp: what the app
     * reads (ShadowBluetoothSocket.getInputStreamFeeder()). */
    public BluetoothBoard(Board board, InputStream fromApp, OutputStream toApp) {
        this.board = board;
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    public void start() {
        running = true;
        thread = new Thread(this, "bluetooth-board");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        if (thread != null) thread.interrupt();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        while (running) {
            int n = 0;
            try {
                // Only bytes already there are read: the app never flushes its writes, and a pipe's
                // blocking read would see them only at its next one-second wake-up.
                if (fromApp.available() > 0) n = fromApp.read(buffer);
            } catch (IOException e) {
                break;
            }
            if (n < 0) break;
            if (n == 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            for (int i = 0; i < n && running; i++) {
                pending.write(buffer[i]);
                if (buffer[i] != '$') continue;
                String request = new String(pending.toByteArray(), StandardCharsets.UTF_8);
                pending.reset();
                // "!C00=0$" comes right before the app closes the socket: the link ends here.
                if (request.equals("!C00=0$")) running = false;
                String reply = answer(request);
                if (reply.length() == 0) continue;
                try {
                    toApp.write(reply.getBytes(StandardCharsets.UTF_8));
                    toApp.flush();
                } catch (IOException e) {
                    running = false;
                }
            }
        }
        running = false;
    }

    String answer(String request) {
        if (request.equals("!C00=1$")) return "!C00=" + Board.VERSION + "$";
        if (request.equals("!C00=0$")) return "";
        return board.process(request, false);
    }
}
