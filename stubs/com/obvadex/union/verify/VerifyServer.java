/* Stand-in for the union's verify server: a uSdkUniqueKey for a posted sid, 403 without one. */
package com.obvadex.union.verify;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyServer {

    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/verify", exchange -> {
            Matcher sid = Pattern.compile("(?:^|&)sid=([^&]+)").matcher(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            boolean found = sid.find();
            byte[] reply = (found ? "{\"uSdkUniqueKey\":\"u-" + URLDecoder.decode(sid.group(1), "UTF-8") + "\"}" : "no sid").getBytes("UTF-8");
            exchange.sendResponseHeaders(found ? 200 : 403, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/verify";
    }
}
