/*
 * Converts between JSON text and plain Java trees of HashMap and ArrayList using org.json, and
 * renders such trees as tab-indented text. parseJson, toMap and toList build the tree. writeObject
 * and writeArray recurse over it for formatJson, and toJsonObject and toJsonArray rebuild org.json
 * objects for toJsonString. The public entry points catch every Throwable and return an empty
 * string or empty map instead of failing.
 */
package com.zaldevo.base.format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {
  @SuppressWarnings("rawtypes")
  public static String formatJson(String response) {
    // Any parse or render failure leaves the empty string; a top-level array appears under the key
    // "fakelist" that parseJson adds.
    String s = "";
    try {
      HashMap obj = JsonConverter.parseJson(response);
      s = writeObject("", obj);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return s;
  }

  
  @SuppressWarnings("rawtypes")
  private static String writeObject(String blank, HashMap map) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("{\n");
    // count puts a comma before every entry except the first. Example: blank "" and a map holding
    // a=1 give three lines: "{", then a tab followed by "a":1, then "}".
    int count = 0;
    String newBlank = blank + "\t";
    // Entries come out in HashMap iteration order, not in the order of the source JSON.
    for (Object obj : map.entrySet()) {
      if (count > 0) {
        buffer.append(",\n");
      }
      buffer.append(newBlank).append('"').append(((Map.Entry) obj).getKey())
          .append("\":");

      Object o = ((Map.Entry) obj).getValue();
      if (o instanceof HashMap) {
        HashMap<?, ?> objMap = (HashMap<?, ?>) o;
        buffer.append(writeObject(newBlank, objMap));
      } else if (o instanceof ArrayList) {
        ArrayList<?> list = (ArrayList<?>) o;
        buffer.append(writeArray(newBlank, list));
      } else if (o instanceof String) {
        // Strings are quoted; numbers, booleans and other values are appended through their string
        // form.
        buffer.append('"').append(o).append('"');
      } else {
        buffer.append(o);
      }
      count++;
    }
    buffer.append('\n').append(blank).append('}');
    return buffer.toString();
  }

  @SuppressWarnings("rawtypes")
  private static String writeArray(String blank, ArrayList list) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("[\n");
    int count = 0;
    // Elements sit one tab deeper than blank, and the closing bracket returns to blank's
    // indentation.
    String newBlank = blank + "\t";
    for (Object object : list) {
      if (count > 0) {
        buffer.append(",\n");
      }
      buffer.append(newBlank);
      if (object instanceof HashMap) {
        HashMap objMap = (HashMap<?, ?>) object;
        buffer.append(writeObject(newBlank, objMap));
      } else if (object instanceof ArrayList) {
        ArrayList innerList = (ArrayList) object;
        buffer.append(writeArray(newBlank, innerList));
      } else if (object instanceof String) {
        buffer.append('"').append(object).append('"');
      } else {
        buffer.append(object);
      }

      count++;
    }
    buffer.append('\n').append(blank).append(']');
    return buffer.toString();
  }

  public static String toJsonString(HashMap map) {
    String s = "";
    try {
      s = toJsonObject(map).toString();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return s;
  }

  public static HashMap parseJson(String json) {
    HashMap map = new HashMap();
    try {
      // A top-level array is wrapped as {"fakelist": [...]} because JSONObject only accepts an
      // object; callers find the list under that key.
      if (json.startsWith("[") && json.endsWith("]")) {
        json = "{\"fakelist\":" + json + "}";
      }
      JSONObject jobj = new JSONObject(json);
      // map is replaced only after toMap finishes, so null or malformed json returns the empty map
      // created above.
      map = toMap(jobj);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return map;
  }

  @SuppressWarnings("rawtypes")
  private static ArrayList toList(JSONArray job) throws JSONException {
    ArrayList list = new ArrayList();
    int len = job.length();
    for (int i = 0; i < len; i++) {
      // JSONObject.NULL elements stay in the list as that marker, unlike toMap, which drops them.
      Object value = job.opt(i);
      if (value instanceof JSONObject) {
        value = toMap((JSONObject) value);
      } else if (value instanceof JSONArray) {
        value = toList((JSONArray) value);
      }
      list.add(value);
    }
    return list;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private static HashMap toMap(JSONObject json) throws JSONException {
    HashMap map = new HashMap();
    Iterator keys = json.keys();
    while (keys.hasNext()) {
      String key = (String) keys.next();
      Object value = json.opt(key);
      // Keys whose value is JSON null are left out of the map entirely, so a lookup cannot tell
      // them from missing keys.
      if (JSONObject.NULL.equals(value)) {
        value = null;
      }
      if (value != null) {
        if (value instanceof JSONObject) {
          value = toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
          value = toList((JSONArray) value);
        }
        map.put(key, value);
      }
    }
    return map;
  }

  @SuppressWarnings("rawtypes")
  private static JSONArray toJsonArray(ArrayList list) throws JSONException {
    JSONArray jsonarray = new JSONArray();
    for (Object obj : list) {
      // Values other than HashMap and ArrayList are passed to org.json unchanged.
      Object value = obj;
      if (obj instanceof HashMap) {
        value = toJsonObject((HashMap) obj);
      } else if (obj instanceof ArrayList) {
        value = toJsonArray((ArrayList) obj);
      }
      jsonarray.put(value);
    }
    return jsonarray;
  }

  @SuppressWarnings("rawtypes")
  private static JSONObject toJsonObject(HashMap map) throws JSONException {
    JSONObject object = new JSONObject();
    for (Object obj : map.entrySet()) {
      Object value = ((Map.Entry) obj).getValue();
      if (value instanceof HashMap) {
        value = toJsonObject((HashMap) value);
      } else if (value instanceof ArrayList) {
        value = toJsonArray((ArrayList) value);
      }
      // Keys must be Strings; any other key throws ClassCastException, which toJsonString turns
      // into an empty string.
      object.put((String) ((Map.Entry) obj).getKey(), value);

    }
    return object;
  }
}
