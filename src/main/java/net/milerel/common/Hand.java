package net.milerel.common;

import java.util.ArrayList;
import java.util.Collections;

/** A hand is an int bit set over card indexes suit*8+rank. */
public class Hand {
    public static boolean has(int hand, int suit, int rank) {
        return (hand >>> (suit * 8 + rank) & 1) != 0;
    }

    /** the cards in index order */
    public static ArrayList<Card> toCardList(int hand) {
        ArrayList<Card> l = new ArrayList<>();
        for (int i = 0; i < 32; i++)
            if ((hand >>> i & 1) != 0) l.add(Card.fromIndex(i));
        return l;
    }

    /** e.g. "CJ SA S7"; sorted: grand order (jacks, then clubs, spades, hearts, diamonds, high first), else index order */
    public static String toString(int hand, boolean sorted) {
        ArrayList<Card> l = toCardList(hand);
        if (sorted) Collections.sort(l, new CardComparer(4, false));
        StringBuilder sb = new StringBuilder();
        for (Card c : l) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(c);
        }
        return sb.toString();
    }
}
