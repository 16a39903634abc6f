// Stand-in for the SMTP server of the e-mail settings (the mail host that widget e-mails are sent
// to): receives SMTP on 127.0.0.1 and stores every message it gets.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Speaks EHLO/HELO, AUTH PLAIN and AUTH LOGIN (any account and password are taken; the user name is
 * kept), MAIL FROM, RCPT TO, DATA, RSET, NOOP, QUIT. No TLS. Each message is kept in memory
 * (messages()) and, when a folder is given, written to it as mail-N.eml.
 *
 * Run: java -cp target/classes standin.MailReceiver &lt;port&gt; [folder] - the app's mail settings then
 * name host 127.0.0.1 and that port. In a test: new MailReceiver(null), start(0), port(), messages(),
 * stop().
 */
public class MailReceiver {

    public static class Message {
        public String user = "";
        public String from = "";
        public final List<String> to = new ArrayList<>();
        /** The message as sent (headers, blank line, body), dot-stuffing removed, ISO-8859-1. */
        public String data = "";
    }

    final File folder;
    final List<Message> messages = new ArrayList<>();
    ServerSocket server;

    public MailReceiver(File folder) {
        this.folder = folder;
    }

    public void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "mail-receiver");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
        }
    }

    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> session(socket), "mail-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    void session(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            reply(out, "220 127.0.0.1 stand-in SMTP ready");
            Message message = new Message();
            String user = "";
            String line;
            while ((line = readLine(in)) != null) {
                String upper = line.toUpperCase();
                if (upper.startsWith("EHLO")) {
                    reply(out, "250-127.0.0.1\r\n250-AUTH PLAIN LOGIN\r\n250 8BITMIME");
                } else if (upper.startsWith("HELO")) {
                    reply(out, "250 127.0.0.1");
                } else if (upper.startsWith("AUTH PLAIN")) {
                    String answer = line.length() > 11 ? line.substring(11).trim() : null;
                    if (answer == null) {
                        reply(out, "334 ");
                        answer = readLine(in);
                    }
                    String[] parts = decode(answer).split("\u0000", -1);
                    user = (parts.length > 1) ? parts[1] : "";
                    reply(out, "235 2.7.0 Authentication successful");
                } else if (upper.startsWith("AUTH LOGIN")) {
                    String answer = line.length() > 11 ? line.substring(11).trim() : null;
                    if (answer == null) {
                        reply(out, "334 VXNlcm5hbWU6");
                        answer = readLine(in);
                    }
                    user = decode(answer);
                    reply(out, "334 UGFzc3dvcmQ6");
                    readLine(in);
                    reply(out, "235 2.7.0 Authentication successful");
                } else if (upper.startsWith("MAIL FROM:")) {
                    message = new Message();
                    message.from = address(line.substring(10));
                    reply(out, "250 2.1.0 Ok");
                } else if (upper.startsWith("RCPT TO:")) {
                    message.to.add(address(line.substring(8)));
                    reply(out, "250 2.1.5 Ok");
                } else if (upper.equals("DATA")) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    String dataLine;
                    while ((dataLine = readLine(in)) != null && !dataLine.equals(".")) {
                        if (dataLine.startsWith(".")) dataLine = dataLine.substring(1);
                        data.append(dataLine).append("\r\n");
                    }
                    message.data = data.toString();
                    message.user = user;
                    int number = store(message);
                    message = new Message();
                    reply(out, "250 2.0.0 Ok: queued as " + number);
                } else if (upper.equals("RSET")) {
                    message = new Message();
                    reply(out, "250 2.0.0 Ok");
                } else if (upper.equals("NOOP")) {
                    reply(out, "250 2.0.0 Ok");
                } else if (upper.equals("QUIT")) {
                    reply(out, "221 2.0.0 Bye");
                    break;
                } else {
                    reply(out, "502 5.5.2 Command not recognized");
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    synchronized int store(Message message) throws IOException {
        messages.add(message);
        int number = messages.size();
        if (folder != null) {
            try (FileOutputStream file = new FileOutputStream(new File(folder, "mail-" + number + ".eml"))) {
                file.write(message.data.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        System.out.println("mail " + number + " from " + message.from + " to " + message.to);
        return number;
    }

    static String address(String text) {
        text = text.trim();
        int open = text.indexOf('<');
        int close = text.indexOf('>');
        if (open >= 0 && close > open) return text.substring(open + 1, close);
        return text;
    }

    static String decode(String base64) {
        if (base64 == null) return "";
        try {
            return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /** One line without its CRLF (or LF), null at the end of the stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') break;
            line.write(b);
        }
        if (b < 0 && line.size() == 0) return null;
        String text = line.toString("ISO-8859-1");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: MailReceiver <port> [folder]");
            System.exit(2);
        }
        File folder = null;
        if (args.length > 1) {
            folder = new File(args[1]);
            folder.mkdirs();
        }
        MailReceiver receiver = new MailReceiver(folder);
        receiver.start(Integer.parseInt(args[0]));
        System.out.println("SMTP receiver on 127.0.0.1:" + receiver.port() + (folder != null ? ", storing in " + folder : ""));
        Thread.currentThread().join();
    }
}
