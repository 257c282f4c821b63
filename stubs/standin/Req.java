// Request reader of the server stand-in: query string, form body, multipart parts and raw body.
package standin;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    final String method;
    final String path;
    final Headers headers;
    final byte[] body;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        headers = ex.getRequestHeaders();
        body = readAll(ex.getRequestBody());
        form(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(headers.getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            multipart(type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
        }
    }

    /**
     * The first non-empty value of the first name present, each name also tried with the "params."
     * and "entity." prefixes the app puts on its form keys; "" when none.
     */
    String p(String... names) {
        for (String n : names) {
            for (String key : new String[] {n, "params." + n, "entity." + n}) {
                List<String> values = params.get(key);
                if (values != null) {
                    for (String v : values) {
                        if (!v.isEmpty()) {
                            return v;
                        }
                    }
                }
            }
        }
        return "";
    }

    int num(int dflt, String... names) {
        try {
            return Integer.parseInt(p(names).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    List<String> all(String name) {
        List<String> values = params.get(name);
        return values != null ? values : new ArrayList<String>();
    }

    /**
     * The login token the app sends: unTyxlLoginToken, else the last "token" form value that is not
     * the login type; "" when none.
     */
    String token() {
        String t = p("unTyxlLoginToken");
        if (!t.isEmpty()) {
            return t;
        }
        List<String> values = all("token");
        for (int i = values.size() - 1; i >= 0; i--) {
            String v = values.get(i);
            if (!v.isEmpty() && !v.equals(p("loginType"))) {
                return v;
            }
        }
        return "";
    }

    /** The bytes of the first uploaded file part, or null. */
    byte[] firstFile() {
        return files.isEmpty() ? null : files.values().iterator().next();
    }

    private void add(String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<>();
            params.put(name, values);
        }
        values.add(value);
    }

    private void form(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty()) {
                add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    private void multipart(String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            String name = attribute(head, "name");
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (name == null) {
                continue;
            }
            if (attribute(head, "filename") != null) {
                files.put(name, bytes);
            } else {
                add(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
