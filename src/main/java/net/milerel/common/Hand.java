package net.milerel.common;

import java.util.ArrayList;

/** SKELETON. A hand is an int bit set over card indexes suit*8+rank. */
public class Hand {
    public static boolean has(int hand, int suit, int rank) { throw new UnsupportedOperationException("TODO"); }
    public static ArrayList<Card> toCardList(int hand) { throw new UnsupportedOperationException("TODO"); }
    public static String toString(int hand, boolean sorted) { throw new UnsupportedOperationException("TODO"); }
}
