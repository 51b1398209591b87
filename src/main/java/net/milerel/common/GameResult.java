package net.milerel.common;

/**
 * Filled by SimpleState.gameResult. declValue: game value, negative and doubled when lost, 0 when
 * no game was declared (passed, or a timeout before the declaration; declarer is then -1).
 * declCardPoints and matadors (> 0 "with", < 0 "without") are 0 in null. schneider/schwarz: reached by either party
 * (announcing alone does not set them). timeout: the seat that timed out, -1 none. resigned: the
 * game ended by RE. unknown: the result can't be known from the game's view (not finished, or
 * cards the view can't know decide it).
 */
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
