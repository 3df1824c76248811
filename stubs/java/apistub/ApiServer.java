// Stand-in for the tracking API server used for runs and tests: every ApiService endpoint under /api/v3/, from memory.
package apistub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Supplier;

import apistub.Store.ApiError;
import apistub.Store.User;

/**
 * start(port), point the app at baseUrl(), stop() when done. Tracking events, which a carrier
 * would supply, come in through addEvent or POST /stub/eventos/{username}/{codigo}/.
 */
public final class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String API = "/api/v3/", STUB = "/stub/";

    private final JsonObject remoteConfig = resource("remote-config"), icons = resource("icones"), codeValidations = resource("validacoes-codigos");
    private final Store store = new Store(codeValidations);
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "apistub");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer server;
    private volatile boolean logRequests;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + API; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Serves until killed; optional argument: the port (default 8089). Logs each request. */
    public static void main(String[] args) throws InterruptedException {
        int port = 8089;
        try {
            if (args.length > 0) port = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            System.err.println("usage: apistub.ApiServer [port]");
            System.exit(2);
        }
        ApiServer s = start(port);
        s.logRequests = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("apistub serving " + s.baseUrl() + " ; events: POST http://127.0.0.1:" + s.port() + STUB + "eventos/{username}/{codigo}/");
        new CountDownLatch(1).await();
    }

    /** The only way to change premium, which is false for every new user. */
    public void setPremium(String username, boolean premium) {
        synchronized (store) {
            store.user(username).premium = premium;
        }
    }

    /**
     * Adds a tracking event to the user's package and marks the package as having updates.
     * icone: black, blue, global, green (= delivered when newest), orange, red, yellow, or null.
     * map and datahora may be null (null datahora = now). A situacao with "tribut..." or
     * "aguardando pagamento" makes the package taxed. Unknown user or package: RuntimeException.
     */
    public void addEvent(String username, String code, String situacao, String local, String icone, String map, Date datahora) {
        synchronized (store) {
            store.addEvent(store.user(username), code, new Store.Event(situacao, local, icone, map, datahora));
        }
    }

    public void addEvent(String username, String code, String situacao, String local, String icone) {
        addEvent(username, code, situacao, local, icone, null, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath(); // decoded
            synchronized (store) {
                if (path.startsWith(API)) r = api(ex, ex.getRequestMethod(), segments(path.substring(API.length())));
                else if (path.startsWith(STUB)) r = stub(ex, segments(path.substring(STUB.length())));
                else throw notFound();
            }
        } catch (ApiError e) {
            r = new Reply(e.status, e.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, Store.message("Erro interno: " + e));
        }
        int status = r.status();
        JsonElement body = r.body();
        try {
            if (logRequests) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            if (status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"trackora\"");
            if (body == null) {
                ex.sendResponseHeaders(status, -1);
                return;
            }
            byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    /** A status and a JSON body; a null body is sent as no content. */
    private record Reply(int status, JsonElement body) {
    }

    private Reply api(HttpExchange ex, String m, List<String> seg) {
        int n = seg.size();
        String s0 = n > 0 ? seg.get(0) : "", s1 = n > 1 ? seg.get(1) : "", last = n > 0 ? seg.get(n - 1) : "";
        if (n == 1 && s0.equals("remote-config")) return only(m, "GET", 200, () -> remoteConfig);
        if (n == 1 && s0.equals("icones")) return only(m, "GET", 200, () -> icons);
        if (n == 1 && s0.equals("validacoes-codigos")) return only(m, "GET", 200, () -> codeValidations);
        if (n == 1 && s0.equals("esqueci-usuario-ou-senha")) return only(m, "PUT", 200, () -> store.passwordReset(body(ex)));
        if (s0.equals("usuario")) {
            if (n == 1) return only(m, "GET", 200, () -> store.userJson(auth(ex)));
            if (n == 2 && s1.equals("criar")) return only(m, "POST", 201, () -> store.register(body(ex)));
            if (n == 3 && s1.equals("token") && last.equals("criar")) return only(m, "POST", 201, () -> store.registerToken(auth(ex), body(ex)));
            if (n == 5 && s1.equals("token") && last.equals("alterar")) return only(m, "PUT", 200, () -> store.updateToken(auth(ex), seg.get(2), seg.get(3), body(ex)));
            if (n == 4 && s1.equals("logout")) return only(m, "POST", 200, () -> store.logout(auth(ex), seg.get(2), seg.get(3)));
        }
        if (s0.equals("pacotes") && n == 2 && Store.LISTS.contains(s1)) return only(m, "GET", 200, () -> store.list(auth(ex), s1));
        if (s0.equals("pacotes") && n == 2) {
            switch (m) {
                case "GET": return new Reply(200, store.getPackage(auth(ex), s1));
                case "POST": return new Reply(201, store.createPackage(auth(ex), s1, body(ex)));
                case "PUT": return new Reply(200, store.updatePackage(auth(ex), s1, body(ex)));
                case "DELETE": return new Reply(200, store.deletePackage(auth(ex), s1));
                default: throw notAllowed();
            }
        }
        if (s0.equals("pacotes") && n == 3 && last.equals("arquivar")) { // PUT archives, POST unarchives
            if (!m.equals("PUT") && !m.equals("POST")) throw notAllowed();
            return new Reply(200, store.setArchived(auth(ex), s1, m.equals("PUT")));
        }
        if (s0.equals("pacotes") && n == 3 && last.equals("marcar-como-lido")) {
            return only(m, "PUT", 204, () -> {
                store.markRead(auth(ex), s1);
                return null;
            });
        }
        throw notFound();
    }

    private Reply stub(HttpExchange ex, List<String> seg) {
        if (seg.size() != 3 || !seg.get(0).equals("eventos")) throw notFound();
        return only(ex.getRequestMethod(), "POST", 201, () -> store.addEvent(store.user(seg.get(1)), seg.get(2), Store.eventFrom(body(ex))));
    }

    private static Reply only(String method, String allowed, int status, Supplier<JsonElement> work) {
        if (!method.equals(allowed)) throw notAllowed();
        return new Reply(status, work.get());
    }

    private User auth(HttpExchange ex) { return store.authenticate(ex.getRequestHeaders().getFirst("Authorization")); }

    /** The request body as a JSON object; an empty body is {}. */
    private static JsonObject body(HttpExchange ex) {
        String text;
        try (InputStream in = ex.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (text.trim().isEmpty()) return new JsonObject();
        try {
            JsonElement e = GSON.fromJson(text, JsonElement.class);
            if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException notJson) {
            // 400 below
        }
        throw Store.bad("mensagem", "O corpo deve ser um objeto JSON.");
    }

    /** One trailing slash is optional; "pacotes//" gives ["pacotes", ""]. */
    private static List<String> segments(String rest) {
        if (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
        return rest.isEmpty() ? List.of() : Arrays.asList(rest.split("/", -1));
    }

    private static ApiError notFound() { return new ApiError(404, "mensagem", "Recurso não encontrado."); }

    private static ApiError notAllowed() { return new ApiError(405, "mensagem", "Método não permitido."); }

    private static JsonObject resource(String name) {
        String path = "/apistub/" + name + ".json";
        try (InputStream in = ApiServer.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("classpath resource " + path + " is missing: put stubs/resources on the classpath");
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
