package net.milerel.common;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.junit.Test;

public class SimpleGameTest {
    /** seat 0: four jacks and clubs; seat 1: spades and HA HT HK; seat 2: HQ..H7, DA..D8; skat C7 D7 */
    static final String DEAL = "DL.CJ.SJ.HJ.DJ.CA.CT.CK.CQ.C9.C8"
        + ".SA.ST.SK.SQ.S9.S8.S7.HA.HT.HK.HQ.H9.H8.H7.DA.DT.DK.DQ.D9.D8.C7.D7";

    /** makes the moves (source: seat to move, or the named seat with "seat:move"), failing on errors */
    static SimpleGame play(SimpleGame g, String... moves) {
        for (String m : moves) {
            int src = g.getToMove();
            if (m.contains(":")) {
                src = Integer.parseInt(m.substring(0, 1));
                m = m.substring(2);
            }
            if (m.equals("W")) m = g.worldMove(null);
            assertNull(m, g.makeMove(src, m, null));
        }
        return g;
    }

    static GameResult result(SimpleGame g) {
        GameResult r = new GameResult();
        g.getCurrentState().gameResult(r);
        return r;
    }

    /** declarer 0 after 1 bids 18, 0 holds, 1 and 2 pass */
    static SimpleGame declarer0() {
        return play(new SimpleGame(4), DEAL, "18", "y", "p", "p");
    }

    static String fields(GameResult r) {
        return r.unknown + " " + r.passed + " " + r.declarer + " " + r.declValue + " " + r.declCardPoints + " "
            + r.matadors + " " + r.schneider + " " + r.schwarz + " " + r.overbid + " " + r.timeout + " " + r.resigned;
    }

    @Test
    public void wholeGameFromSeededDealAndSeatViews() {
        Random rnd = new Random(7);
        SimpleGame g = new SimpleGame(4);
        while (!g.getCurrentState().isFinished()) {
            SimpleState s = g.getCurrentState();
            String m;
            if (s.getToMove() == 4) m = g.worldMove(rnd);
            else if (s.getPhase() <= 2) m = s.getMaxBid() < 20 ? g.legalMoves().get(0) : "p";
            else {
                ArrayList<String> l = g.legalMoves();
                m = l.get(s.getPhase() == 3 ? 0 : rnd.nextInt(l.size()));
            }
            assertNull(g.makeMove(s.getToMove(), m, rnd));
        }
        SimpleState end = g.getCurrentState();
        GameResult r = result(g);
        assertFalse(r.unknown);
        assertEquals(1, r.declarer);
        assertEquals(20, end.getMaxBid());
        assertEquals(r.declCardPoints, end.getPartyPoints(1));
        assertEquals(120, end.getPartyPoints(0) + end.getPartyPoints(1));
        int type = end.getGameDeclaration().type;
        if (type < 5) {
            assertEquals(0, r.declValue % SimpleState.BASE[type]);
            assertEquals(r.declValue > 0, r.declCardPoints > 60 && !r.overbid);
        }
        // each seat replays its views and knows only its own cards at first, the same result at the end
        for (int seat = 0; seat < 3; seat++) {
            SimpleGame v = new SimpleGame(seat);
            for (int i = 0; i < g.getMoveHist().size(); i++) {
                assertNull(v.makeMove(v.getToMove() == 4 ? 4 : g.getMove(i).source, g.moveView(i, seat), null));
                if (i == 0) {
                    assertEquals(g.getState(1).getHand(seat), v.getState(1).getHand(seat));
                    assertEquals(0, v.getState(1).getHand((seat + 1) % 3) | v.getState(1).getSkatBits());
                    assertEquals(10, v.getState(1).numCards((seat + 1) % 3));
                }
            }
            assertEquals(fields(r), fields(result(v)));
        }
    }

    @Test
    public void biddingAnswersAndPassedIn() {
        SimpleGame g = play(new SimpleGame(4), DEAL, "18", "y", "20", "p");
        assertEquals(2, g.getToMove());
        assertNotNull(g.makeMove(2, "20", null));   // not above the last bid
        assertNotNull(g.makeMove(2, "21", null));   // no bid value
        assertEquals(Arrays.asList("22", "p"), g.legalMoves());
        play(g, "22", "y", "p");
        SimpleState s = g.getCurrentState();
        assertEquals(3, s.getPhase());
        assertEquals(1, s.getDeclarer());
        assertEquals(22, s.getMaxBid(1));
        assertEquals(18, s.getMaxBid(0));
        HandValueConstraint hv = new HandValueConstraint();
        hv.set(g, g.getStateNum());
        assertArrayEquals(new int[] {18, 22, 22}, hv.min);
        assertArrayEquals(new int[] {18, 264, 22}, hv.max);

        // all pass: forehand may play for 18, else the game is passed in
        g = play(new SimpleGame(4), DEAL, "p", "p");
        assertEquals(Arrays.asList("18", "p"), g.legalMoves());
        assertNotNull(g.makeMove(0, "20", null));
        play(g, "18");
        assertEquals(0, g.getDeclarer());
        g.undoMove();
        play(g, "p");
        GameResult r = result(g);
        assertTrue(r.passed && !r.unknown && r.declarer == -1 && r.declValue == 0);
        assertEquals(-1, g.getToMove());

        assertEquals(18, SimpleState.nextLegalBid(0));
        assertEquals(264, SimpleState.nextLegalBid(240));
        assertTrue(SimpleState.nextLegalBid(264) <= 0);
        assertEquals(-1, SimpleState.prevLegalBid(18));
        assertEquals(59, SimpleState.prevLegalBid(60));
    }

