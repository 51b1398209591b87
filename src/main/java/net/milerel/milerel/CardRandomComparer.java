/*
 * Orders cards by a random rank looked up through each card's index, and puts every unknown card
 * after all known ones. Two unknown cards compare as equal.
 */
package net.milerel.milerel;

import java.util.ArrayList;
import java.util.Comparator;

import net.milerel.common.Card;

class CardRandomComparer implements Comparator<Card>
{		
	ArrayList<Integer> randomRanks;

	public CardRandomComparer(ArrayList<Integer> ranks)
	{
		randomRanks = ranks;
	}
	public int compare(Card c1, Card c2)
	{
		if(!c1.isKnown() && !c2.isKnown()) return 0;
		if(!c1.isKnown()) return 1;
		if(!c2.isKnown()) return -1;
						
	    return randomRanks.get(c1.getIndex()) - randomRanks.get(c2.getIndex());
	}		
}
