// Stand-in for a board on the LAN, the host of ClassServerWeb: protocol 0 (HTTP GET) and
// protocol 100 (raw TCP), both on 127.0.0.1, both answered by one Board.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Protocol 0: "GET /&lt;password&gt;&lt;frames&gt;" - the reply body is one line of frames. The '?' of a read
 * splits the request target into path and query, so both are joined again, undecoded.
 * Protocol 100: the client writes password + frames and reads until the board closes; the request
 * is complete when it ends with '$' and 50 ms pass without a byte (or 1 s of silence, or 3 s in all),
 * then the reply frames are written and the connection is closed.
 *
 * Run: java -cp target/classes standin.LanBoard &lt;httpPort&gt; &lt;tcpPort&gt; [password]
 * (port 0 = any free port; the ports in use are printed). In a test: new LanBoard(new Board("1234"))
 * .start(0, 0), then httpPort()/tcpPort(), stop() at the end.
 */
public class LanBoard {

    final Board board;
    HttpServer http;
    ServerSocket tcp;

    public LanBoard(Board board) {
        this.board = board;
    }

    public void start(int httpPort, int tcpPort) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/", this::handleHttp);
        http.start();
        tcp = new ServerSocket(tcpPort, 50, local);
        Thread t = new Thread(this::acceptTcp, "lan-board-tcp");
        t.setDaemon(true);
        t.start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException e) {
        }
    }

    void handleHttp(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) target += "?" + query;
        byte[] body = (board.process(target.substring(1), true) + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    void acceptTcp() {
        while (!tcp.isClosed()) {
            try (Socket socket = tcp.accept()) {
                String request = readRequest(socket);
                OutputStream out = socket.getOutputStream();
                out.write(board.process(request, true).getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // closed by stop(), or the client went away: go on with the next one
            }
        }
    }

    static String readRequest(Socket socket) throws IOException {
        socket.setSoTimeout(50);
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        long start = System.currentTimeMillis();
        long lastByte = start;
        while (true) {
            try {
                int n = in.read(buffer);
                if (n < 0) break;
                data.write(buffer, 0, n);
                lastByte = System.currentTimeMillis();
            } catch (SocketTimeoutException e) {
                long now = System.currentTimeMillis();
                byte[] sofar = data.toByteArray();
                if (sofar.length > 0 && sofar[sofar.length - 1] == '$') break;
                if (now - lastByte > 1000 || now - start > 3000) break;
            }
        }
        // the app writes one byte per char
        return data.toString("ISO-8859-1");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: LanBoard <httpPort> <tcpPort> [password]");
            System.exit(2);
        }
        String password = (args.length > 2) ? args[2] : "";
        LanBoard lanBoard = new LanBoard(new Board(password));
        lanBoard.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("LAN board: protocol 0 (HTTP) on 127.0.0.1:" + lanBoard.httpPort()
                + ", protocol 100 (TCP) on 127.0.0.1:" + lanBoard.tcpPort() + ", password \"" + password + "\"");
        Thread.currentThread().join();
    }
}
