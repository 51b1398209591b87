package net.milerel.common;

import java.io.Serializable;
import java.util.ArrayList;

/** SKELETON. One state of a Skat game. Phases: 0 deal, 1 bid, 2 answer, 3 skat or hand, 5 discard/declare, 6 card play, 7 over. */
public class SimpleState implements Serializable {
    public static int nextLegalBid(int bid) { throw new UnsupportedOperationException("TODO"); }
    public static int prevLegalBid(int bid) { throw new UnsupportedOperationException("TODO"); }
    public int getPhase() { throw new UnsupportedOperationException("TODO"); }
    public int getToMove() { throw new UnsupportedOperationException("TODO"); }
    public int getMaxBid() { throw new UnsupportedOperationException("TODO"); }
    public int getMaxBid(int player) { throw new UnsupportedOperationException("TODO"); }
    public int getDeclarer() { throw new UnsupportedOperationException("TODO"); }
    public GameDeclaration getGameDeclaration() { throw new UnsupportedOperationException("TODO"); }
    public int getHand(int player) { throw new UnsupportedOperationException("TODO"); }
    public int numCards(int player) { throw new UnsupportedOperationException("TODO"); }
    public Card getSkat0() { throw new UnsupportedOperationException("TODO"); }
    public Card getSkat1() { throw new UnsupportedOperationException("TODO"); }
    public int getSkatBits() { throw new UnsupportedOperationException("TODO"); }
    public ArrayList<Card> getTrick() { throw new UnsupportedOperationException("TODO"); }
    public int getParty(int player) { throw new UnsupportedOperationException("TODO"); }
    public int getPartyPoints(int party) { throw new UnsupportedOperationException("TODO"); }
    public int getResigned(int player) { throw new UnsupportedOperationException("TODO"); }
    public boolean isFinished() { throw new UnsupportedOperationException("TODO"); }
    public void gameResult(GameResult res) { throw new UnsupportedOperationException("TODO"); }
}
