package net.milerel.client;

import java.util.ArrayList;

import net.milerel.common.Move;
import net.milerel.common.SimpleGame;

/**
 * Asks a native Skat engine for its move through JNI. The library (a name for
 * System.loadLibrary) exports one function, chooseMove: it gets the
 * player type and parameters given at start, the legal moves, and the game as the seat sees it
 * ("<seat> <source>:<action> ...", hidden cards "??"), and returns one of the legal moves.
 */
public class JNIPlayer implements Player {
    private final String playerType;
    private final String params;

    public JNIPlayer(String library, String playerType, String params) {
        System.loadLibrary(library);
        this.playerType = playerType;
        this.params = params;
    }

    public String chooseMove(SimpleGame game) {
        ArrayList<String> moves = game.legalMoves();
        if (moves.isEmpty())
            return null;
        StringBuilder state = new StringBuilder().append(game.getToMove());
        for (Move m : game.getMoveHist())
            state.append(' ').append(m.source).append(':').append(m.action);
        return chooseMove(playerType, params, moves.toArray(new String[0]), state.toString());
    }

    private native String chooseMove(String playerType, String params, String[] legalMoves,
                                     String state);
}
