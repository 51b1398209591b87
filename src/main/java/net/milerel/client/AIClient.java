package net.milerel.client;

/** SKELETON. A bot client: logs in, follows tables, sends its Player's moves. */
public abstract class AIClient {
    protected String library;
    protected String playerType;
    protected String params;
    public abstract Player newPlayer();
    public void init(String[] args) { throw new UnsupportedOperationException("TODO"); }
}
