package net.milerel.client;

import net.milerel.common.SimpleGame;

/** SKELETON. Picks a legal move. */
public class SamplePlayer implements Player {
    public String chooseMove(SimpleGame game) { throw new UnsupportedOperationException("TODO"); }
}
