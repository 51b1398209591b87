package net.milerel.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a single-suit hand as a sequence of runs of cards that are,
 * or are not, part of the hand, skipping the missing cards.
 */
public class HandSpacing implements Comparable<HandSpacing> {

	private final List<Encoding> encodingOfHand;
	
	private static final int ONLY_SUIT = 0;
	
	/**
	 * Builds the spacing of a hand holding cards of the first suit only.
	 * Cards in missingCard are left out of the runs.
	 */
	public static HandSpacing createFromSingleSuitHand(int hand, int missingCard) {
		if ((hand & missingCard) != 0) Misc.err("intersection");
		if (hand > Card.SUIT_MASK[0]) Misc.err("Not giving single suit hand");
		if (missingCard > Card.SUIT_MASK[0]) Misc.err("Not giving single suit skat");
		
		// Skip leading missing cards so the first run starts at a card that is not missing.
		int firstCardIndex = 0;
		while (Hand.has(missingCard, ONLY_SUIT, firstCardIndex)) firstCardIndex++;
		
		List<Encoding> encodingOfHand = new ArrayList<>();
		
		boolean currentEncodingPartOfHand = Hand.has(hand, ONLY_SUIT, firstCardIndex);
		int currentEncodingRun = 1;
		
		for (int i=firstCardIndex+1; i < Card.SUIT_POS[1]; i++) {
			// Missing cards are skipped, so the cards on either side of them join one run.
			if (! Hand.has(missingCard, ONLY_SUIT, i)) {
				if (currentEncodingPartOfHand == Hand.has(hand, ONLY_SUIT, i)) {
					currentEncodingRun++;
				} else {
					// add encoding
					encodingOfHand.add(new Encoding(currentEncodingPartOfHand, currentEncodingRun));
					currentEncodingPartOfHand = Hand.has(hand, ONLY_SUIT, i);
					currentEncodingRun = 1;
				}
			}
		}
		
		// Close the last run; the list always holds at least one run.
		encodingOfHand.add(new Encoding(currentEncodingPartOfHand, currentEncodingRun));

		return new HandSpacing(encodingOfHand);		
	}
	
	private HandSpacing(List<Encoding> encodingOfHand) {
		this.encodingOfHand = encodingOfHand;
	}

	public int compareTo(HandSpacing that) {
		// Spacings with fewer runs order first; equal counts compare run by run.
		if (this.encodingOfHand.size() != that.encodingOfHand.size()) {
			return Integer.compare(this.encodingOfHand.size(), that.encodingOfHand.size());
		}
		
		for (int i=0; i<this.encodingOfHand.size(); i++) {
			int result = this.encodingOfHand.get(i).compareTo(that.encodingOfHand.get(i));
			if (result != 0) return result;
		}
		
		return 0;
	}
	
	/** A run of consecutive cards that are all in, or all not in, the hand. */
	private static class Encoding implements Comparable<Encoding> {
		
		final boolean partOfHand;
		final int size;
		
		Encoding(boolean partOfHand, int size) {
			this.partOfHand = partOfHand;
			this.size = size;
		}
		
		public int compareTo(Encoding that) {
			// A held run orders above an absent run; runs of the same kind compare by length.
			if (this.partOfHand != that.partOfHand) return this.partOfHand ? 1 : -1; 
			return Integer.compare(this.size, that.size);
		}
	}
	
}
