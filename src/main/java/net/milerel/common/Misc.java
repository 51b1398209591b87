package net.milerel.common;

/** SKELETON. Logging and small helpers. */
public class Misc {
    public static void err(String s) { throw new UnsupportedOperationException("TODO"); }
    public static void msg(String s) { throw new UnsupportedOperationException("TODO"); }
    public static void msg(String s, boolean b) { throw new UnsupportedOperationException("TODO"); }
    public static String decodeCRLF(String s) { throw new UnsupportedOperationException("TODO"); }
    public static <T> T[] combine(T[] a, T[] b) { throw new UnsupportedOperationException("TODO"); }
    public static String groupName(String id) { throw new UnsupportedOperationException("TODO"); }
}