    @Test
    public void illegalMovesChangeNothing() {
        SimpleGame g = new SimpleGame(4);
        assertNotNull(g.makeMove(1, "18", null));       // the deal first
        assertNotNull(g.makeMove(4, "DL.CJ.CJ", null));
        play(g, DEAL);
        assertNotNull(g.makeMove(0, "18", null));       // middlehand bids first
        assertNotNull(g.makeMove(1, "y", null));
        assertNotNull(g.makeMove(1, "SC", null));
        assertEquals(2, g.getStateNum());
        // hearts hand by 2: SJ is trump, so 1 must follow with a heart
        g = play(new SimpleGame(4), DEAL, "p", "18", "p", "HH", "SJ");
        assertNotNull(g.makeMove(1, "S7", null));
        assertNotNull(g.makeMove(1, "CJ", null));      // not its card
        assertNotNull(g.makeMove(2, "H7", null));      // not its turn
        assertNotNull(g.makeMove(0, "SC", null));      // only the declarer shows
        assertEquals(Arrays.asList("HT", "HK", "HA"), g.legalMoves());
        play(g, "HA", "H7");
        assertEquals(0, g.getToMove());
        assertEquals(13, g.getCurrentState().getPartyPoints(0));
        assertEquals(Arrays.asList("SJ", "HA").toString(), g.getState(g.getStateNum() - 2).getTrick().toString());
        // discards must be two of the twelve cards
        g = play(declarer0(), "s", "W");
        assertEquals(5, g.getCurrentState().getPhase());
        assertEquals(Card.newCard(0, 0).bit() | Card.newCard(3, 0).bit(), g.getCurrentState().getSkatBits());
        assertNotNull(g.makeMove(0, "G.CJ.CJ", null));
        assertNotNull(g.makeMove(0, "G.CJ.SA", null));
        assertNotNull(g.makeMove(0, "X.CJ.C7", null));
        assertEquals(5 * 66 + 2 * 66, g.legalMoves().size());
    }

    @Test
    public void gameValues() {
        // with 11, hand, schneider, schwarz: 12 * 15
        assertEquals(180, result(play(declarer0(), "CH", "0:SC")).declValue);
        assertEquals(192, result(play(declarer0(), "CHS", "0:SC")).declValue);
        assertEquals(204, result(play(declarer0(), "CHZ", "0:SC")).declValue);
        GameResult r = result(play(declarer0(), "GH", "0:SC"));
        assertEquals("false false 0 192 120 4 true true false -1 false", fields(r));
        // ouvert: the world shows the hand; 12 * 18
        SimpleGame g = play(declarer0(), "CO");
        assertEquals("OV.DJ.HJ.SJ.C8.C9.CT.CJ.CQ.CK.CA", g.worldMove(null));
        assertEquals(216, result(play(g, "W", "0:SC")).declValue);
        // skat taken, C8 C9 discarded: still with 11, but D7 loses a trick: the claim fails, 2 * 12 * 14 lost
        g = play(declarer0(), "s", "W", "C.C8.C9");
        assertEquals("C.??.??", g.moveView(g.getStateNum() - 2, 1));
        assertEquals("SK.??.??", g.moveView(g.getStateNum() - 3, 2));
        assertEquals("false false 0 -336 0 11 true true false -1 false", fields(result(play(g, "0:SC"))));
        // spades hand by 1, without 4, resigned at once: no tricks, lost 2 * 11 * 8
        g = play(new SimpleGame(4), DEAL, "18", "p", "p", "SH", "1:RE");
        r = result(g);
        assertEquals("false false 1 -176 0 -4 true true false -1 true", fields(r));
        assertEquals(1, g.getCurrentState().getResigned(1));
        // overbid: worth 88 at bid 96 -> lost with 99 doubled
        r = result(play(new SimpleGame(4), DEAL, "96", "p", "p", "SH", "1:SC"));
        assertTrue(r.overbid);
        assertEquals(-198, r.declValue);
        // schneider announced, 72 points, then resigned: 12 * (11 + 1 + hand + schneider + announced), lost
        g = play(declarer0(), "CHS", "CJ", "S7", "H7", "CA", "SA", "HQ", "CT", "ST", "H9", "CK", "SK", "H8",
            "CQ", "SQ", "DA", "0:RE");
        assertEquals("false false 0 -360 72 11 false false false -1 true", fields(result(g)));
        assertEquals(48, g.getCurrentState().getPartyPoints(0));
    }

