package net.milerel.client;

import net.milerel.common.SimpleGame;

/** Chooses a move for the seat to move in a game (null if it has none). */
public interface Player {
    String chooseMove(SimpleGame game);
}
