package net.milerel.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/** SKELETON. A game: states and moves, as seen by owner (0..2 a player, 4 the world: sees all). */
public class SimpleGame implements Serializable {
    public SimpleGame(int owner) { }
    /** Returns null and appends the move, or an error and changes nothing. */
    public String makeMove(int source, String action, Random rnd) { throw new UnsupportedOperationException("TODO"); }
    public void undoMove() { throw new UnsupportedOperationException("TODO"); }
    public int getOwner() { throw new UnsupportedOperationException("TODO"); }
    public SimpleState getCurrentState() { throw new UnsupportedOperationException("TODO"); }
    public SimpleState getState(int i) { throw new UnsupportedOperationException("TODO"); }
    public int getStateNum() { throw new UnsupportedOperationException("TODO"); }
    public Move getMove(int i) { throw new UnsupportedOperationException("TODO"); }
    public ArrayList<Move> getMoveHist() { throw new UnsupportedOperationException("TODO"); }
    public int getToMove() { throw new UnsupportedOperationException("TODO"); }
    public int getDeclarer() { throw new UnsupportedOperationException("TODO"); }
    public GameDeclaration getGameDeclaration() { throw new UnsupportedOperationException("TODO"); }
    public String getPlayerName(int player) { throw new UnsupportedOperationException("TODO"); }
    public void setPlayerName(int player, String name) { throw new UnsupportedOperationException("TODO"); }
    public long getId() { throw new UnsupportedOperationException("TODO"); }
    public void setId(long id) { throw new UnsupportedOperationException("TODO"); }
    /** The world's next move (to-move 4): the deal drawn from rnd, the skat shown to the declarer, an ouvert hand shown. */
    public String worldMove(Random rnd) { throw new UnsupportedOperationException("TODO"); }
    /** Move i's action as seat viewer (4: all) may see it; cards it may not know written as ??. */
    public String moveView(int i, int viewer) { throw new UnsupportedOperationException("TODO"); }
}
