package net.milerel.common;

import java.util.Comparator;

/** Orders images for drawing: cards by their value in the given game type,
highest first, and images without a suit last.
*/
public class ImagePosComparer implements Comparator<ImagePos> {

    private int gameType;

    public ImagePosComparer(int gameType0) {
	gameType=gameType0;
    }

    public int compare(ImagePos o1, ImagePos o2) {
	// Non-card images compare equal to each other and sort after all cards.
	if (o1.suit < 0 && o2.suit < 0) return 0;
	if (o1.suit < 0) return 1;
	if (o2.suit < 0) return -1;

	if (gameType == 5) {
	    // game type 5 uses the null ranking
	    return o2.suit*10 + Card.nullRanks[o2.rank] - (o1.suit*10 + Card.nullRanks[o1.rank]);
	} else {
	    int rank1 = o1.suit*10 + Card.suitRanks[o1.rank];
	    int rank2 = o2.suit*10 + Card.suitRanks[o2.rank];
	    // rank 4 cards rank above all others
	    if (o1.rank == 4) rank1 += 100;
	    if (o2.rank == 4) rank2 += 100;
	    // Game type 4 gives no suit the trump bonus.
	    if (gameType != 4) {
		// cards of the trump suit rank above the other suits
		if (o1.rank != 4 && o1.suit == gameType) rank1 += 50;
		if (o2.rank != 4 && o2.suit == gameType) rank2 += 50;
	    }
	    // Reversed so higher cards come first.
	    return rank2 - rank1;
	}
    }
}
