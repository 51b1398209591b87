/*
 * Plain public fields record one snapshot of game state: the hand and seat to move, trick winner,
 * winning card and card count, voids and played cards, each seat's trick card, tricks won and
 * trick points, and a card.
 */
package net.milerel.common;

public class SimpleStateUndo {
    public int toMoveHand;
    public byte prevToMove;

    public byte trickWinner;
    public Card winningCard;
    public byte trickCardNum;
    public byte toMoveVoids;
    public int toMovePlayedCards;

    public Card trick0, trick1, trick2;
    public byte tricksWon0, tricksWon1, tricksWon2;
    public byte trickPoints0, trickPoints1, trickPoints2;
    public Card card;
}
