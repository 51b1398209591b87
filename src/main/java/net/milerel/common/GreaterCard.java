package net.milerel.common;

import java.util.Comparator;

/** A comparator ordering cards by suit, then by rank. */
class GreaterCard implements Comparator<Card> {

	/**
	 * Suit decides first; rank only breaks ties within one suit.
	 */
	public int compare(Card card1, Card card2) {
		int diff = card1.getSuit() - card2.getSuit();
		if (diff != 0) return diff;
		return card1.getRank() - card2.getRank();
	}    

}
