package net.milerel.client;

import net.milerel.common.SimpleGame;

/** SKELETON. Asks a native library for its move. */
public class JNIPlayer implements Player {
    public JNIPlayer(String library, String playerType, String params) { }
    public String chooseMove(SimpleGame game) { throw new UnsupportedOperationException("TODO"); }
}
