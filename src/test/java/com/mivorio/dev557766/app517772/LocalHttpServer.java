package com.mivorio.dev557766.app517772;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Serves fixed bodies from 127.0.0.1 for the tests; a body can be sent slowly in small chunks.
 */
final class LocalHttpServer implements AutoCloseable
{
    private final HttpServer server;

    LocalHttpServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    LocalHttpServer serve(String path, String contentType, byte[] body)
    {
        return serve(path, contentType, body, 0);
    }

    /**
     * With chunkDelayMillis above 0, the body goes out 1 KiB at a time with that pause between chunks.
     * Serving a path again replaces its body.
     */
    LocalHttpServer serve(String path, String contentType, byte[] body, long chunkDelayMillis)
    {
        try
        {
            server.removeContext(path);
        }
        catch (IllegalArgumentException notServedYet)
        {
        }
        server.createContext(path, exchange -> send(exchange, contentType, body, chunkDelayMillis));
        return this;
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body, long chunkDelayMillis) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            int step = chunkDelayMillis > 0 ? 1024 : Math.max(body.length, 1);
            for (int i = 0; i < body.length; i += step)
            {
                out.write(body, i, Math.min(step, body.length - i));
                out.flush();
                if (chunkDelayMillis > 0)
                {
                    try
                    {
                        Thread.sleep(chunkDelayMillis);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            }
        }
        catch (IOException closedByClient)
        {
            // a cancelled download closes its end
        }
    }

    @Override
    public void close()
    {
        server.stop(0);
    }

    /** Serves the body with one more response header, e.g. Content-Encoding for a body already gzipped. */
    LocalHttpServer serve(String path, String contentType, byte[] body, String header, String value)
    {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set(header, value);
            send(exchange, contentType, body, 0);
        });
        return this;
    }

    /** Serves the body with extra response headers, counting the requests in hits. */
    LocalHttpServer serve(String path, String contentType, byte[] body, java.util.Map<String, String> headers, java.util.concurrent.atomic.AtomicInteger hits)
    {
        server.createContext(path, exchange -> {
            hits.incrementAndGet();
            headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
            send(exchange, contentType, body, 0);
        });
        return this;
    }

    /** Sends the body, then closes the connection before the length it declared. */
    LocalHttpServer serveCut(String path, String contentType, byte[] body)
    {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length * 2L);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return this;
    }

    /** On a fixed port, for a URL from a resource whose host src/test/resources/hosts maps to 127.0.0.1. */
    LocalHttpServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.start();
    }
}
