/*
 * Plays one SimpleGame to its end. A JNIPlayer chooses the moves for seats 0 to 3, and seat 4 is
 * filled by the game's own worldMove with a seeded Random. Every chosen move must be legal and
 * accepted, and the game must finish in under 100 moves.
 */
package net.milerel.client;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import net.milerel.common.SimpleGame;

public class JNIPlayerTest {

    /** The stand-in library chooses a legal move for every seat of a whole game. */
    @Test
    public void libraryChoosesLegalMovesToGameEnd() {
        JNIPlayer player = new JNIPlayer("xskat", "0", "");
        Random rnd = new Random(7);
        SimpleGame game = new SimpleGame(4);
        int moves = 0;
        while (!game.getCurrentState().isFinished()) {
            int toMove = game.getToMove();
            String move = toMove == 4 ? game.worldMove(rnd) : player.chooseMove(game);
            assertTrue(toMove == 4 || game.legalMoves().contains(move));
            assertNull(game.makeMove(toMove, move, rnd));
            assertTrue(++moves < 100);
        }
    }
}
