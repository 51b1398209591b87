package net.milerel.client;

import net.milerel.common.SimpleGame;

/** SKELETON. Chooses a move for the seat to move in a game. */
public interface Player {
    String chooseMove(SimpleGame game);
}
