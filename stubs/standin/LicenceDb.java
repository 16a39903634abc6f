// Stand-in for the licence/product web database of ClassControllerWebdatabase. It holds no
// product and always refuses: every reply is a JSON object with "success":0.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POST /php/get_product_data.php (form product_code, table) - {"success":0,"message":"product CODE not
 * found in TABLE"}: the app shows "product id does not exist". POST /php/update_email.php (form
 * username, product_code, table) - {"success":0,"message":"update of CODE refused"}. Other paths -
 * {"success":0,"message":"no page PATH"}.
 *
 * Run: java -cp target/classes standin.LicenceDb &lt;port&gt;, and start the app's JVM with
 * -Dwebdatabase.url.get=http://127.0.0.1:PORT/php/get_product_data.php
 * -Dwebdatabase.url.update=http://127.0.0.1:PORT/php/update_email.php
 * (or set ClassControllerWebdatabase.url_get_product / url_update_product in a test).
 */
public class LicenceDb {

    HttpServer server;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) data.write(buffer, 0, n);
        Map<String, String> form = IotCloud.params(data.toString("UTF-8"));
        String code = form.getOrDefault("product_code", "");
        String path = exchange.getRequestURI().getPath();
        String message;
        if (path.endsWith("/get_product_data.php")) message = "product " + code + " not found in " + form.getOrDefault("table", "");
        else if (path.endsWith("/update_email.php")) message = "update of " + code + " refused";
        else message = "no page " + path;
        byte[] body = ("{\"success\":0,\"message\":" + IotCloud.quote(message) + "}\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: LicenceDb <port>");
            System.exit(2);
        }
        LicenceDb db = new LicenceDb();
        db.start(Integer.parseInt(args[0]));
        System.out.println("licence database (always refuses) on http://127.0.0.1:" + db.port() + "/php/");
    }
}
