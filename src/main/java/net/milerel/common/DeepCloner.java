package net.milerel.common;

/** SKELETON. Deep copy through serialization. */
public class DeepCloner {
    public static Object clone(Object o) { throw new UnsupportedOperationException("TODO"); }
}
