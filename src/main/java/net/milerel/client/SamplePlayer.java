package net.milerel.client;

import java.util.ArrayList;
import java.util.Random;

import net.milerel.common.SimpleGame;

/** Picks one of the legal moves of the seat to move at random (null if there is none). */
public class SamplePlayer implements Player {
    private final Random rnd = new Random();

    public String chooseMove(SimpleGame game) {
        ArrayList<String> moves = game.legalMoves();
        if (moves.isEmpty())
            return null;
        return moves.get(rnd.nextInt(moves.size()));
    }
}
