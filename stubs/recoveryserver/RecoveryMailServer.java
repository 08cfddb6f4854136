// Stand-in for the recovery-mail web service RecoveryMailSendingTask posts to: it listens on 127.0.0.1
// and, instead of sending the mail, writes it as a text file into the outbox folder it was given.
// Run by hand: java -cp <classes> recoveryserver.RecoveryMailServer <port> <outboxDir>
package recoveryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class RecoveryMailServer {

    public static final String PATH = "/verify/forgetpassword.php";
    public static final String SENT = "Message has been sent";

    private final HttpServer server;
    private final File outboxDir;

    private RecoveryMailServer(HttpServer server, File outboxDir) {
        this.server = server;
        this.outboxDir = outboxDir;
    }

    // port 0 takes any free port; getPort() tells the bound one
    public static RecoveryMailServer start(int port, File outboxDir) throws IOException {
        outboxDir.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        RecoveryMailServer mailServer = new RecoveryMailServer(server, outboxDir);
        server.createContext(PATH, mailServer::handle);
        server.start();
        return mailServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "Use POST";
        } else {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String email = form.get("email");
            String passcode = form.get("passcode");
            if (email == null || email.isEmpty() || passcode == null || passcode.isEmpty()) {
                status = 400;
                reply = "Missing email or passcode";
            } else {
                writeMail(email, passcode, form.get("name"), form.getOrDefault("appname", "the app"));
                status = 200;
                reply = SENT;
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private void writeMail(String email, String passcode, String name, String appName) throws IOException {
        String mail = "To: " + email + "\n"
                + "Subject: " + appName + " passcode recovery\n"
                + "\n"
                + (name == null ? "Hello," : "Hello " + name + ",") + "\n"
                + "\n"
                + "your " + appName + " passcode is: " + passcode + "\n";
        File file = File.createTempFile("mail-", ".txt", outboxDir);
        Files.write(file.toPath(), mail.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: RecoveryMailServer <port> <outboxDir>");
            System.exit(2);
        }
        RecoveryMailServer mailServer = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Recovery mail server listening on " + mailServer.getUrl() + ", outbox " + args[1]);
    }
}
