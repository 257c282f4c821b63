// E-learning server part of the server stand-in: accounts, courses, study records, notes, Q&A, forum, notices, self-tests.
package standin;

import static standin.StandInServer.*;
import static standin.Store.*;

import com.google.gson.*;

import java.util.*;

final class ELearning {
    private final Store s;

    ELearning(Store s) {
        this.s = s;
    }

    private static String loginName(Req r) {
        return r.p("loginId", "email", "username", "userName", "account").trim();
    }

    private static String password(Req r) {
        return r.p("password", "pwd", "passwd");
    }

    /** Adds a user; a taken login name is refused. */
    Object register(Req r) {
        String name = need(loginName(r), "用户名不能为空");
        String pwd = need(password(r), "密码不能为空");
        if (find(s.users, "loginId", name) != null) {
            return fail("该用户名已被注册");
        }
        String nick = r.p("nickName", "nickname");
        JsonObject u = obj("id", s.nextId(), "loginId", name, "password", pwd, "nickName", nick.isEmpty() ? name : nick,
                "email", name.contains("@") ? name : "", "phone", name.matches("\\d{11}") ? name : "", "avatarUrl", "");
        s.users.add(u);
        s.cloudAccounts.addProperty(name, pwd);
        return ok(list(publicUser(u)));
    }

    Object login(Req r) {
        JsonObject u = need(find(s.users, "loginId", loginName(r)), "用户名不存在");
        return str(u, "password").equals(password(r)) ? loginReply(s, u) : fail("用户名或密码错误");
    }

    /** The user with a fresh token, both at the top level and as the one item of "data". */
    static JsonObject loginReply(Store s, JsonObject u) {
        JsonObject user = publicUser(u);
        user.addProperty("token", s.issueToken(u));
        JsonObject reply = ok(list(user));
        reply.addProperty("errorMsg", "登录成功");
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        return reply;
    }

    Object logout(Req r) {
        s.tokens.remove(r.token());
        return ok(new JsonArray());
    }

    Object userInfo(Req r) {
        return ok(list(publicUser(s.me(r))));
    }

    Object saveUserInfo(Req r) {
        JsonObject u = s.me(r);
        for (String f : new String[] {"nickName", "name", "gender", "phone", "email", "birthday", "province", "city",
                "area", "address", "introduction"}) {
            if (!r.p(f).isEmpty()) {
                u.addProperty(f, r.p(f));
            }
        }
        return ok(list(publicUser(u)));
    }

    /** Keeps the uploaded picture (any file part) and makes it the caller's avatar. */
    Object savePhoto(Req r) {
        JsonObject u = s.me(r);
        byte[] photo = need(r.firstFile(), "请选择头像图片");
        String path = P + "/incoming/photo/" + str(u, "id") + "_" + s.nextId() + ".jpg";
        s.blobs.put(path, photo);
        u.addProperty("avatarUrl", HOST + path);
        return ok(list(publicUser(u)));
    }

    Object openCourses(Req r) {
        return courseList(r, null);
    }

    Object courses(Req r) {
        return courseList(r, s.user(r));
    }

