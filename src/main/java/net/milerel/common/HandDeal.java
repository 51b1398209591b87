package net.milerel.common;

/** The two other players' hands and the skat of a deal. */
public class HandDeal {
	public int p2hand;
	public int p3hand;
	public int skat;
	public HandDeal(int p2hand0, int p3hand0, int skat0) {
		p2hand = p2hand0;
		p3hand = p3hand0;
		skat = skat0;
	}

	/**
	 * One line each: the second hand, then the third hand, then the skat.
	 */
	public String toString() {
		String str0 = "";
		str0 += Hand.toString(p2hand, true);
		str0 += "\n" + Hand.toString(p3hand, true);
		str0 += "\n" + Hand.toString(skat, true);
		return str0;
	}
}
