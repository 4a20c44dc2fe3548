// Stands in for the SDK's server (the game's sign-in and social service): HTTPS for the account,
// settings, event, social and inventory APIs and the assets, and the websocket at /ws, all on one
// port of this machine. Not a rebuild: a plain stand-in that keeps what it is sent in memory.
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Start with {@code new IdServer().start(0)} (0: a free port), which returns the bound port, makes
 * this run trust the server's certificate and sets the system property {@code sellerex.id.server}
 * to {@code https://localhost:PORT}, which the SDK's ApiUrls reads. {@code stop()} ends it.
 */
public final class IdServer {
    public static final String SERVER_PROPERTY = "sellerex.id.server";

    private static final String PASSWORD = "standin";
    private static final String KEYSTORE = "server.p12";
    /** The host of the Terms and Privacy links in the bundled texts. */
    private static final String PAGES_HOST = "https://id.studio.example";
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    /** One certificate per run, so clients built before a restart still trust the server. */
    private static SSLContext tlsContext;
    /** The port of this run's last server: start(0) takes it again, so clients built before a restart still reach it. */
    private static int lastPort;

    private ServerSocket serverSocket;
    private ExecutorService threads;
    /** Connections being served: stop() closes them, so no request waits on a server that is gone. */
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private IdBackend backend;
    private String base;
    private File assetsDir = new File("src/main/assets");

    /** Starts on the given port (0 for any free one) and returns the port it is bound to. */
    public synchronized int start(int port) throws Exception {
        SSLContext context = trustedTlsContext();
        SSLServerSocket socket = null;
        if (port == 0 && lastPort != 0) {
            try {
                socket = (SSLServerSocket) context.getServerSocketFactory()
                        .createServerSocket(lastPort, 50, InetAddress.getLoopbackAddress());
            } catch (IOException taken) {
                socket = null;
            }
        }
        if (socket == null) {
            socket = (SSLServerSocket) context.getServerSocketFactory()
                    .createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
        serverSocket = socket;
        int boundPort = socket.getLocalPort();
        synchronized (IdServer.class) {
            lastPort = boundPort;
        }
        base = "https://localhost:" + boundPort;
        backend = new IdBackend(base);
        System.setProperty(SERVER_PROPERTY, base);
        threads = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "id-server");
            thread.setDaemon(true);
            return thread;
        });
        threads.execute(this::acceptLoop);
        log("listening on " + base);
        return boundPort;
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        if (backend != null) backend.closeSockets();
        if (threads != null) threads.shutdownNow();
        for (Socket client : clients) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
        serverSocket = null;
        threads = null;
    }

    /** The accounts, friends, items and settings this server keeps. */
    public IdBackend backend() {
        return backend;
    }

    /** Runs the stand-in on its own: {@code java standin.IdServer [port]}. */
    public static void main(String[] args) throws Exception {
        new IdServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Thread.currentThread().join();
    }

    static void log(String line) {
        System.out.println("[id-server] " + line);
    }

    // region TLS: a certificate made for this run with the JDK's keytool, trusted by this run

    private static synchronized SSLContext trustedTlsContext() throws Exception {
        if (tlsContext == null) tlsContext = makeTlsContext();
        // HttpsURLConnection takes the default factory; okhttp builds its trust manager from the
        // trust store properties set in makeTlsContext.
        SSLContext.setDefault(tlsContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(tlsContext.getSocketFactory());
        return tlsContext;
    }

    private static SSLContext makeTlsContext() throws Exception {
        // A class loader of its own (a test sandbox) reuses the certificate of this process, which
        // the clients built so far trust.
        String made = System.getProperty("javax.net.ssl.trustStore");
        return tlsContextOf(made != null && made.endsWith(KEYSTORE) && new File(made).exists() ? new File(made) : makeKeystore());
    }

    private static File makeKeystore() throws Exception {
        File dir = Files.createTempDirectory("id-server").toFile();
        File keystore = new File(dir, KEYSTORE);
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "7", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
        keystore.deleteOnExit();
        dir.deleteOnExit();
        return keystore;
    }

    private static SSLContext tlsContextOf(File keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return context;
    }

    // endregion

    // region HTTP

    private void acceptLoop() {
        ServerSocket socket = serverSocket;
        ExecutorService pool = threads;
        while (socket != null && !socket.isClosed()) {
            Socket client = null;
            try {
                client = socket.accept();
                Socket accepted = client;
                clients.add(accepted);
                pool.execute(() -> serve(accepted));
            } catch (Exception e) {
                // A connection the closing socket still took while stop() ran is closed, not left
                // waiting for an answer.
                if (client != null) {
                    try {
                        client.close();
                    } catch (IOException ignored) {
                    }
                }
                if (!socket.isClosed()) log("accept failed: " + e);
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client; AutoCloseable served = () -> clients.remove(client)) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            int query = target.indexOf('?');
            String path = query < 0 ? target : target.substring(0, query);
            Map<String, String> parameters = parseForm(query < 0 ? "" : target.substring(query + 1));

            // Only the Upgrade header and the path are checked here. RFC 6455 also requires a GET
            // with Connection: Upgrade and Sec-WebSocket-Version 13, and a server answers other
            // versions with 426; this stub checks none of these.
            if ("websocket".equalsIgnoreCase(headers.get("upgrade")) && path.equals("/ws")) {
                serveWebSocket(socket, in, out, headers, parameters);
                return;
            }

            // Only a Content-Length body is read. A chunked body, which HTTP/1.1 allows, is not
            // decoded in this stub, so none of its form fields reach the parameters.
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            byte[] body = in.readNBytes(length);
            parameters.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));

            if (method.equals("GET") && path.startsWith("/assets/")) {
                serveAsset(out, path.substring("/assets/".length()));
                return;
            }
            if (method.equals("GET") && (path.equals("/terms") || path.equals("/privacy"))) {
                String title = path.equals("/terms") ? "Terms of Service" : "Privacy Policy";
                respond(out, 200, "text/html; charset=utf-8", ("<html><body><h1>" + title + "</h1><p>The " + title
                        + " of this stand-in server.</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (method.equals("GET") && path.equals("/qr")) {
                String link = backend.universalLink(parameters.get("p"));
                if (link == null) respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else respond(out, 200, "image/png", qrCode(link));
                return;
            }
            if (!method.equals("POST")) {
                respond(out, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String authorization = headers.get("authorization");
            String bearer = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            String answer = backend.handle(path, parameters, bearer);
            if (answer == null) {
                respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                respond(out, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("connection failed: " + e);
        }
    }

    private void serveAsset(OutputStream out, String relativePath) throws IOException {
        if (relativePath.equals("config.json")) {
            respond(out, 200, "application/json; charset=utf-8", backend.remoteConfiguration().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (relativePath.matches("Localizations/[A-Za-z-]+/SupercellID\\.strings")) {
            // The bundled English texts, their links at this server's pages instead of the placeholder host
            String strings = Files.readString(new File(assetsDir, "defaultEnglish.strings").toPath()).replace(PAGES_HOST, base);
            respond(out, 200, "text/plain; charset=utf-8", strings.getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(assetsDir, relativePath).getCanonicalFile();
        if (!file.getPath().startsWith(assetsDir.getCanonicalPath() + File.separator) || !file.isFile()) {
            respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        respond(out, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /** A PNG of the QR code that holds the text, its modules from zxing's encoder. */
    private static byte[] qrCode(String text) throws Exception {
        BitMatrix modules = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
        BufferedImage image = new BufferedImage(modules.getWidth(), modules.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < modules.getHeight(); y++) {
            for (int x = 0; x < modules.getWidth(); x++) image.setRGB(x, y, modules.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        // Every reply sends Connection: close, and the socket is closed after it, so one request
        // is served per connection, although HTTP/1.1 keeps connections open by default. Every
        // code other than 200 gets the reason phrase "Error".
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') break;
            if (b != '\r') line.write(b);
        }
        if (b == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            values.put(key, value);
        }
        return values;
    }

    // endregion

    // region websocket (RFC 6455): handshake, binary frames out, pings answered

    private void serveWebSocket(Socket socket, InputStream in, OutputStream out, Map<String, String> headers,
                                Map<String, String> parameters) throws Exception {
        String scid = backend.socketAccount(parameters.get("token"));
        if (scid == null) {
            respond(out, 403, "text/plain", "invalid token".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((headers.get("sec-websocket-key") + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();

        Connection connection = new Connection(out);
        backend.socketOpened(scid, connection);
        try {
            while (true) {
                int first = in.read();
                int second = in.read();
                if (first < 0 || second < 0) break;
                int opcode = first & 0x0f;
                long length = second & 0x7f;
                if (length == 126) length = ((in.read() & 0xff) << 8) | (in.read() & 0xff);
                else if (length == 127) length = new java.io.DataInputStream(in).readLong();
                // RFC 6455 requires every client frame to be masked and the server to close on an
                // unmasked one. This stub accepts both kinds and unmasks only when the mask bit is
                // set.
                byte[] mask = (second & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] payload = in.readNBytes((int) length);
                if (mask != null) {
                    for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                }
                // Only two kinds of frame are acted on: a ping gets a pong with the same payload,
                // and a close is echoed before the loop ends. Text, binary and continuation frames
                // from the client are read and dropped, and the FIN bit is never checked.
                if (opcode == 0x9) {
                    connection.send(0xA, payload);
                } else if (opcode == 0x8) {
                    connection.send(0x8, payload);
                    break;
                }
            }
        } finally {
            backend.socketClosed(scid, connection);
        }
    }

    /** One open websocket; frames from the server are sent whole and unmasked. */
    static final class Connection {
        private final OutputStream out;

        Connection(OutputStream out) {
            this.out = out;
        }

        void sendBinary(byte[] payload) {
            try {
                send(0x2, payload);
            } catch (IOException e) {
                log("websocket send failed: " + e);
            }
        }

        synchronized void send(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xff);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) frame.write((int) (((long) payload.length >> shift) & 0xff));
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }

        void close() {
            try {
                // The close frame carries status 1001 ("going away" in RFC 6455), and the stream
                // is closed at once. The stub does not wait for the client's answering close
                // frame, which the RFC expects before the connection ends.
                send(0x8, new byte[]{0x03, (byte) 0xe9});
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    // endregion
}
