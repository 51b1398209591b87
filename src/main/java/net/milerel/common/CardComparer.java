package net.milerel.common;

import java.util.Comparator;

/** SKELETON. Sort modes: 0..3 suit game of that suit, 5 null, as SortPanel offers. */
public class CardComparer implements Comparator<Card> {
    public CardComparer(int sortMode, boolean twoColor) { }
    public int compare(Card a, Card b) { throw new UnsupportedOperationException("TODO"); }
}
