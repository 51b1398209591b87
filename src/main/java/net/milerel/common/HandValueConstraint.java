/*
 * Derives lower and upper bounds on each of three players' hand values from the bidding moves
 * recorded in a game history. Each bound starts at the full 0 to 264 range and is narrowed move by
 * move.
 */
package net.milerel.common;

/** Bounds on each player's hand value derived from the bidding. */
public class HandValueConstraint {
	public static final int MIN_VAL = 0;
	public static final int MAX_VAL = 264;
	public int min[] = new int[3];
	public int max[] = new int[3];

	public void set(SimpleGame hist, int l0) {

		for(int i=0; i<3; i++) {
			min[i] = MIN_VAL;
			max[i] = MAX_VAL;			
		}

		// Only moves before index l0-1 are read, never past the last recorded state, and the loop
		// stops at the first state in phase 3 or later.
		for(int i=0; (i<l0-1) && (i<hist.getStateNum()-1); i++) {
			SimpleState state = hist.getState(i);
			int phase = state.getPhase();
			Move move = hist.getMove(i);
			int mover = state.getToMove();

			if (phase >= 3) break;
			if (phase == 1) {
				if (move.action.equals("p")) {
					max[mover] = state.getMaxBid();
				} else {
					min[mover] = hist.getState(i+1).getMaxBid(mover);
				}
			}
			if (phase == 2) {
				if (move.action.equals("p")) {
					// In phase 2, a pass caps the value below the current bid, and the cap is
					// clamped to 0.
					max[mover] = SimpleState.prevLegalBid(state.getMaxBid()); 
					if (max[mover] < 0) {
						max[mover] = 0;						
					}
				} else {
					min[mover] = hist.getState(i+1).getMaxBid(mover);
				}
			}
		}
	}
}
