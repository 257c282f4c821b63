// Stand-in for the servers the app talks to: the e-learning server, the Tai Chi server, cloud storage and the log sink.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

/**
 * One server on 127.0.0.1, HTTP on port 80 and HTTPS on port 443 (the API, but the log sink, answers over HTTPS
 * only; static files over both), for all the hosts of stubs/hosts (the JVM runs
 * with -Djdk.net.hosts.file=stubs/hosts, and trusts the certificate of stubs/standin/standin.p12 with
 * -Djavax.net.ssl.trustStore). Tests call start() and stop(); main runs it alone.
 */
public class StandInServer {

    /** A handler answers a JsonElement (sent as JSON), a String (an HTML page) or a {@link Reply}. */
    interface Route {
        Object handle(Req r) throws Exception;
    }

    static final String P = "/learnspace";
    static final String HOST = "http://elearning.example";
    private static final String M = P + "/mobile/";
    private static final String L = P + "/login/kfkc/";

    private static StandInServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>(); // paths whose login token is not checked
    final Store store = new Store();
    private final ELearning elearning;

    /** Starts the server once and returns it; later calls return the running one. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
        }
        return running;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** Puts the store back to the seed: users, courses, uploads and sessions as at start. */
    public static synchronized void reset() {
        if (running != null) {
            synchronized (running.store) {
                running.store.load();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server listening on 127.0.0.1:80 and :443");
    }

    private StandInServer() throws IOException {
        ELearning e = new ELearning(store);
        Taiji t = new Taiji(store);
        Cloud c = new Cloud(store);
        elearning = e;
        // e-learning server: AppConstants.baseUrl + contextPath (AppInitializer, UrlRegistry)
        open(M + "mobileRegister_register.action", e::register);
        open(M + "mobileLogin_mobileLogin.action", e::login);
        open(P + "/sso/login_close.action", e::logout);
        open(P + "/sso/login_quit.action", e::logout);
        open(P + "/first/kfkc/openCourse_queryCourses.action", e::openCourses);
        open(P + "/first/kfkc/openCourse_queryCourseDetail.action", e::courseDetail);
        open(P + "/open/u/resource/getDirectories.json", e::directories);
        open(M + "region_queryRegion.action", e::region);
        open(M + "section_view.action", e::sectionPage);
        open(M + "peVersion_getVersion.action", e::version);
        open(M + "suggest_saveSuggest.action", e::suggest);
        auth(L + "openCourse_queryCourses.action", e::courses);
        auth(L + "openCourse_queryCourseDetail.action", e::courseDetail);
        auth(L + "openCourse_saveStuElective.action", e::elective);
        auth(L + "userInfo_queryUserInfo.action", e::userInfo);
        auth(L + "userInfo_saveUserBasicInfo.action", e::saveUserInfo);
        auth(L + "userInfo_saveUserPhoto.action", e::savePhoto);
        auth(L + "studyRecord_queryCourseStatus.action", e::courseStatus);
        auth(L + "studyRecord_saveStudyRecord.action", e::studyRecord);
        auth(L + "studyRecord_saveCoursewareRecord.action", e::coursewareRecord);
        auth(L + "note_queryNotes.action", e::notes);
        auth(L + "question_queryQuestions.action", e::questions);
        auth(L + "question_queryQuestion.action", e::question);
        auth(L + "forum_queryReplies.action", e::forumReplies);
        auth(L + "forum_saveZan.action", e::forumZan);
        auth(L + "forum_saveReply.action", e::forumReply);
        auth(L + "notice_queryNotices.action", e::notices);
        auth(L + "notice_saveViewCount.action", e::noticeView);
        auth(L + "selfTest_queryTest.action", e::testInfo);
        auth(L + "selfTest_queryQuestions.action", e::testQuestions);
        auth(L + "selfTest_submitAnswers.action", e::submitAnswers);
        auth(L + "message_queryMessages.action", e::messages);
        // Tai Chi server: ServerConstants.HOST + PROJECT_PATH (ServerConfig), the same host and path
        open(M + "music_queryMusic.action", t::music);
        open(M + "music_download.action", t::musicDownload);
        open(M + "type/video_getVideoType.action", t::videoTypes);
        open(M + "mobileLogin_otherLogin.action", t::otherLogin);
        open(M + "peVideoShare_index.action", t::sharePage);
        auth(M + "mobileCloud_login.action", t::cloudLogin);
        auth(M + "video_saveUploadFile.action", t::saveVideo);
        auth(M + "video_saveUploadVideo.action", t::saveVideo);
        auth(M + "video_queryVideoInfoBySsoUserId.action", t::videos);
        auth(M + "peVideoCheck_submitCheck.action", t::submitCheck);
        auth(M + "peVideoCheck_getCheckInfo.action", t::checkInfo);
        auth(M + "peVideoCheck_cancelCheckVideo.action", t::cancelCheck);
        auth(M + "peVideoCheck_getCheckPassInfo.action", t::checkPassInfo);
        auth(M + "video_deleteVideo.action", t::deleteVideos);
        auth(M + "video_deleteVideoByIds.action", t::deleteVideos);
        auth(M + "video_updateTransmitCount.action", t::transmitCount);
        // cloud storage: CloudUploader (cloud.example), AccountService (cloud-storage.example)
        open("/api/register", c::register);
        open("/api/authorize", c::authorize);
        open("/api/uploadwithhash", c::uploadWithHash);
        open("/api/queryblocks", c::queryBlocks);
        open("/api/blockuploads", c::blockUploads);
        open("/api/uploadwithblocks", c::uploadWithBlocks);
        open("/api/download", c::download);
        // log sink
        open("/2.was", c::log);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::exchange);
        https.setExecutor(pool);
        https.start();
    }

    /** The TLS context of the HTTPS side: the self-signed certificate for the stand-in's host names. */
    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream("stubs/standin/standin.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void open(String path, Route route) {
        routes.put(path, route);
        open.add(path);
    }

    private void auth(String path, Route route) {
        routes.put(path, route);
    }

    /** A stale or unknown login token gets the app's token-invalid answer (errorCode "2"). */
    private void exchange(HttpExchange ex) {
        try {
            Object out;
            try {
                Req r = new Req(ex);
                Route route = routes.get(r.path);
                synchronized (store) {
                    if (route == null) {
                        out = staticFile(r);
                    } else if (!(ex instanceof HttpsExchange) && !r.path.equals("/2.was")) {
                        out = new Reply(403, "text/plain", "HTTPS only"); // the API, but the log sink, asks for HTTPS
                    } else if (!open.contains(r.path) && !r.token().isEmpty() && !store.tokens.containsKey(r.token())) {
                        out = obj("errorCode", "2", "errorMsg", "登录信息已过期，请重新登录");
                    } else {
                        out = route.handle(r);
                    }
                }
            } catch (Fail e) {
                out = fail(e.getMessage());
            } catch (Exception e) {
                out = new Reply(500, "text/plain", String.valueOf(e));
            }
            Reply reply = out instanceof Reply ? (Reply) out
                    : out instanceof String ? new Reply(200, "text/html;charset=UTF-8", (String) out)
                    : new Reply(200, "application/json;charset=UTF-8", String.valueOf(out));
            ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.contentRange != null) {
                ex.getResponseHeaders().set("Content-Range", reply.contentRange);
            }
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream os = ex.getResponseBody();
            if (reply.paced) {
                // a course video comes at a network's pace, so a download can be paused part way
                for (int i = 0; i < reply.body.length; i += 4096) {
                    os.write(reply.body, i, Math.min(4096, reply.body.length - i));
                    os.flush();
                    Thread.sleep(30);
                }
            } else {
                os.write(reply.body);
            }
            os.close();
        } catch (IOException | InterruptedException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** Uploaded pictures; else pages, pictures, audio and video made up for the static paths the app loads. */
    private Object staticFile(Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if (store.blobs.containsKey(r.path)) {
            return new Reply(200, "image/jpeg", store.blobs.get(r.path));
        }
        if (!"GET".equals(r.method)) {
            return Reply.notFound();
        }
        Reply ware = elearning.courseware(r.path);
        if (ware != null) {
            return ware;
        }
        if (r.path.startsWith(P + "/stream/")) {
            return Flv.serve(r);
        }
        switch (ext) {
            case "png": case "jpg": case "jpeg": case "gif":
                return new Reply(200, "image/png", PNG);
            case "mp3":
                return new Reply(200, "audio/mpeg", mp3());
            case "mp4":
                if (r.path.startsWith(P + "/incoming/course/")) {
                    Reply video = ranged(r, "video/mp4", courseVideo());
                    video.paced = true;
                    return video;
                }
                return ranged(r, "video/mp4", MP4);
            case "apk":
                // an installer comes at a network's pace, so its notification can be tapped part way
                Reply installer = new Reply(200, "application/vnd.android.package-archive", apk());
                installer.paced = true;
                return installer;
            case "html": case "htm": case "jsp": case "":
                return page(name.isEmpty() ? r.path : name, "<p>" + r.path + "</p>");
            default:
                return Reply.notFound();
        }
    }

    /** A JSON object from key/value pairs; values are JSON elements, numbers, booleans or text. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = obj("errorCode", 1, "errorMsg", "操作成功", "timestamp", System.currentTimeMillis());
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static JsonObject fail(String msg) {
        return obj("errorCode", 0, "errorMsg", msg);
    }

    /** Ends a handler early; the caller gets errorCode 0 with the message. */
    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** The value, or a refusal with the message when it is null or "". */
    static <T> T need(T value, String msg) {
        if (value == null || "".equals(value)) {
            throw new Fail(msg);
        }
        return value;
    }

    static JsonArray list(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    static JsonArray list(JsonElement item) {
        JsonArray a = new JsonArray();
        a.add(item);
        return a;
    }

    /** One page of items: params page (pageIndex, curPage, pageNo) and pageSize (rows), 10 by default. */
    static JsonArray page(List<JsonObject> items, Req r) {
        int page = Math.max(1, r.num(1, "page", "pageIndex", "curPage", "pageNo"));
        int size = Math.max(1, r.num(10, "pageSize", "rows"));
        return list(items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size)));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** A raw answer: status, content type and bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String text) {
            this(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain", "not found");
        }

        /** Set for a part of a file (status 206) or a start past its end (416). */
        String contentRange;
        /** Sent in 4 KiB pieces 30 ms apart. */
        boolean paced;
    }

    /**
     * The file, or with a "Range: bytes=N-" header (a download going on where it stopped) its bytes
     * from N on as 206, or 416 when N is at or past its end.
     */
    static Reply ranged(Req r, String type, byte[] file) {
        String range = r.headers.getFirst("Range");
        if (range == null || !range.matches("bytes=\\d+-")) {
            return new Reply(200, type, file);
        }
        long start = Long.parseLong(range.substring(6, range.length() - 1));
        if (start >= file.length) {
            Reply none = new Reply(416, "text/plain", new byte[0]);
            none.contentRange = "bytes */" + file.length;
            return none;
        }
        Reply part = new Reply(206, type, Arrays.copyOfRange(file, (int) start, file.length));
        part.contentRange = "bytes " + start + "-" + (file.length - 1) + "/" + file.length;
        return part;
    }

    /** A course section's video: the "ftyp" box, then an "mdat" box of 256 KiB of counting bytes. */
    static byte[] courseVideo() {
        byte[] video = new byte[MP4.length + 8 + 256 * 1024];
        System.arraycopy(MP4, 0, video, 0, MP4.length);
        int mdat = video.length - MP4.length;
        video[MP4.length] = (byte) (mdat >>> 24);
        video[MP4.length + 1] = (byte) (mdat >>> 16);
        video[MP4.length + 2] = (byte) (mdat >>> 8);
        video[MP4.length + 3] = (byte) mdat;
        System.arraycopy("mdat".getBytes(StandardCharsets.US_ASCII), 0, video, MP4.length + 4, 4);
        for (int i = MP4.length + 8; i < video.length; i++) {
            video[i] = (byte) i;
        }
        return video;
    }

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** An "ftyp" box: enough for a file that looks like an MP4. */
    static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    /** An installer file for the update download: a zip header padded to 64 KiB. */
    static byte[] apk() {
        byte[] apk = new byte[64 * 1024];
        apk[0] = 'P';
        apk[1] = 'K';
        apk[2] = 3;
        apk[3] = 4;
        return apk;
    }

    /** Ten silent MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, 417 bytes each. */
    static byte[] mp3() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        for (int i = 0; i < 10; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }
}
