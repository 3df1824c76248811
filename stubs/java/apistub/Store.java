// Stand-in for the tracking API server used for runs and tests: in-memory data and the JSON shapes the app reads.
package apistub;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.text.*;
import java.time.*;
import java.util.*;
import java.util.regex.Pattern;

/** Not thread-safe: callers hold the lock on the store. */
final class Store {
    static final String DATE_FORMAT = "dd/MM/yy HH:mm";
    static final List<String> ICONS = List.of("black", "blue", "global", "green", "orange", "red", "yellow");
    static final List<String> LISTS = List.of("pendentes", "entregues", "arquivados", "tributados");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** An error answer: an HTTP status and a one-field body, {"codigo": "..."} or {"mensagem": "..."}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body = new JsonObject();

        ApiError(int status, String field, String message) {
            super(status + " " + field + ": " + message);
            this.status = status;
            body.addProperty(field, message);
        }
    }

    static final class User {
        String id, username, email, password;
        boolean premium;
        final Map<String, Pkg> packages = new LinkedHashMap<>();
        final List<Token> tokens = new ArrayList<>();
    }

    static final class Pkg {
        String code, name = "", icon = "";
        List<String> tags = new ArrayList<>();
        boolean archived, hasUpdates;
        final List<Event> events = new ArrayList<>();
    }

    static final class Event {
        String situation, location, icon, map;
        Date when;

        Event(String situation, String location, String icon, String map, Date when) {
            this.situation = situation;
            this.location = location;
            this.icon = icon;
            this.map = map;
            this.when = when;
        }
    }

    static final class Token {
        String platform, token, deviceId, name;
        boolean enabled;
    }

    private final Map<String, User> users = new LinkedHashMap<>(); // by lower-case username
    private final List<Pattern> codePatterns = new ArrayList<>();

    Store(JsonObject codeValidations) {
        for (JsonElement e : codeValidations.getAsJsonArray("regex")) codePatterns.add(Pattern.compile(e.getAsString()));
    }

    JsonObject register(JsonObject b) {
        String username = str(b, "username"), email = str(b, "email"), password = str(b, "password"), confirm = str(b, "password_confirm");
        if (username == null || username.length() < 3) throw bad("mensagem", "O nome de usuário deve ter ao menos 3 caracteres.");
        if (email == null || !EMAIL.matcher(email).matches()) throw bad("mensagem", "Informe um e-mail válido.");
        if (password == null || password.length() < 3) throw bad("mensagem", "A senha deve ter ao menos 3 caracteres.");
        if (confirm != null && !confirm.equals(password)) throw bad("mensagem", "As senhas não conferem.");
        if (users.containsKey(lower(username))) throw new ApiError(409, "mensagem", "Este nome de usuário já está em uso.");
        if (byEmail(email) != null) throw new ApiError(409, "mensagem", "Este e-mail já está cadastrado.");
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.username = username;
        u.email = email;
        u.password = password;
        users.put(lower(username), u);
        return userJson(u);
    }

    /** 401 unless the Basic "Authorization" header names a user with the right password. */
    User authenticate(String header) {
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                int i = pair.indexOf(':');
                User u = i > 0 ? users.get(lower(pair.substring(0, i))) : null;
                if (u != null && u.password.equals(pair.substring(i + 1))) return u;
            } catch (IllegalArgumentException notBase64) {
                // 401 below
            }
        }
        throw new ApiError(401, "mensagem", "Usuário e/ou senha inválidos.");
    }

    User user(String username) {
        User u = username == null ? null : users.get(lower(username));
        if (u == null) throw new ApiError(404, "mensagem", "Usuário não encontrado.");
        return u;
    }

    /** {"user": {...}}; "cloudConfig" is the last push token registered, absent when there is none. */
    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        o.addProperty("email", u.email);
        o.addProperty("premium", u.premium);
        if (!u.tokens.isEmpty()) o.add("cloudConfig", tokenJson(u, u.tokens.get(u.tokens.size() - 1)));
        return wrap("user", o);
    }

    JsonObject passwordReset(JsonObject b) {
        String email = str(b, "email");
        if (email == null || email.isEmpty()) throw bad("email", "Informe o e-mail.");
        if (byEmail(email) == null) throw new ApiError(404, "mensagem", "E-mail não encontrado.");
        return message("A recuperação de senha foi enviada para o e-mail deste usuário.");
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    JsonObject createPackage(User u, String rawCode, JsonObject b) {
        String code = normCode(rawCode);
        if (code.isEmpty()) throw bad("codigo", "Código é obrigatório.");
        if (codePatterns.stream().noneMatch(p -> p.matcher(code).matches())) throw bad("codigo", "Código não é válido.");
        if (u.packages.containsKey(code)) throw new ApiError(409, "mensagem", "Este código já está cadastrado na sua conta.");
        Pkg p = new Pkg();
        p.code = code;
        applyEdits(p, b);
        u.packages.put(code, p);
        return detail(p);
    }

    JsonObject updatePackage(User u, String code, JsonObject b) {
        Pkg p = pkg(u, code);
        applyEdits(p, b);
        return detail(p);
    }

    /** A client sets only nome, icone and tags, all at once: an absent one is cleared. The rest is derived. */
    private static void applyEdits(Pkg p, JsonObject b) {
        String name = str(b, "nome"), icon = str(b, "icone");
        List<String> tags = new ArrayList<>();
        JsonElement t = b.get("tags");
        if (t != null && !t.isJsonNull()) {
            if (!t.isJsonArray()) throw bad("tags", "As tags devem ser uma lista.");
            for (JsonElement e : t.getAsJsonArray()) {
                String tag = e.isJsonPrimitive() ? e.getAsString().trim() : "";
                if (tag.isEmpty() || tag.length() > 250) throw bad("tags", "Cada tag deve ter de 1 a 250 caracteres.");
                tags.add(tag);
            }
        }
        p.name = name == null ? "" : name;
        p.icon = icon == null || icon.equals("sem categoria") ? "" : icon;
        p.tags = tags;
    }

    JsonObject getPackage(User u, String code) { return detail(pkg(u, code)); }

    JsonObject deletePackage(User u, String code) {
        Pkg p = pkg(u, code);
        u.packages.remove(p.code);
        return detail(p);
    }

    JsonObject setArchived(User u, String code, boolean archived) {
        Pkg p = pkg(u, code);
        if (archived && !p.archived && !delivered(p)) throw bad("mensagem", "Só é permitido arquivar pacotes entregues.");
        p.archived = archived;
        return detail(p);
    }

    void markRead(User u, String code) { pkg(u, code).hasUpdates = false; }

    JsonObject list(User u, String which) {
        JsonObject all = new JsonObject();
        for (Pkg p : u.packages.values()) if (listOf(p).equals(which)) all.add(p.code, summary(p));
        return wrap("pacotes", all);
    }

    JsonObject addEvent(User u, String code, Event e) {
        Pkg p = pkg(u, code);
        if (e.situation == null || e.situation.trim().isEmpty()) throw bad("situacao", "Informe a situação do evento.");
        if (e.icon != null && !ICONS.contains(e.icon)) throw bad("icone", "O ícone deve ser um de " + ICONS + ".");
        if (e.when == null) e.when = parseDate(formatDate(new Date())); // now, to the minute
        p.events.add(e);
        p.hasUpdates = true;
        return detail(p);
    }

    static Event eventFrom(JsonObject b) {
        String when = str(b, "datahora");
        Date date = when == null ? null : parseDate(when);
        if (when != null && date == null) throw bad("datahora", "Use o formato " + DATE_FORMAT + ".");
        return new Event(str(b, "situacao"), str(b, "local"), str(b, "icone"), str(b, "map"), date);
    }

    private static Pkg pkg(User u, String code) {
        Pkg p = u.packages.get(normCode(code));
        if (p == null) throw new ApiError(404, "mensagem", "Pacote não encontrado.");
        return p;
    }

    /** Newest first; of two at the same minute, the one added later comes first. */
    static List<Event> newestFirst(Pkg p) {
        List<Event> l = new ArrayList<>(p.events);
        Collections.reverse(l);
        l.sort(Comparator.comparing((Event e) -> e.when).reversed());
        return l;
    }

    /** The newest event has the "green" icon, the colour the app gives delivered packages. */
    static boolean delivered(Pkg p) {
        List<Event> l = newestFirst(p);
        return !l.isEmpty() && "green".equals(l.get(0).icon);
    }

    /** Some event's situation speaks of taxation ("tribut...") or of awaiting the tax payment. */
    static boolean taxed(Pkg p) {
        for (Event e : p.events) {
            String s = Normalizer.normalize(e.situation, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
            if (s.contains("tribut") || s.contains("aguardando pagamento")) return true;
        }
        return false;
    }

    static String listOf(Pkg p) {
        return p.archived ? "arquivados" : delivered(p) ? "entregues" : taxed(p) ? "tributados" : "pendentes";
    }

    /** Weekdays after the first event's day, up to the delivery day or, while not delivered, today. */
    static int businessDays(Pkg p) {
        List<Event> l = newestFirst(p);
        if (l.isEmpty()) return 0;
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = l.get(l.size() - 1).when.toInstant().atZone(zone).toLocalDate();
        LocalDate end = delivered(p) ? l.get(0).when.toInstant().atZone(zone).toLocalDate() : LocalDate.now(zone);
        int n = 0;
        while (day.isBefore(end)) {
            day = day.plusDays(1);
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) n++;
        }
        return n;
    }

    /** A device token belongs to one account: registering it moves it to this user. */
    JsonObject registerToken(User u, JsonObject b) {
        String token = str(b, "token"), platform = str(b, "tipo");
        if (token == null || token.isEmpty()) throw bad("token", "Token é obrigatório.");
        if (platform == null || platform.isEmpty()) throw bad("tipo", "Tipo é obrigatório.");
        Boolean enabled = bool(b, "habilitado");
        for (User x : users.values()) x.tokens.removeIf(t -> t.token.equals(token) && t.platform.equals(platform));
        Token t = new Token();
        t.platform = platform;
        t.token = token;
        t.enabled = enabled == null || enabled;
        t.deviceId = str(b, "device_id");
        t.name = str(b, "name");
        u.tokens.add(t);
        return wrap("token", tokenJson(u, t));
    }

    JsonObject updateToken(User u, String platform, String token, JsonObject b) {
        Token t = token(u, platform, token);
        Boolean enabled = bool(b, "habilitado");
        if (enabled == null) throw bad("habilitado", "Campo obrigatório.");
        t.enabled = enabled;
        return wrap("token", tokenJson(u, t));
    }

    JsonObject logout(User u, String platform, String token) {
        u.tokens.remove(token(u, platform, token));
        return message("Logout efetuado.");
    }

    private static Token token(User u, String platform, String token) {
        for (Token t : u.tokens) if (t.platform.equals(platform) && t.token.equals(token)) return t;
        throw new ApiError(404, "mensagem", "Token não encontrado.");
    }

    /** What PackageListDeserializer reads; "ultimo_tracking" is {} while there is no event. */
    static JsonObject summary(Pkg p) {
        JsonObject o = new JsonObject();
        o.addProperty("codigo", p.code);
        o.addProperty("nome", p.name);
        o.addProperty("icone", p.icon);
        JsonArray tags = new JsonArray();
        p.tags.forEach(tags::add);
        o.add("tags", tags);
        o.addProperty("arquivado", p.archived);
        o.addProperty("entregue", delivered(p));
        o.addProperty("tributado", taxed(p));
        o.addProperty("numero_dias_uteis", businessDays(p));
        o.addProperty("tem_atualizacoes", p.hasUpdates);
        List<Event> l = newestFirst(p);
        o.add("ultimo_tracking", l.isEmpty() ? new JsonObject() : eventJson(l.get(0)));
        return o;
    }

    /** {"pacote": {CODE: summary + "tracking": [newest first]}}, as DetailPackageActivity reads it. */
    static JsonObject detail(Pkg p) {
        JsonObject o = summary(p);
        JsonArray events = new JsonArray();
        for (Event e : newestFirst(p)) events.add(eventJson(e));
        o.add("tracking", events);
        return wrap("pacote", wrap(p.code, o));
    }

    /** Absent values are left out, never null: TrackingListDeserializer fails on a JSON null. */
    static JsonObject eventJson(Event e) {
        JsonObject o = new JsonObject();
        if (e.icon != null) o.addProperty("icone", e.icon);
        if (e.location != null) o.addProperty("local", e.location);
        if (e.map != null) o.addProperty("map", e.map);
        o.addProperty("situacao", e.situation);
        o.addProperty("datahora", formatDate(e.when));
        return o;
    }

    /** The CloudConfig shape. */
    static JsonObject tokenJson(User u, Token t) {
        JsonObject o = new JsonObject();
        o.addProperty("tipo", t.platform);
        o.addProperty("token", t.token);
        o.addProperty("habilitado", t.enabled);
        o.addProperty("username", u.username);
        if (t.deviceId != null) o.addProperty("device_id", t.deviceId);
        if (t.name != null) o.addProperty("name", t.name);
        return o;
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonObject message(String text) { return wrap("mensagem", new JsonPrimitive(text)); }

    static ApiError bad(String field, String message) { return new ApiError(400, field, message); }

    static String normCode(String code) { return code == null ? "" : code.trim().toUpperCase(Locale.ROOT); }

    static String formatDate(Date d) { return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(d); }

    static Date parseDate(String s) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
        f.setLenient(false);
        ParsePosition at = new ParsePosition(0);
        Date d = f.parse(s, at);
        return at.getIndex() == s.length() ? d : null;
    }

    /** A trimmed string field, or null when absent or JSON null; an object or array is a 400. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw bad(key, "Valor inválido.");
        return e.getAsString().trim();
    }

    /** true or false (also as strings), or null when absent. */
    static Boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        if (s != null && !s.equals("true") && !s.equals("false")) throw bad(key, "Use true ou false.");
        return s == null ? null : Boolean.valueOf(s);
    }

    private static String lower(String s) { return s.toLowerCase(Locale.ROOT); }
}
