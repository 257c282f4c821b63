/*
 * Helpers for talking to the cloud server. buildUrl turns a parameter map into a query string, and
 * md5Hex produces lowercase hex MD5 digests through md5Digest and toHex, which pass null through
 * instead of throwing. extractObject pulls the value after an "object" key out of a response by
 * string search. download reads a GET response body fully into memory.
 */
package com.jalnorio.common.cloud;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 网盘工具类
 * 
 */
public class CloudUtils
{

    /**
     * Works by text search, not JSON parsing. It cuts from after the last {"object": (or, failing
     * that, the last },"object":) up to but not including the final character. For
     * {"object":[1,2]} the marker ends at index 10, so substring(10, 15) gives [1,2]. With neither
     * marker the input comes back unchanged, and null input throws NullPointerException.
     */
    public String extractObject(String result)
    {
        int i = result.lastIndexOf("{\"object\":");
        if (i != -1)
        {
            result = result.substring(i + "{\"object\":".length(), result.length() - 1);
        }
        else
        {
            int j = result.lastIndexOf("},\"object\":");
            if (j != -1)
            {
                result = result.substring(j + "},\"object\":".length(), result.length() - 1);
            }
        }
        return result;
    }

    /**
     * 构建URL
     * 
     */
    public static String buildUrl(String url, Map<String, Object> params)
    {
        //在url后拼上?
        if (url.indexOf("?") == -1)
        {
            url = url + "?";
        }

        StringBuffer suffix = new StringBuffer();
        for (Map.Entry<String, Object> en : params.entrySet())
        {
            suffix.append(en.getKey()).append("=").append(Uri.encode(String.valueOf(en.getValue()))).append("&");
        }

        int len = suffix.length();
        // Drops the trailing & left by the loop; an empty map leaves the URL ending in ?.
        if (len > 1)
        {
            suffix.deleteCharAt(len - 1);
        }

        return url + suffix;
    }

    public static String md5Hex(byte[] bytes)
    {
        byte[] bs = md5Digest(bytes);
        return bs != null ? toHex(bs) : null;
    }

    private static byte[] md5Digest(byte[] bytes)
    {
        MessageDigest mis = null;
        try
        {
            mis = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException nsae)
        {
        }
        byte[] result = null;
        if (mis != null && bytes != null)
        {
            mis.update(bytes);
            result = mis.digest();
        }
        return result;
    }

    private static String toHex(byte[] bytes)
    {
        String hex = "";
        for (byte b : bytes)
        {
            // Masking with 0xff makes negative bytes positive, and one-digit results get a leading
            // 0. Each byte therefore gives two digits: 10 becomes 0a, -1 becomes ff, and a 16-byte
            // MD5 becomes 32 characters.
            String s = Integer.toHexString(b & 0xff);
            if (s.length() == 1)
            {
                hex += "0";
            }
            hex += s;
        }
        return hex;
    }

    private byte[] download(DefaultHttpClient client, String url) throws IOException,
            ClientProtocolException
    {
        HttpEntity entity;
        ByteArrayOutputStream baos = null;
        DataInputStream dis = null;
        try
        {
            if (!url.startsWith("http://"))
            {
                url = "http://" + url;
            }
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = client.execute(httpGet);//执行请求
            entity = response.getEntity();
            dis = new DataInputStream(entity.getContent());
            baos = new ByteArrayOutputStream();
            byte[] bs = new byte[1024];
            while (true)
            {
                int i = dis.read(bs);
                if (i == -1)
                {
                    return baos.toByteArray();
                }
                else
                {
                    baos.write(bs, 0, i);
                }
            }

        }
        finally
        {
            if (dis != null)
            {
                dis.close();
            }
            if (baos != null)
            {
                baos.close();
            }
        }
    }

}
