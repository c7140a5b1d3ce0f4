/*
 * Runs a loopback HTTP proxy on daemon threads. start() builds a server-mode TLS socket factory
 * from the keystore, binds the port, seeds the store with a generated 80x80 black PNG and hands
 * each accepted socket to serve on its own thread. serve reads a request line and headers; for
 * CONNECT it replies 200, wraps the same socket in TLS and serves it recursively, so tunnelled
 * requests reach the same routing but are not logged in PLAIN. answer routes by method and the
 * last path segment: a GET goes to the store page or to an image by path, a POST to upload.php
 * goes to the multipart parser, and a POST to any of the four form files goes to the store. Every
 * response written by send carries a Content-Length, so one connection can carry several requests
 * until the client closes it or sends Connection: close.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stands in for the app server that can't be had here (user.php, upload.php, friend.php,
 * challenge.php, activityRoute.php, whatever host and path prefix a call site writes, and the
 * portraits it hands out), and for the app store page utils.CheckAppUpdataUtils reads.
 * The data and the methods live in Store.
 *
 * The app reaches it as its HTTP proxy: the run sets http.proxyHost/https.proxyHost to 127.0.0.1 and
 * http.proxyPort/https.proxyPort to this server's port, so plain requests come in absolute form and
 * https ones as CONNECT, whose TLS this server takes itself with the certificate in the keystore
 * (trusted by the run through javax.net.ssl.trustStore).
 *
 * System properties: standin.port (default 18080), standin.keystore (default target/standin.jks,
 * password "standin"), standin.store.version (the version on the store page, default "1.0", read
 * on each request).
 */
public class AppServer {

    static final char[] PASSWORD = "standin".toCharArray();
    static final List<String> FILES = List.of("user.php", "friend.php", "challenge.php", "activityRoute.php");

    /** The requests that came in plain, not through TLS (method and target), in order. */
    public static final List<String> PLAIN = new CopyOnWriteArrayList<>();

    /** Set by a test: the next call of this form method is still done, but answered in no JSON. */
    public static volatile String oddMethod;

    private static Store store;
    private static SSLSocketFactory tls;
    private static int port;

    /** Starts the server once per JVM and returns its store. */
    public static synchronized Store start() throws IOException {
        if (store != null) return store;
        port = Integer.getInteger("standin.port", 18080);
        try (InputStream f = new FileInputStream(System.getProperty("standin.keystore", "target/standin.jks"))) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(f, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            tls = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        store = new Store();
        store.images.put(SIGN_IN_PICTURE, signInPicture());
        Thread accept = new Thread("standin-accept") {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        Thread t = new Thread("standin-connection") {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        };
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        return store;
    }

    /**
     * The picture of the sign-in stand-ins' account (Facebook's and Instagram's, ".../standin/picture.png"
     * in stubs/main com.facebook.login.LoginManager and cn.sharesdk.framework.Platform), held here as
     * their hosts would hold it; images are served by path whatever the host.
     */
    static final String SIGN_IN_PICTURE = "standin/picture.png";

    static byte[] signInPicture() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** The running server's store (null before start()). */
    public static synchronized Store store() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("App server stand-in on 127.0.0.1:" + port);
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Answers the requests of one connection until the client closes it. */
    static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
                if (request[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket ssl = (SSLSocket) tls.createSocket(s, request[1].split(":")[0], port, true);
                    ssl.setUseClientMode(false);
                    serve(ssl);
                    return;
                }
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = readBody(in, headers);
                if (!(s instanceof SSLSocket)) PLAIN.add(request[0] + " " + request[1]);
                answer(out, request[0], request[1], headers, body);
                if ("close".equalsIgnoreCase(headers.get("connection"))) return;
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    static void answer(OutputStream out, String method, String target, Map<String, String> headers, byte[] body)
            throws IOException {
        String path = target.replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("[?#].*", "");
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (method.equals("GET") && path.endsWith("/store/apps/details")) {
            String html = "<html><head><title>Glyboard Corse</title></head><body>"
                    + "<div itemprop=\"softwareVersion\">" + System.getProperty("standin.store.version", "1.0")
                    + "</div></body></html>";
            send(out, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET")) {
            byte[] image = store.image(path.replaceFirst("^/", ""));
            if (image == null) {
                send(out, 404, "text/plain", "Not Found".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                send(out, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
            }
        } else if (method.equals("POST") && file.equals("upload.php")) {
            sendJson(out, upload(headers.getOrDefault("content-type", ""), body));
        } else if (method.equals("POST") && FILES.contains(file) && oddMethod != null
                && oddMethod.equals(form(new String(body, StandardCharsets.ISO_8859_1)).get("method"))) {
            oddMethod = null;
            store.call(file, form(new String(body, StandardCharsets.ISO_8859_1)));
            send(out, 200, "text/html", "<html>Saved</html>".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && FILES.contains(file)) {
            sendJson(out, store.call(file, form(new String(body, StandardCharsets.ISO_8859_1))));
        } else {
            send(out, 404, "text/plain", "Not Found".getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** Decodes an application/x-www-form-urlencoded body (UTF-8). */
    static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    static final Pattern NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
    static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** upload.php: multipart/form-data with the parts "token" and "upfile". */
    static Map<String, Object> upload(String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return Store.err("Not multipart");
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String token = null, fileName = null;
        byte[] data = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            Matcher name = NAME.matcher(head), fn = FILENAME.matcher(head);
            String part = name.find() ? name.group(1) : "";
            if (part.equals("token")) {
                token = new String(content, StandardCharsets.UTF_8).trim();
            } else if (part.equals("upfile")) {
                data = content;
                fileName = fn.find() ? fn.group(1) : System.currentTimeMillis() + ".png";
            }
            pos = next;
        }
        if (data == null) return Store.err("No file");
        return store.upload(token, fileName, data);
    }

    static int indexOf(byte[] a, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i + what.length <= a.length; i++) {
            for (int j = 0; j < what.length; j++) if (a[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** One header line without its CRLF, or null at the end of the stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') line.write(c);
        if (c == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.ISO_8859_1).replaceFirst("\r$", "");
    }

    static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) throw new IOException("Unexpected end of chunked body");
                int n = Integer.parseInt(size.replaceFirst(";.*", "").trim(), 16);
                if (n == 0) break;
                body.write(in.readNBytes(n));
                readLine(in);
            }
            for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                // trailer
            }
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
    }

    static void sendJson(OutputStream out, Map<String, Object> reply) throws IOException {
        send(out, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
