// Stand-in for the ECB's daily reference rates service (eurofxref-daily.xml over HTTP).
package eu.europa.ecb;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

// Serves one rates file (read at each request) at every path, on the loopback address.
// Usage: java eu.europa.ecb.RatesServer <port> <file>; the rates URL is then
// http://127.0.0.1:<port>/stats/eurofxref/eurofxref-daily.xml
public class RatesServer {

    // Port 0 takes a free port: server.getAddress().getPort(). Stop it with server.stop(0).
    public static HttpServer start(int port, final File file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: RatesServer <port> <rates file>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/stats/eurofxref/eurofxref-daily.xml");
    }
}
