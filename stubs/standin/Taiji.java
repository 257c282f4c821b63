// Tai Chi server part of the server stand-in: music, uploaded practice videos and their review, third-party login.
package standin;

import static standin.StandInServer.*;
import static standin.Store.*;

import com.google.gson.*;

import java.io.*;
import java.net.*;
import java.util.*;

final class Taiji {
    private final Store s;

    Taiji(Store s) {
        this.s = s;
    }

    /** The tracks; each url is relative to HOST + PROJECT_PATH and serves the mp3. */
    Object music(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject m : each(s.music)) {
            JsonObject o = m.deepCopy();
            o.addProperty("url", "/mobile/music_download.action?id=" + str(m, "id"));
            out.add(o);
        }
        return ok(out);
    }

    /** GET ?id= answers the mp3 bytes; the app's POST with params.id counts a finished download. */
    Object musicDownload(Req r) {
        JsonObject m = find(s.music, "id", r.p("id"));
        if ("GET".equals(r.method)) {
            return m == null ? Reply.notFound() : new Reply(200, "audio/mpeg", mp3());
        }
        need(m, "该音乐不存在").addProperty("downloadCount", num(m, "downloadCount") + 1);
        return ok(m);
    }

    /** Signs in with a third-party account, creating the user on its first visit. */
    Object otherLogin(Req r) {
        String platform = r.p("platform_type") + ":" + need(r.p("platform_uid"), "第三方账号无效");
        JsonObject u = find(s.users, "platform", platform);
        if (u == null) {
            u = obj("id", s.nextId(), "loginId", platform.replace(':', '_'), "password", UUID.randomUUID(), "platform", platform);
            s.users.add(u);
        }
        u.addProperty("nickName", r.p("screen_name"));
        u.addProperty("avatarUrl", r.p("image_url"));
        u.addProperty("gender", r.p("gender"));
        return ELearning.loginReply(s, u);
    }

    /** A cloud-disk token for the signed-in user, used by the chunked upload. */
    Object cloudLogin(Req r) {
        s.me(r);
        String token = UUID.randomUUID().toString().replace("-", "");
        s.cloudTokens.add(token);
        JsonObject reply = ok(obj("token", token));
        reply.addProperty("token", token);
        return reply;
    }

    Object videoTypes(Req r) {
        return ok(s.videoTypes);
    }

    /** The app URL-encodes title and description. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    /** Saves an uploaded video: the form fields, its thumbnail part and its cloud path (params.url). */
    Object saveVideo(Req r) throws UnsupportedEncodingException {
        JsonObject u = s.me(r);
        String id = s.nextId();
        String path = r.p("url");
        byte[] thumb = r.files.containsKey("entity.file.file") ? r.files.get("entity.file.file") : r.firstFile();
        if (thumb != null) {
            s.blobs.put(P + "/incoming/upload/" + id + ".jpg", thumb);
        }
        // no reviewer here: an upload is approved at once (statusCode "1")
        JsonObject v = obj("id", id, "userId", str(u, "id"), "title", decode(need(r.p("title"), "视频标题不能为空")),
                "description", decode(r.p("desc")), "type", r.p("type"), "tag", r.p("tag"),
                "url", path.isEmpty() ? "" : "https://cloud.example/api/download?path=" + URLEncoder.encode(path, "UTF-8"),
                "picUrl", thumb == null ? "" : HOST + P + "/incoming/upload/" + id + ".jpg", "localPath", r.p("localPath"),
                "fileSize", r.p("filesize"), "createDate", Store.now("yyyy-MM-dd HH:mm:ss"), "statusCode", "1",
                "transmitCount", 0);
        s.videos.add(v);
        return ok(video(v));
    }

    /** A video row; checkCode is the state of its latest certification request ("" when none). */
    private JsonObject video(JsonObject v) {
        JsonObject o = v.deepCopy();
        List<JsonObject> cs = where(s.checks, "videoId", str(v, "id"));
        o.addProperty("checkCode", cs.isEmpty() ? "" : str(cs.get(cs.size() - 1), "code"));
        JsonObject type = find(s.videoTypes, "code", str(v, "type"));
        o.addProperty("typeName", type == null ? "" : str(type, "name"));
        return o;
    }

    Object videos(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : where(s.videos, "userId", str(s.me(r), "id"))) {
            out.add(video(v));
        }
        return ok(list(out));
    }

    private JsonObject ownVideo(JsonObject u, String id) {
        return find(s.videos, "id", id.trim(), "userId", str(u, "id"));
    }

    /** Deletes the caller's videos named by params.ids ("12|15|") or params.id, with their review records. */
    Object deleteVideos(Req r) {
        JsonObject u = s.me(r);
        int gone = 0;
        for (String id : (r.p("ids") + "|" + r.p("id")).split("[|,]")) {
            JsonObject v = ownVideo(u, id);
            if (v != null) {
                s.videos.remove(v);
                for (JsonObject c : where(s.checks, "videoId", str(v, "id"))) {
                    s.checks.remove(c);
                }
                gone++;
            }
        }
        return ok(gone == 0 ? obj("code", "0", "msg", "没有可删除的视频") : obj("code", "1", "msg", "删除成功"));
    }

    /** Counts one more play/forward of a video and answers its counters. */
    Object transmitCount(Req r) {
        JsonObject v = need(find(s.videos, "id", r.p("id")), "视频不存在");
        v.addProperty("transmitCount", num(v, "transmitCount") + 1);
        return ok(list(obj("id", str(v, "id"), "videoId", str(v, "id"), "playCount", str(v, "transmitCount"),
                "transmitCount", str(v, "transmitCount"))));
    }

    /** The page a shared link opens (shareUrl + id). */
    Object sharePage(Req r) {
        JsonObject v = find(s.videos, "id", r.p("id"));
        return v == null ? Reply.notFound() : page(str(v, "title"), "<p>"
                + str(v, "description") + "</p><img src=\"" + str(v, "picUrl") + "\"/><p><a href=\"" + str(v, "url") + "\">播放</a></p>");
    }

    /** Asks for certification of one of the caller's videos: data.code "0" sent, "1" already pending or passed. */
    Object submitCheck(Req r) {
        JsonObject u = s.me(r);
        JsonObject v = need(ownVideo(u, r.p("id")), "视频不存在");
        for (JsonObject c : where(s.checks, "videoId", str(v, "id"))) {
            if (!"2".equals(str(c, "code"))) {
                return ok(obj("code", "1", "msg", "您已提交视频"));
            }
        }
        s.checks.add(obj("id", s.nextId(), "videoId", str(v, "id"), "userId", str(u, "id"), "code", "0", "remark", "",
                "createDate", Store.now("yyyy-MM-dd HH:mm:ss")));
        return ok(obj("code", "0", "msg", "已提交成功"));
    }

    /** The caller's certification records: code "0" pending, "1" passed, "2" rejected. */
    Object checkInfo(Req r) {
        return ok(list(where(s.checks, "userId", str(s.me(r), "id"))));
    }

    /** Withdraws a pending record (params.id is the record id). */
    Object cancelCheck(Req r) {
        JsonObject u = s.me(r);
        s.checks.remove(need(find(s.checks, "id", r.p("id"), "userId", str(u, "id"), "code", "0"), "该审核已处理，无法取消"));
        return ok(new JsonArray());
    }

    /** The caller's certification results as the expert screen shows them. */
    Object checkPassInfo(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : where(s.checks, "userId", str(s.me(r), "id"))) {
            JsonObject v = find(s.videos, "id", str(c, "videoId"));
            String code = str(c, "code");
            out.add(obj("id", str(c, "id"), "videoId", str(c, "videoId"), "attestType", "太极拳视频认证",
                    "remark", str(c, "remark"), "status", "1".equals(code) ? "已审核" : "2".equals(code) ? "已驳回" : "待审核",
                    "videoType", v == null ? "" : str(video(v), "typeName")));
        }
        return ok(list(out));
    }
}