    @Test
    public void nullGames() {
        // null hand by 2: 0 leads DJ, 2 must follow and wins with DA: lost at once
        SimpleGame g = play(new SimpleGame(4), DEAL, "p", "18", "p", "NH", "DJ", "S7");
        assertNotNull(g.makeMove(2, "H7", null));
        play(g, "DA");
        assertTrue(g.getCurrentState().isFinished());
        assertEquals(-70, result(g).declValue);
        // shown at once: 2 can duck every lead, so the claim holds
        assertEquals(35, result(play(new SimpleGame(4), DEAL, "p", "18", "p", "NH", "2:SC")).declValue);
        assertEquals(59, result(play(new SimpleGame(4), DEAL, "p", "18", "p", "NOH", "W", "2:SC")).declValue);
        // null after the skat is worth 23 (46 ouvert) and illegal above the bid
        g = play(new SimpleGame(4), DEAL, "p", "24", "p", "s", "W");
        assertNotNull(g.makeMove(2, "N.C7.D7", null));
        play(g, "NO.C7.D7", "W");
        assertEquals(46, result(play(g, "2:SC")).declValue);
        assertNotNull(play(new SimpleGame(4), DEAL, "p", "36", "p").makeMove(2, "NH", null));
    }

    @Test
    public void aClaimThatCanFailLosesAndOnlyAViewSeeingAllJudgesIt() {
        // null hand by 0 shown at once: a defender ducks under any lead: lost 2 * 35; 0's own view can't tell
        SimpleGame g = play(declarer0(), "NH", "0:SC"), v = new SimpleGame(0);
        assertEquals(-70, result(g).declValue);
        for (int i = 0; i < g.getMoveHist().size(); i++) v.makeMove(g.getMove(i).source, g.moveView(i, 0), null);
        assertTrue(v.getCurrentState().isFinished() && result(v).unknown);
    }

    @Test
    public void resignTimeoutAndUndo() {
        // both defenders resign: remaining tricks to the declarer
        SimpleGame g = play(declarer0(), "CH", "2:RE");
        assertEquals(6, g.getCurrentState().getPhase());
        assertNotNull(g.makeMove(2, "RE", null));
        play(g, "1:RE");
        GameResult r = result(g);
        assertTrue(r.resigned && r.declValue == 180);
        assertEquals(1, g.getCurrentState().getResigned(2));
        assertEquals(2, g.getCurrentState().getResigned(1));
        // timeout while bidding: no game
        r = result(play(new SimpleGame(4), DEAL, "18", "TO"));
        assertEquals("false false -1 0 0 0 false false false 0 false", fields(r));
        // a defender times out in card play: the declarer gets the rest
        r = result(play(declarer0(), "CH", "CJ", "TO"));
        assertEquals(1, r.timeout);
        assertEquals(180, r.declValue);
        // undo restores the previous state; a finished game takes no more moves
        g = declarer0();
        int n = g.getStateNum();
        play(g, "GH");
        g.undoMove();
        assertEquals(n, g.getStateNum());
        assertEquals(3, g.getCurrentState().getPhase());
        assertNotNull(play(g, "GH", "0:SC").makeMove(0, "CJ", null));
        SimpleGame c = (SimpleGame) DeepCloner.clone(g);
        assertEquals(fields(result(g)), fields(result(c)));
        assertSame(g.getCurrentState().getSkat0(), c.getCurrentState().getSkat0());
    }

    @Test
    public void cardSortOrdersAndMovesThatAreNoCards() {
        ArrayList<Card> l = Hand.toCardList(-1);
        Collections.sort(l, new CardComparer(1, true));
        assertEquals("[CJ, SJ, HJ, DJ, HA, HT, HK, HQ, H9, H8, H7, CA]", l.subList(0, 12).toString());
        assertEquals("DA", l.get(18).toString());
        Collections.sort(l, new CardComparer(5, false));
        assertEquals("[CA, CK, CQ, CJ, CT]", l.subList(0, 5).toString());
        assertNull(Card.fromString("SC"));
        assertNull(Card.fromString("18"));
    }
}
