package net.milerel.common;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Logging (never throws) and small helpers. */
public class Misc {
    public static void err(String s) {
        System.err.println("ERROR: " + s);
    }

    public static void msg(String s) {
        System.out.println(s);
    }

    /** with a timestamp if time is true */
    public static void msg(String s, boolean time) {
        if (time) s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + s;
        System.out.println(s);
    }

    /** Line breaks travel as backslash+n and a backslash as two backslashes; this undoes the server's encodeCRLF. */
    public static String decodeCRLF(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char d = s.charAt(++i);
                sb.append(d == 'n' ? '\n' : d);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static <T> T[] combine(T[] a, T[] b) {
        T[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** "xskat:1" -> "xskat"; an id without ':' is its own group */
    public static String groupName(String id) {
        int i = id.indexOf(':');
        return i < 0 ? id : id.substring(0, i);
    }
}
