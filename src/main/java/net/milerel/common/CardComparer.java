package net.milerel.common;

import java.util.Comparator;

/**
 * Sorts cards highest first. Sort modes: 0..3 suit game of that suit (jacks, then that suit, then
 * the other suits), 4 grand (jacks first), 5 null order (A,K,Q,J,T,9,8,7 in every suit). Suits
 * follow clubs, spades, hearts, diamonds; with twoColor decks red and black suits alternate.
 * Unknown cards go last.
 */
public class CardComparer implements Comparator<Card> {
    private final int mode;
    /** position of each suit in the drawn order, 0 = first */
    private final int[] suitPos = new int[4];

    public CardComparer(int sortMode, boolean twoColor) {
        mode = sortMode;
        int[] order = new int[4];
        int n = 0;
        int trump = mode >= 0 && mode < 4 ? mode : -1;
        if (trump >= 0) order[n++] = trump;
        // preference clubs, spades, hearts, diamonds; two colours: alternate black (3,2) and red (1,0)
        int[] pref = {3, 2, 1, 0};
        while (n < 4) {
            for (int s : pref) {
                if (contains(order, n, s)) continue;
                if (twoColor && n > 0 && isRed(s) == isRed(order[n - 1])) continue;
                order[n++] = s;
                break;
            }
        }
        for (int i = 0; i < 4; i++) suitPos[order[i]] = i;
    }

    private static boolean contains(int[] a, int n, int s) {
        for (int i = 0; i < n; i++) if (a[i] == s) return true;
        return false;
    }

    private static boolean isRed(int suit) {
        return suit < 2;
    }

    /** larger value = drawn earlier */
    private int value(Card c) {
        if (!c.isKnown()) return -1;
        if (mode == 5) return (4 - suitPos[c.getSuit()]) * 10 + Card.nullRanks[c.getRank()];
        if (c.getRank() == 4) return 100 + c.getSuit();
        return (4 - suitPos[c.getSuit()]) * 10 + Card.suitRanks[c.getRank()];
    }

    public int compare(Card a, Card b) {
        return value(b) - value(a);
    }
}
