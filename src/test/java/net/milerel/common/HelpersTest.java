/*
 * Checks four small helpers through their visible results: the order in which IdFactory hands out
 * ids again, the per-id send limit of YellTrafficController, the seat sizes
 * TournamentTableGenerator chooses for a player count, and the exact text Move.serialize appends.
 */
package net.milerel.common;

import static org.junit.Assert.*;

import org.junit.Test;

/** IdFactory, YellTrafficController, TournamentTableGenerator, Move.serialize. */
public class HelpersTest {

    @Test
    public void idFactoryReusesLastReleased() {
        IdFactory f = new IdFactory(".");
        assertEquals(".0", f.newId());
        assertEquals(".1", f.newId());
        assertEquals(".2", f.newId());
        // Released ids come back last-released first: after releasing .0 and then .2, the next
        // calls give .2, then .0, and only after that a new .3.
        f.releaseId(".0");
        f.releaseId(".2");
        assertEquals(".2", f.newId());
        assertEquals(".0", f.newId());
        assertEquals(".3", f.newId());
    }

    @Test
    public void yellLimitPerId() {
        // The controller is reached through static calls, so a time-based suffix gives an id that
        // no earlier send in this run has counted against.
        String id = "yellTest" + System.nanoTime();
        for (int i = 0; i < 20; i++) {
            assertTrue(YellTrafficController.canSend(id));
            YellTrafficController.registerSend(id);
        }
        // Twenty registered sends use up the allowance for this id, while a different id can still
        // send.
        assertFalse(YellTrafficController.canSend(id));
        assertTrue(YellTrafficController.canSend(id + "x"));
    }

    /**
     * Joins the table types in the order they are generated, so 11 players give "344", which is 3
     * + 4 + 4.
     */
    static String sizes(int players, boolean only3) {
        StringBuilder sb = new StringBuilder();
        for (TournamentTable t : new TournamentTableGenerator(players, only3).generateTables())
            sb.append(t.type);
        return sb.toString();
    }

    @Test
    public void tournamentTables() {
        // Even 2 players get one three-seat table, and 5 players get two three-seat tables rather
        // than one of four. With only3 set, 7 players give "333".
        assertEquals("3", sizes(2, false));
        assertEquals("3", sizes(3, false));
        assertEquals("44", sizes(8, false));
        assertEquals("344", sizes(11, false));
        assertEquals("334", sizes(10, false));
        assertEquals("333", sizes(9, false));
        assertEquals("33", sizes(5, false));
        assertEquals("3", sizes(3, true));
        assertEquals("33", sizes(6, true));
        assertEquals("333", sizes(7, true));
        // Zero players is refused with a RuntimeException carrying this exact message.
        try {
            sizes(0, true);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Cannot seat 0 players", e.getMessage());
        }
    }

    @Test
    public void moveSerialize() {
        // The buffer starts with "x" to show that serialize appends. Each move is written as a
        // newline, then "Move", the source and the action, each followed by a space; null is
        // written as "MoveNull ", and an empty action leaves two spaces.
        StringBuffer b = new StringBuffer("x");
        Move.serialize(new Move(1, "CJ"), b);
        Move.serialize(null, b);
        Move.serialize(new Move(4, ""), b);  // logged, still written
        assertEquals("x\nMove 1 CJ \nMoveNull \nMove 4  ", b.toString());
    }
}
