/*
 * Callbacks a view implements to show players, the current and previous tricks, a hand with its
 * discard count, and the two skat cards.
 */
package net.milerel.milerel;

import java.util.ArrayList;

import net.milerel.common.Card;

public interface GameStateDisplay {
    
    
    public void displayPlayer(String pname, int playerId);
    public void displayPrevTrick(ArrayList<Card> cards, int players);
    public void displayTrick(ArrayList<Card> cards, int players);
    public void displayHand(int hand, int discards, boolean player);
    public void displaySkat(Card c1, Card c2);
}
