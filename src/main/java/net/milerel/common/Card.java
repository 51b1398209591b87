package net.milerel.common;

import java.io.Serializable;

/**
 * A card: suit 0..3 (D,H,S,C), rank 0..7 (7,8,9,T,J,Q,K,A), index suit*8+rank. Instances are
 * flyweights (also after deserialization), so == and TreeSets work. newCard(-1,-1) is the unknown
 * card "??", which sorts after all known cards.
 */
public class Card implements Comparable<Card>, Serializable {
    public static final int[] SUIT_POS = {0, 8, 16, 24};
    public static final int[] SUIT_MASK = {0xff, 0xff00, 0xff0000, 0xff000000};
    /** strength of a rank within a suit in suit games and grand (jack highest) */
    public static final int[] suitRanks = {0, 1, 2, 5, 7, 3, 4, 6};
    /** strength of a rank in null games */
    public static final int[] nullRanks = {0, 1, 2, 3, 4, 5, 6, 7};
    /** card points of each rank */
    public static final int[] POINTS = {0, 0, 0, 10, 2, 3, 4, 11};
    public static final String SUITS = "DHSC";
    public static final String RANKS = "789TJQKA";

    private static final Card[] cards = new Card[32];
    private static final Card UNKNOWN = new Card(-1, -1);
    static {
        for (int i = 0; i < 32; i++) cards[i] = new Card(i / 8, i % 8);
    }

    private final int suit, rank;

    private Card(int suit, int rank) {
        this.suit = suit;
        this.rank = rank;
    }

    public static Card newCard(int suit, int rank) {
        if (suit < 0 || rank < 0) return UNKNOWN;
        return cards[suit * 8 + rank];
    }

    public static Card fromIndex(int index) {
        return index < 0 ? UNKNOWN : cards[index];
    }

    /** The card for e.g. "CJ", "HT", "D7"; null for anything else (also "??"). */
    public static Card fromString(String s) {
        if (s == null || s.length() != 2) return null;
        int suit = SUITS.indexOf(s.charAt(0)), rank = RANKS.indexOf(s.charAt(1));
        if (suit < 0 || rank < 0) return null;
        return cards[suit * 8 + rank];
    }

    public int getSuit() { return suit; }
    public int getRank() { return rank; }
    public int getIndex() { return suit < 0 ? -1 : suit * 8 + rank; }
    public boolean isKnown() { return suit >= 0; }
    public int getPoints() { return suit < 0 ? 0 : POINTS[rank]; }
    /** the bit of this card in a hand (0 for the unknown card) */
    public int bit() { return suit < 0 ? 0 : 1 << getIndex(); }

    /** index order, unknown cards last */
    public int compareTo(Card o) {
        int a = isKnown() ? getIndex() : 99, b = o.isKnown() ? o.getIndex() : 99;
        return a - b;
    }

    @Override
    public String toString() {
        return suit < 0 ? "??" : "" + SUITS.charAt(suit) + RANKS.charAt(rank);
    }

    private Object readResolve() {
        return newCard(suit, rank);
    }
}
