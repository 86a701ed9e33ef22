package com.pelrira.locyitem.version;

import com.pelrira.locyitem.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the update site named by lang.yml's "updateUrl". Its reply is UTF-8 text: the newest
 * version on the first line, the suggestion after it.
 */
public class Manager {
    private static final String VERSION = "2.1.8";
    private static byte[] reply;

    /**
     * Main's check calls this first, so each check fetches the site once and the other two calls
     * reuse the reply.
     */
    public static boolean isNewVersion() throws IOException {
        reply = fetch();
        return getNowVersion().equals(VERSION);
    }

    public static String getNowVersion() throws IOException {
        return new String(getReply(), 0, lineEnd(), StandardCharsets.UTF_8).trim();
    }

    /**
     * The suggestion's UTF-8 bytes decoded as GBK, which Main turns back into the UTF-8 text by
     * encoding it as GBK and decoding that as UTF-8.
     */
    public static String getSuggest() throws IOException {
        byte[] bytes = getReply();
        int start = Math.min(lineEnd() + 1, bytes.length);
        return new String(Arrays.copyOfRange(bytes, start, bytes.length), "GBK");
    }

    private static byte[] getReply() throws IOException {
        if (reply == null) {
            reply = fetch();
        }
        return reply;
    }

    private static int lineEnd() throws IOException {
        byte[] bytes = getReply();
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '\n') {
                return i;
            }
        }
        return bytes.length;
    }

    private static byte[] fetch() throws IOException {
        URLConnection connection = new URL(Main.langConfig.getString("updateUrl")).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
