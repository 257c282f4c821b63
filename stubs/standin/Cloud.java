// Cloud storage and log sink parts of the server stand-in: accounts, de-duplicating chunked upload, log records.
package standin;

import static standin.StandInServer.*;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.charset.*;
import java.security.*;
import java.util.*;

final class Cloud {
    private final Store s;

    Cloud(Store s) {
        this.s = s;
    }

    /** AccountService register: code "1" created, "-2" the account exists (the app then authorizes anyway). */
    Object register(Req r) {
        String account = r.p("account");
        if (account.isEmpty() || r.p("pwd").isEmpty()) {
            return obj("code", "0", "tips", "账号和密码不能为空", "success", false);
        }
        if (s.cloudAccounts.has(account)) {
            return obj("code", "-2", "tips", "账号已存在", "success", true);
        }
        s.cloudAccounts.addProperty(account, r.p("pwd"));
        return obj("code", "1", "tips", "注册成功", "success", true);
    }

    /** AccountService login: checks md5passwd against the account's password, hands out a token. */
    Object authorize(Req r) {
        String account = r.p("uid");
        if (!s.cloudAccounts.has(account) || !hex(digest("MD5", s.cloudAccounts.get(account).getAsString()
                .getBytes(StandardCharsets.UTF_8))).equalsIgnoreCase(r.p("md5passwd"))) {
            return obj("statusLine", "401", "errorCode", "AUTH_FAILED", "msg", "账号或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        s.cloudTokens.add(token);
        return obj("statusLine", "200", "msg", "ok", "token", token);
    }

    private boolean authorized(Req r) {
        return s.cloudTokens.contains(String.valueOf(r.headers.getFirst("token")));
    }

    /** A known file hash links the path to that file at once (errorCode "EXISTS"); else "NOTFOUND": upload it. */
    Object uploadWithHash(Req r) {
        if (!authorized(r)) {
            return new Reply(401, "text/plain", "unauthorized");
        }
        String path = r.p("path");
        for (Map.Entry<String, String> e : s.cloudHashes.entrySet()) {
            if (e.getValue().equals(r.p("hash"))) {
                s.cloudFiles.put(path, s.cloudFiles.get(e.getKey()));
                s.cloudHashes.put(path, e.getValue());
                return obj("statusLine", "200", "errorCode", "EXISTS", "msg", "文件已存在", "token", path);
            }
        }
        return obj("statusLine", "200", "errorCode", "NOTFOUND", "msg", "", "token", path);
    }

    /** Body: 20-byte SHA-1 digests; answers digest + token(16) + size(4) for each block already held. */
    Object queryBlocks(Req r) {
        if (!authorized(r)) {
            return new Reply(401, "text/plain", "unauthorized");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i + 20 <= r.body.length; i += 20) {
            byte[] digest = Arrays.copyOfRange(r.body, i, i + 20);
            if (s.blocks.containsKey(hex(token(digest)))) {
                writeBlock(out, digest);
            }
        }
        return new Reply(200, "application/octet-stream", out.toByteArray());
    }

    /** Body: one block; keeps it and answers its digest + token + size. */
    Object blockUploads(Req r) {
        byte[] digest = digest("SHA-1", r.body);
        s.blocks.put(hex(token(digest)), r.body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeBlock(out, digest);
        return new Reply(200, "application/octet-stream", out.toByteArray());
    }

    /** Body: digest(20) + token(16) per block in order; checks each block's SHA-1 and the size, then keeps the file. */
    Object uploadWithBlocks(Req r) {
        if (!authorized(r)) {
            return new Reply(401, "text/plain", "unauthorized");
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ByteArrayOutputStream digests = new ByteArrayOutputStream();
        for (int i = 0; i + 36 <= r.body.length; i += 36) {
            byte[] digest = Arrays.copyOfRange(r.body, i, i + 20);
            byte[] block = s.blocks.get(hex(Arrays.copyOfRange(r.body, i + 20, i + 36)));
            if (block == null || !Arrays.equals(digest, digest("SHA-1", block))) {
                return refused("BLOCK_MISMATCH", "块校验失败");
            }
            file.write(block, 0, block.length);
            digests.write(digest, 0, digest.length);
        }
        if (file.size() == 0 || file.size() != r.num(-1, "size")) {
            return refused("SIZE_MISMATCH", "文件大小不符");
        }
        String path = r.p("path");
        s.cloudFiles.put(path, file.toByteArray());
        // the app's file hash: Base64 of the SHA-1 over the block digests, ending in a newline as Android's DEFAULT writes it
        s.cloudHashes.put(path, Base64.getEncoder().encodeToString(digest("SHA-1", digests.toByteArray())) + "\n");
        return obj("statusLine", "200", "msg", "ok", "token", path);
    }

    /** A non-200 answer: the app then leaves the upload unfinished. */
    private static Reply refused(String code, String msg) {
        return new Reply(400, "application/json;charset=UTF-8", obj("statusLine", "400", "errorCode", code, "msg", msg).toString());
    }

    /** The bytes of a stored file (the url of a saved video). */
    Object download(Req r) {
        byte[] file = s.cloudFiles.get(r.p("path"));
        return file == null ? Reply.notFound() : new Reply(200, "video/mp4", file);
    }

    /** The log sink (log.example/2.was) keeps each posted "info" record. */
    Object log(Req r) {
        for (String info : r.all("info")) {
            s.logs.add(obj("info", info, "time", Store.now("yyyy-MM-dd HH:mm:ss")));
        }
        return ok(null);
    }

    /** A block's token: the first 16 bytes of its SHA-1. */
    private static byte[] token(byte[] digest) {
        return Arrays.copyOf(digest, 16);
    }

    private void writeBlock(ByteArrayOutputStream out, byte[] digest) {
        out.write(digest, 0, 20);
        out.write(token(digest), 0, 16);
        out.write(ByteBuffer.allocate(4).putInt(s.blocks.get(hex(token(digest))).length).array(), 0, 4);
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
