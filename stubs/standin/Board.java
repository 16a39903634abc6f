// Stand-in for the microcontroller board at the far end of the app's LAN and Bluetooth servers
// (ClassServerWeb protocols 0 and 100, ClassServerBluetooth_new, ClassServerBluetoothMode1).
// Keeps the board's state and answers request frames; LanBoard and BluetoothBoard carry the bytes.
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * The board logic. A request is an optional password followed by frames "!&lt;type&gt;&lt;pin&gt;=&lt;value&gt;$";
 * a value "?" reads. Every frame gets one reply frame on the same key ("!V05=12.5$" for "!V05=12.5$"
 * or "!V05=?$"), all on one line, or an error frame "!E00=n$": 1 pin, 2 value, 3 type, 4 size,
 * 5 password (then the whole reply), 6 command (a write to a read-only input).
 *
 * Types: I digital input (reads the digital pin), Q digital output (0/1), A analog input (read-only,
 * computed from the time, see analogValue), O PWM output (int), V memory (double), D memory (int),
 * T text, C version (any value; the reply carries VERSION). Pins 0..99, analog inputs 0..49.
 * Texts: on the LAN the app URL-encodes them; over Bluetooth it escapes only '!' and '$'
 * (%21, %24) - the caller says which with urlText.
 *
 * Thread-safe: LanBoard's HTTP and TCP sides may share one board.
 */
public class Board {

    public static final String VERSION = "1.0 stand-in board";
    static final int PINS = 100;
    static final int ANALOG_PINS = 50;

    final String password;
    final long startTime = System.currentTimeMillis();
    final int[] digital = new int[PINS];
    final int[] pwm = new int[PINS];
    final double[] vMemory = new double[PINS];
    final int[] dMemory = new int[PINS];
    final String[] texts = new String[PINS];

    /** password: the prefix the app puts before its frames; "" accepts any prefix. */
    public Board(String password) {
        this.password = password;
        Arrays.fill(texts, "");
    }

    /** Analog input pin at this moment: a ramp 0..1023 that rises by pin+1 every 100 ms since the start. */
    public int analogValue(int pin) {
        long steps = (System.currentTimeMillis() - startTime) / 100;
        return (int) ((steps * (pin + 1)) % 1024);
    }

    /** Answers one request (password + frames) with the reply frames, "" when it holds no frame. */
    public synchronized String process(String request, boolean urlText) {
        int pos = request.indexOf('!');
        String pass = (pos < 0) ? request : request.substring(0, pos);
        if (password.length() > 0 && !pass.equals(password)) return error(5);
        StringBuilder reply = new StringBuilder();
        while (pos >= 0) {
            int end = request.indexOf('$', pos);
            if (end < 0) {
                reply.append(error(4));
                break;
            }
            reply.append(frame(request.substring(pos + 1, end), urlText));
            pos = request.indexOf('!', end + 1);
        }
        return reply.toString();
    }

    String frame(String body, boolean urlText) {
        if (body.length() < 5) return error(4);
        char type = body.charAt(0);
        if ("IQAOVDTC".indexOf(type) < 0) return error(3);
        int eq = body.indexOf('=');
        int pin;
        try {
            pin = Integer.parseInt(body.substring(1, eq));
        } catch (RuntimeException e) {
            return error(1);
        }
        if (pin < 0 || pin >= ((type == 'A') ? ANALOG_PINS : PINS)) return error(1);
        String value = body.substring(eq + 1);
        boolean read = value.equals("?");
        String key = "!" + type + ((pin < 10) ? "0" : "") + pin + "=";
        Double number = read ? null : number(value);
        switch (type) {
            case 'C':
                return key + VERSION + "$";
            case 'A':
                if (!read) return error(6);
                return key + analogValue(pin) + "$";
            case 'I':
                if (!read) return error(6);
                return key + digital[pin] + "$";
            case 'Q':
                if (!read) {
                    if (number == null || (number != 0 && number != 1)) return error(2);
                    digital[pin] = number.intValue();
                }
                return key + digital[pin] + "$";
            case 'O':
                if (!read) {
                    if (number == null) return error(2);
                    pwm[pin] = number.intValue();
                }
                return key + pwm[pin] + "$";
            case 'V':
                if (!read) {
                    if (number == null) return error(2);
                    vMemory[pin] = number;
                }
                return key + format(vMemory[pin]) + "$";
            case 'D':
                if (!read) {
                    if (number == null) return error(2);
                    dMemory[pin] = number.intValue();
                }
                return key + dMemory[pin] + "$";
            default: // 'T'
                if (!read) texts[pin] = decode(value, urlText);
                return key + encode(texts[pin], urlText) + "$";
        }
    }

    static String error(int code) {
        return "!E00=" + code + "$";
    }

    static Double number(String value) {
        try {
            double d = Double.parseDouble(value);
            if (Double.isNaN(d) || Double.isInfinite(d)) return null;
            return d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whole numbers without ".0", others as Java prints them. */
    static String format(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
        return Double.toString(d);
    }

    static String decode(String text, boolean urlText) {
        if (!urlText) return text.replace("%21", "!").replace("%24", "$");
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    static String encode(String text, boolean urlText) {
        if (!urlText) return text.replace("!", "%21").replace("$", "%24");
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
