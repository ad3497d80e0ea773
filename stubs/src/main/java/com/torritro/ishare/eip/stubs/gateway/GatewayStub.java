/*
 * Stand-in for a gateway node, the server that 004_redis's HttpUtils.notify posts cache change
 * notices to. It answers every request with 200, prints each notice and keeps it in NOTICES as
 * "path token body".
 * Usage: java -cp stubs/target/classes com.torritro.ishare.eip.stubs.gateway.GatewayStub PORT
 */
package com.torritro.ishare.eip.stubs.gateway;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class GatewayStub {

    public static final List<String> NOTICES = new CopyOnWriteArrayList<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining("\n"));
            String notice = exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("token") + " " + body;
            NOTICES.add(notice);
            System.out.println("notice: " + notice);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("gateway node listening on " + start(Integer.parseInt(args[0])).getAddress());
    }
}
