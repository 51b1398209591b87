/*
 * Checks two card orderings. The first is HandSpacing, built from a one-suit held mask and a
 * missing mask and compared with missing cards skipped. The second is ImagePosComparer, which
 * sorts card positions differently for each game type.
 */
package net.milerel.common;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** HandSpacing and ImagePosComparer. */
public class CardOrderTest {

    /**
     * Bit i of hand marks a held rank and bit i of missing marks a rank already gone. As the
     * test's own example shows, bit 0 is the 7.
     */
    static HandSpacing hs(int hand, int missing) {
        return HandSpacing.createFromSingleSuitHand(hand, missing);
    }

    @Test
    public void handSpacing() {
        // missing cards are skipped: 7,9 with 8 gone spaces like 7,8 with 9 gone
        assertEquals(0, hs(0b101, 0b010).compareTo(hs(0b011, 0b100)));
        assertEquals(0, hs(0b100, 0b011).compareTo(hs(0b001, 0b110)));
        assertTrue(hs(0b011, 0).compareTo(hs(0b101, 0)) < 0);          // fewer runs first
        assertTrue(hs(0b11, 0).compareTo(hs(0b1, 0)) > 0);             // longer held run
        assertTrue(hs(0xfe, 0).compareTo(hs(0x01, 0)) < 0);            // absent run first
        assertEquals(0, hs(0b1, 0b1).compareTo(hs(0, 0b1)));           // missing overlaps: logged
        assertEquals(0, hs(0xff, 0).compareTo(hs(0x1ff, 0)));          // other suits: logged
    }

    /**
     * Arguments come in suit and rank pairs. A negative suit prints as -.
     */
    static String order(int gameType, int... suitRank) {
        List<ImagePos> l = new ArrayList<>();
        for (int i = 0; i < suitRank.length; i += 2)
            l.add(new ImagePos(null, suitRank[i], suitRank[i + 1], 0, 0));
        l.sort(new ImagePosComparer(gameType));
        StringBuilder sb = new StringBuilder();
        for (ImagePos p : l)
            sb.append(p.suit < 0 ? "-" : Card.SUITS.charAt(p.suit) + Card.RANKS.substring(p.rank, p.rank + 1)).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void imagePosOrder() {
        // The first pair, -1 0, is the card printed as -, and every game type sorts it last.
        int[] cards = {-1, 0, 0, 4, 1, 7, 3, 0, 3, 4, 2, 3, 3, 3, 1, 4, 3, 5, 0, 7};
        assertEquals("CJ HJ DJ CT CQ C7 ST HA DA -", order(3, cards));
        // Game type 0 pulls DA up right after the jacks, while types 3 and 4 give identical
        // orders.
        assertEquals("CJ HJ DJ DA CT CQ C7 ST HA -", order(0, cards));
        assertEquals("CJ HJ DJ CT CQ C7 ST HA DA -", order(4, cards));
        assertEquals("CQ CJ CT C7 ST HA HJ DA DJ -", order(5, cards));
    }
}