    private Object courseList(Req r, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : each(s.courses)) {
            out.add(course(c, u));
        }
        return ok(page(out, r));
    }

    /** A course row: focusStatus "1" when the caller has chosen it; learnedCount counts its students. */
    private JsonObject course(JsonObject c, JsonObject u) {
        String id = str(c, "id");
        boolean chosen = u != null && find(s.electives, "courseId", id, "userId", str(u, "id")) != null;
        return obj("id", id, "name", str(c, "name"), "imageUrl", str(c, "imageUrl"), "description", str(c, "description"),
                "experienceFlag", str(c, "experienceFlag"), "themeId", str(c, "themeId"),
                "learnedCount", where(s.electives, "courseId", id).size(),
                "noteCount", where(s.notes, "courseId", id).size(), "focusStatus", chosen ? "1" : "0");
    }

    private JsonObject course(Req r) {
        return need(find(s.courses, "id", r.p("courseId", "id")), "课程不存在");
    }

    /** The course row plus introduction, target, credit, start date, student count and teachers. */
    Object courseDetail(Req r) {
        JsonObject c = course(r);
        JsonObject o = course(c, s.user(r));
        for (String k : new String[] {"introduction", "target", "credit", "startDate"}) {
            o.addProperty(k, str(c, k));
        }
        o.add("choiceCount", o.get("learnedCount"));
        JsonObject t = find(s.users, "id", str(c, "teacherId"));
        JsonArray teachers = new JsonArray();
        if (t != null) {
            teachers.add(obj("id", str(t, "id"), "name", str(t, "nickName"), "avatarUrl", str(t, "avatarUrl"),
                    "imageUrl", str(t, "avatarUrl"), "introduction", str(t, "introduction"), "description", str(t, "introduction")));
        }
        o.addProperty("mainTeacher", t == null ? "" : str(t, "nickName"));
        o.add("teachers", teachers);
        return ok(list(o));
    }

    Object elective(Req r) {
        JsonObject u = s.me(r);
        JsonObject c = course(r);
        if (find(s.electives, "courseId", str(c, "id"), "userId", str(u, "id")) == null) {
            s.electives.add(obj("userId", str(u, "id"), "courseId", str(c, "id")));
        }
        return ok(list(course(c, u)));
    }

    /** The course outline: chapters, each with its sections as the app's CourseItem reads them. */
    Object directories(Req r) {
        JsonObject u = s.user(r);
        JsonArray chapters = new JsonArray();
        for (JsonObject ch : each(course(r).getAsJsonArray("chapters"))) {
            JsonArray sections = new JsonArray();
            for (JsonObject sec : each(ch.getAsJsonArray("sections"))) {
                sections.add(section(sec, u));
            }
            chapters.add(obj("chapterId", str(ch, "chapterId"), "id", str(ch, "chapterId"), "title", str(ch, "title"),
                    "firstLevel", true, "count", sections.size(), "sections", sections));
        }
        return ok(chapters);
    }

    /** A section with the caller's state: status untouch|incomplete|completed, time = seconds studied. */
    private JsonObject section(JsonObject sec, JsonObject u) {
        JsonObject rec = u == null ? null : record(str(u, "id"), str(sec, "id"), false);
        long studied = rec == null ? 0 : num(rec, "studyTime");
        boolean done = rec != null && (num(sec, "duration") > 0 && studied >= num(sec, "duration")
                || rec.get("percent").getAsDouble() >= 0.8);
        return obj("id", str(sec, "id"), "title", str(sec, "title"), "type", str(sec, "type"),
                "dividedLink", str(sec, "dividedLink"), "status", rec == null ? "untouch" : done ? "completed" : "incomplete",
                "time", studied);
    }

    private JsonObject record(String userId, String itemId, boolean create) {
        JsonObject rec = find(s.records, "itemId", itemId, "userId", userId);
        if (rec == null && create) {
            s.records.add(rec = obj("userId", userId, "itemId", itemId, "studyTime", 0, "percent", 0.0));
        }
        return rec;
    }

    private static List<JsonObject> sections(JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ch : each(c.getAsJsonArray("chapters"))) {
            out.addAll(each(ch.getAsJsonArray("sections")));
        }
        return out;
    }

    private JsonObject section(String id) {
        for (JsonObject c : each(s.courses)) {
            JsonObject sec = find(list(sections(c)), "id", id);
            if (sec != null) {
                return sec;
            }
        }
        throw new Fail("课件不存在");
    }

    Object courseStatus(Req r) {
        JsonObject u = s.user(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sec : sections(course(r))) {
            out.add(section(sec, u));
        }
        return ok(list(out));
    }

    /** recordType 1 adds studyTime (seconds) to the caller's record of the item; 0 only reads it. */
    Object studyRecord(Req r) {
        JsonObject u = s.me(r);
        JsonObject sec = section(r.p("itemId"));
        JsonObject rec = record(str(u, "id"), str(sec, "id"), "1".equals(r.p("recordType")));
        if (rec != null) {
            rec.addProperty("studyTime", num(rec, "studyTime") + Math.max(0, r.num(0, "studyTime")));
        }
        return ok(list(section(sec, u)));
    }

    /** Adds the courseware's scormTime and keeps the highest percent (0.8 counts as completed). */
    Object coursewareRecord(Req r) {
        JsonObject u = s.me(r);
        JsonObject sec = section(r.p("itemId"));
        JsonObject rec = record(str(u, "id"), str(sec, "id"), true);
        rec.addProperty("studyTime", num(rec, "studyTime") + Math.max(0, r.num(0, "scormTime")));
        try {
            rec.addProperty("percent", Math.max(rec.get("percent").getAsDouble(), Double.parseDouble(r.p("percent"))));
        } catch (NumberFormatException ignored) {
            // no percent sent
        }
        return ok(list(section(sec, u)));
    }

    /** A section's own page (UrlRegistry.sectionUrl + "?id="). */
    Object sectionPage(Req r) {
        JsonObject sec = section(r.p("id"));
        return page(str(sec, "title"), str(sec, "content"));
    }

    /** Provinces (prov_id 0), a province's cities, a city's districts, or the district named by area_id. */
    Object region(Req r) {
        String prov = r.p("prov_id"), city = r.p("city_id"), area = r.p("area_id");
        if (given(area)) {
            return ok(list(where(s.regions, "id", area)));
        }
        return ok(list(where(s.regions, "pid", given(city) ? city : given(prov) ? prov : "0")));
    }

    private static boolean given(String id) {
        return !id.isEmpty() && !"0".equals(id);
    }

    /** The latest version; upgradeType 0 none (said to be the latest), 1 offered, 2 required, against the versionCode sent. */
    Object version(Req r) {
        JsonObject v = s.version.deepCopy();
        int latest = v.get("versionCode").getAsInt();
        boolean current = r.num(latest, "versionCode", "version") >= latest;
        v.addProperty("upgradeType", current ? 0 : v.get("force").getAsBoolean() ? 2 : 1);
        if (current) {
            v.addProperty("description", "当前为最新版本");
        }
        return ok(list(v));
    }

    /** Keeps a feedback text with its contact (and the caller, when signed in). */
    Object suggest(Req r) {
        JsonObject u = s.user(r);
        s.suggestions.add(obj("id", s.nextId(), "content", need(r.p("content"), "反馈内容不能为空"),
                "contact", need(r.p("contact"), "联系方式不能为空"), "userId", u == null ? "" : str(u, "id"),
                "time", Store.now("yyyy-MM-dd HH:mm:ss")));
        return ok(null);
    }

    /** A copy of an item with its author's nickName, userName (login name) and avatar. */
    private JsonObject withAuthor(JsonObject item) {
        JsonObject u = find(s.users, "id", str(item, "userId"));
        u = u != null ? u : new JsonObject();
        JsonObject o = item.deepCopy();
        o.addProperty("nickName", str(u, "nickName"));
        o.addProperty("userName", str(u, "loginId"));
        o.addProperty("headImageUrl", str(u, "avatarUrl"));
        o.addProperty("avatarUrl", str(u, "avatarUrl"));
        return o;
    }

    /** One page of the course's items (all, or only the caller's own), each with its author. */
    private Object items(JsonArray a, Req r, boolean mine) {
        JsonObject u = mine ? s.me(r) : null;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : where(a, "courseId", r.p("courseId"))) {
            if (u == null || str(o, "userId").equals(str(u, "id"))) {
                out.add(withAuthor(o));
            }
        }
        return ok(page(out, r));
    }

    /** Notes of a course: type "2" the caller's own, otherwise everyone's. */
    Object notes(Req r) {
        return items(s.notes, r, "2".equals(r.p("type", "noteType")));
    }

    /** Questions of a course: type "myquestion" the caller's own, otherwise all. */
    Object questions(Req r) {
        return items(s.questions, r, "myquestion".equals(r.p("type", "questionType")));
    }

    /** One question with its author. */
    Object question(Req r) {
        return ok(list(withAuthor(need(find(s.questions, "id", r.p("questionId", "id")), "问题不存在"))));
    }

    /** Replies of a forum theme; forumType "1" only the selected (cream) ones. */
    Object forumReplies(Req r) {
        JsonObject u = s.user(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject reply : where(s.forum, "courseId", r.p("courseId"), "themeId", r.p("themeId"))) {
            if (!"1".equals(r.p("forumType")) || num(reply, "cream") == 1) {
                out.add(forumReply(reply, u));
            }
        }
        return ok(page(out, r));
    }

    /** A reply as shown: userName is the author's nickname, likers' nicknames in likeUserNames, its comments. */
    private JsonObject forumReply(JsonObject reply, JsonObject u) {
        JsonObject o = withAuthor(reply);
        o.add("userName", o.get("nickName"));
        JsonArray likes = (JsonArray) o.remove("likes");
        StringBuilder names = new StringBuilder();
        for (JsonElement id : likes) {
            names.append(names.length() > 0 ? "," : "").append(s.nickName(id.getAsString()));
        }
        o.addProperty("likeUserNames", names.toString());
        o.addProperty("hasLikes", likes.size() > 0);
        o.addProperty("liked", u != null && likes.contains(u.get("id")));
        JsonArray comments = new JsonArray();
        for (JsonObject c : each(reply.getAsJsonArray("comments"))) {
            JsonObject co = withAuthor(c);
            co.add("userName", co.get("nickName"));
            comments.add(co);
        }
        o.add("comments", comments);
        o.addProperty("hasComments", comments.size() > 0);
        return o;
    }

    /** Likes a reply (type "0") or takes the like back (type "1"). */
    Object forumZan(Req r) {
        JsonObject u = s.me(r);
        JsonObject reply = need(find(s.forum, "id", r.p("id", "replyId")), "回复不存在");
        JsonArray likes = reply.getAsJsonArray("likes");
        likes.remove(u.get("id"));
        if (!"1".equals(r.p("type"))) {
            likes.add(u.get("id"));
        }
        return ok(list(forumReply(reply, u)));
    }

    /** Adds a comment to a reply, answering another comment when commentId is given. */
    Object forumReply(Req r) {
        JsonObject u = s.me(r);
        JsonObject reply = need(find(s.forum, "id", r.p("id", "replyId")), "回复不存在");
        String text = need(r.p("content", "text", "replyContent"), "回复内容不能为空");
        JsonObject target = find(reply.getAsJsonArray("comments"), "id", r.p("commentId"));
        JsonObject c = obj("id", s.nextId(), "userId", str(u, "id"), "content", text, "time", Store.now("yy.MM.dd"),
                "replyToName", target == null ? "" : s.nickName(str(target, "userId")));
        reply.getAsJsonArray("comments").add(c);
        return ok(list(withAuthor(c)));
    }

    Object notices(Req r) {
        return items(s.notices, r, false);
    }

    Object noticeView(Req r) {
        JsonObject n = need(find(s.notices, "id", r.p("noticeId", "id")), "通知不存在");
        n.addProperty("viewCount", num(n, "viewCount") + 1);
        return ok(list(n));
    }

    private JsonObject test(Req r) {
        JsonObject t = find(s.tests, "id", r.p("testId", "id"));
        return need(t != null ? t : find(s.tests, "paperId", r.p("paperId")), "自测不存在");
    }

    /** A self-test as the app opens it: remainingTime (ms) from its time limit, count and score per question type. */
    Object testInfo(Req r) {
        JsonObject t = test(r);
        JsonObject stats = new JsonObject();
        for (JsonObject q : each(t.getAsJsonArray("questions"))) {
            String type = str(q, "type").toUpperCase();
            JsonObject st = stats.has(type) ? stats.getAsJsonObject(type) : obj("count", 0, "score", num(q, "score"));
            st.addProperty("count", num(st, "count") + 1);
            stats.add(type, st);
        }
        return ok(list(obj("id", str(t, "id"), "paperId", str(t, "paperId"), "classId", str(t, "classId"),
                "title", str(t, "title"), "remainingTime", num(t, "timeLimit") * 1000, "statisticMap", stats)));
    }

    /**
     * A courseware's manifest (one item and resource per presentation) or a presentation's slides, as
     * ManifestParser reads them; null for a path outside the seed's coursewares.
     */
    Reply courseware(String path) {
        for (JsonObject ware : each(s.coursewares)) {
            String root = str(ware, "path");
            if (!path.startsWith(root)) {
                continue;
            }
            String rest = path.substring(root.length());
            StringBuilder items = new StringBuilder(), resources = new StringBuilder();
            for (JsonObject p : each(ware.getAsJsonArray("presentations"))) {
                String dir = xml(str(p, "dir"));
                items.append("<item identifier=\"item_").append(dir).append("\" identifierref=\"res_").append(dir)
                        .append("\"><title>").append(xml(str(p, "title"))).append("</title></item>");
                resources.append("<resource identifier=\"res_").append(dir).append("\" type=\"webcontent\" href=\"")
                        .append(dir).append("/index.html\"/>");
                if (rest.equals(str(p, "dir") + "/JalnorioFlash/Data/jalnorioPresentation.xml")) {
                    StringBuilder slides = new StringBuilder();
                    for (JsonObject slide : each(p.getAsJsonArray("slides"))) {
                        slides.append("<slide><title>").append(xml(str(slide, "title"))).append("</title><time>")
                                .append(xml(str(slide, "time"))).append("</time><slideimage>")
                                .append(xml(str(slide, "image"))).append("</slideimage></slide>");
                    }
                    return xmlReply("<presentation><properties><video>" + xml(str(p, "video")) + "</video><screen>"
                            + xml(str(p, "screen")) + "</screen><presentationtitle>" + xml(str(p, "title"))
                            + "</presentationtitle></properties><slides>" + slides + "</slides></presentation>");
                }
            }
            if (rest.equals("imsmanifest.xml")) {
                return xmlReply("<manifest identifier=\"" + xml(root) + "\"><organizations default=\"org1\">"
                        + "<organization identifier=\"org1\">" + items + "</organization></organizations><resources>"
                        + resources + "</resources></manifest>");
            }
        }
        return null;
    }

    private static Reply xmlReply(String body) {
        return new Reply(200, "text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The questions of a self-test, without answers. */
    Object testQuestions(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : each(test(r).getAsJsonArray("questions"))) {
            JsonObject o = q.deepCopy();
            o.remove("standardAnswer");
            o.remove("analysis");
            out.add(o);
        }
        return ok(list(out));
    }

    /** Grades answers "id:questionNo:ANSWER|...": one result per question, the score in "additionalData". */
    Object submitAnswers(Req r) {
        s.me(r);
        JsonObject t = test(r);
        Map<String, String> answers = new HashMap<>();
        for (String a : r.p("answers", "answer").split("\\|")) {
            String[] f = a.split(":", -1);
            if (f.length == 3) {
                answers.put(f[0], f[2]);
            }
        }
        List<JsonObject> results = new ArrayList<>();
        long score = 0, total = 0, right = 0;
        for (JsonObject q : each(t.getAsJsonArray("questions"))) {
            String given = answers.containsKey(str(q, "id")) ? answers.get(str(q, "id")) : "";
            boolean correct = sorted(given).equals(sorted(str(q, "standardAnswer")));
            total += num(q, "score");
            score += correct ? num(q, "score") : 0;
            right += correct ? 1 : 0;
            results.add(obj("id", str(q, "id"), "questionIndex", num(q, "questionNo"), "status", correct ? 1 : 0,
                    "userAnswer", given, "standardAnswer", str(q, "standardAnswer"), "analysis", str(q, "analysis")));
        }
        JsonObject reply = ok(list(results));
        reply.add("additionalData", obj("score", score, "totalScore", total, "rightCount", right,
                "questionCount", results.size()));
        return reply;
    }

    private static String sorted(String answer) {
        char[] c = answer.trim().toUpperCase().toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    Object messages(Req r) {
        return items(s.messages, r, true);
    }
}
