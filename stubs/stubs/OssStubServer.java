/*
 * Serves local HTTP, writing each PUT /bucket/key body to folder/bucket/key and answering with a
 * quoted MD5 ETag.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * Stand-in for the OSS server (not to be had here): a small HTTP server on 127.0.0.1 that stores
 * the body of each path-style PUT /bucket/key at folder/bucket/key and answers as the OSS SDK
 * expects.
 */
public class OssStubServer {

    private final HttpServer server;

    private final File folder;

    public OssStubServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The endpoint to give the OSS SDK. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Where an object is stored. */
    public File objectFile(String bucket, String key) {
        return new File(new File(folder, bucket), key);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").substring(1);
        int slash = path.indexOf('/');
        try (InputStream body = exchange.getRequestBody()) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Only PUT is served here, and neither signatures nor bucket existence are checked,
            // unlike OSS, which also serves GET and DELETE, verifies signatures and rejects
            // unknown buckets.
            if (!"PUT".equals(exchange.getRequestMethod()) || slash <= 0 || path.contains("..")) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            File target = objectFile(path.substring(0, slash), path.substring(slash + 1));
            target.getParentFile().mkdirs();
            Files.copy(new DigestInputStream(body, md5), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            StringBuilder etag = new StringBuilder();
            for (byte b : md5.digest()) {
                etag.append(String.format("%02X", b));
            }
            exchange.getResponseHeaders().add("ETag", "\"" + etag + "\"");
            exchange.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
            exchange.sendResponseHeaders(200, -1);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }
}
