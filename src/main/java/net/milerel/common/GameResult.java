package net.milerel.common;

/** SKELETON. Filled by SimpleState.gameResult. */
public class GameResult {
    public boolean unknown;
    public boolean passed;
    public int declarer = -1;
    public int declValue;
    public int declCardPoints;
    public int matadors;
    public boolean schneider;
    public boolean schwarz;
    public boolean overbid;
    public int timeout = -1;
    public boolean resigned;
}
