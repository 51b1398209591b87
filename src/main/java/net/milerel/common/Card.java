package net.milerel.common;

import java.io.Serializable;

/** SKELETON (API fixed; body to be written). A card: suit 0..3 (D,H,S,C), rank 0..7 (7,8,9,T,J,Q,K,A). */
public class Card implements Comparable<Card>, Serializable {
    public static final int[] SUIT_POS = {0, 8, 16, 24};
    public static final int[] SUIT_MASK = {0xff, 0xff00, 0xff0000, 0xff000000};
    public static final int[] suitRanks = {0, 1, 2, 5, 7, 3, 4, 6};
    public static final int[] nullRanks = {0, 1, 2, 3, 4, 5, 6, 7};
    public static Card newCard(int suit, int rank) { throw new UnsupportedOperationException("TODO"); }
    public static Card fromString(String s) { throw new UnsupportedOperationException("TODO"); }
    public int getSuit() { throw new UnsupportedOperationException("TODO"); }
    public int getRank() { throw new UnsupportedOperationException("TODO"); }
    public int getIndex() { throw new UnsupportedOperationException("TODO"); }
    public boolean isKnown() { throw new UnsupportedOperationException("TODO"); }
    public int compareTo(Card o) { throw new UnsupportedOperationException("TODO"); }
}
