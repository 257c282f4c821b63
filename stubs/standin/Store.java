// In-memory store of the server stand-in, seeded from stubs/standin/seed.json.
package standin;

import com.google.gson.*;

import java.io.*;
import java.nio.charset.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

final class Store {
    JsonArray users, courses, electives, music, videoTypes, videos, checks, notes, questions, forum, notices, tests,
            messages, regions, records, logs, suggestions, coursewares;
    JsonObject version;
    /** Cloud-disk accounts: login name to password. */
    JsonObject cloudAccounts;
    /** Login token to user id; one live token per user. */
    final Map<String, String> tokens = new HashMap<>();
    final Set<String> cloudTokens = new HashSet<>();
    /** Uploaded pictures (avatars, video thumbnails) by request path. */
    final Map<String, byte[]> blobs = new HashMap<>();
    /** Cloud blocks by hex token; file bytes and file hash by cloud path. */
    final Map<String, byte[]> blocks = new HashMap<>();
    final Map<String, byte[]> cloudFiles = new HashMap<>();
    final Map<String, String> cloudHashes = new HashMap<>();
    private int seq;

    Store() {
        load();
    }

    void load() {
        JsonObject seed;
        try (Reader in = seedReader()) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in seed not readable", e);
        }
        users = array(seed, "users");
        courses = array(seed, "courses");
        electives = array(seed, "electives");
        music = array(seed, "music");
        videoTypes = array(seed, "videoTypes");
        videos = array(seed, "videos");
        checks = array(seed, "checks");
        notes = array(seed, "notes");
        questions = array(seed, "questions");
        forum = array(seed, "forum");
        notices = array(seed, "notices");
        tests = array(seed, "tests");
        messages = array(seed, "messages");
        regions = array(seed, "regions");
        coursewares = array(seed, "coursewares");
        version = seed.getAsJsonObject("version");
        records = new JsonArray();
        logs = new JsonArray();
        suggestions = new JsonArray();
        cloudAccounts = new JsonObject();
        for (JsonObject u : each(users)) {
            cloudAccounts.addProperty(str(u, "loginId"), str(u, "password"));
        }
        tokens.clear();
        cloudTokens.clear();
        blobs.clear();
        blocks.clear();
        cloudFiles.clear();
        cloudHashes.clear();
        seq = 1000;
    }

    /** The seed: system property standin.seed, else stubs/standin/seed.json from the working directory, else the classpath. */
    private static Reader seedReader() throws IOException {
        File file = new File(System.getProperty("standin.seed", "stubs/standin/seed.json"));
        InputStream in = file.isFile() ? Files.newInputStream(file.toPath()) : Store.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("no seed at " + file.getAbsolutePath());
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // ---- users and sessions ----

    /** The caller: the user of a live login token, else of the uid/userId/loginId params; null when none. */
    JsonObject user(Req r) {
        String id = tokens.get(r.token());
        JsonObject u = find(users, "id", id != null ? id : r.p("uid", "userId"));
        if (u == null && !r.p("loginId").isEmpty()) {
            u = find(users, "loginId", r.p("loginId"));
        }
        return u;
    }

    /** The caller, who must be signed in. */
    JsonObject me(Req r) {
        return StandInServer.need(user(r), "请先登录");
    }

    /** A new token for the user; the user's earlier token goes stale. */
    String issueToken(JsonObject u) {
        String id = str(u, "id");
        tokens.values().removeIf(id::equals);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        return token;
    }

    /** A user as the app sees it: everything but the password. */
    static JsonObject publicUser(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("platform");
        return o;
    }

    String nickName(String userId) {
        JsonObject u = find(users, "id", userId);
        return u == null ? "" : str(u, "nickName");
    }

    // ---- JSON helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<JsonObject> each(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The first item whose fields match the key/value pairs, or null. */
    static JsonObject find(JsonArray a, String... kv) {
        List<JsonObject> found = where(a, kv);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The items whose fields match all the key/value pairs. */
    static List<JsonObject> where(JsonArray a, String... kv) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : each(a)) {
            boolean match = true;
            for (int i = 0; i < kv.length; i += 2) {
                match &= str(o, kv[i]).equals(kv[i + 1]);
            }
            if (match) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonArray array(JsonObject seed, String key) {
        JsonArray a = seed.getAsJsonArray(key);
        return a != null ? a : new JsonArray();
    }
}
