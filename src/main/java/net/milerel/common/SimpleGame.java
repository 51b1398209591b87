package net.milerel.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * A Skat game: its states and moves, as seen by owner (0..2 a seat, 4 the world: sees all).
 * Actions (source 4 = world, else the seat):
 * world: "DL.<seat0's 10>.<seat1's 10>.<seat2's 10>.<skat 2>", "SK.<c1>.<c2>" after "s",
 * "OV.<declarer's cards>" after an ouvert declaration, "TO" (the seat to move timed out, ends the
 * game; also accepted with that seat as source);
 * seats: a bid "18".."264", "p" pass, "y" hold, "s" take the skat, hand games "DH".."GH" with
 * optional "S" (schneider) or "Z" (schwarz) announced, ouvert "DO".."GO", "NH", "NOH"; after the
 * skat "<D|H|S|C|G|N|NO>.<c1>.<c2>" discarding c1, c2; a card "CJ"; in card play, also out of turn,
 * "SC" (the declarer shows his cards and claims every trick left, in null none; if some legal
 * defence still takes one, in null makes him take one, the defenders get them all; a view that
 * doesn't see every card can't judge it, and its result stays unknown) and "RE" (resign). A null
 * game worth less than the bid is illegal.
 * makeMove records what an action shows, "??" being an unknown card; a seat's game must be fed
 * moveView(i, seat) of the server's game to know exactly what that seat knows.
 */
public class SimpleGame implements Serializable {
    private final int owner;
    private final ArrayList<SimpleState> states = new ArrayList<>();
    private final ArrayList<Move> moves = new ArrayList<>();
    private final String[] names = {"", "", ""};
    private long id;

    public SimpleGame(int owner) {
        this.owner = owner;
        states.add(new SimpleState());
    }

    /** Returns null and appends the move, or an error and changes nothing. rnd is not used. */
    public String makeMove(int source, String action, Random rnd) {
        SimpleState s = getCurrentState().copy();
        String err = s.apply(source, action);
        if (err != null) return err;
        moves.add(new Move(source, action));
        states.add(s);
        return null;
    }

    public void undoMove() {
        if (moves.isEmpty()) return;
        moves.remove(moves.size() - 1);
        states.remove(states.size() - 1);
    }

    public int getOwner() { return owner; }
    public SimpleState getCurrentState() { return states.get(states.size() - 1); }
    public SimpleState getState(int i) { return states.get(i); }
    public int getStateNum() { return states.size(); }
    /** the move from state i to state i+1 */
    public Move getMove(int i) { return moves.get(i); }
    public ArrayList<Move> getMoveHist() { return moves; }
    public int getToMove() { return getCurrentState().getToMove(); }
    public int getDeclarer() { return getCurrentState().getDeclarer(); }
    public GameDeclaration getGameDeclaration() { return getCurrentState().getGameDeclaration(); }
    public String getPlayerName(int player) { return names[player]; }
    public void setPlayerName(int player, String name) { names[player] = name; }
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    /**
     * The world's next move (to-move 4): the deal drawn from rnd, the skat shown to the declarer, an
     * ouvert hand shown; null if the world is not to move or this view lacks the cards.
     */
    public String worldMove(Random rnd) {
        SimpleState s = getCurrentState();
        if (s.toMove != 4) return null;
        if (s.phase == 0) {
            ArrayList<Card> deck = Hand.toCardList(-1);
            Collections.shuffle(deck, rnd);
            return "DL" + join(deck);
        }
        boolean skat = s.phase == 3;
        int cards = skat ? s.skat : s.hand[s.declarer];
        if (Integer.bitCount(cards) != (skat ? s.skatNum : s.num[s.declarer])) return null;
        return (skat ? "SK" : "OV") + join(Hand.toCardList(cards));
    }

    private static String join(ArrayList<Card> cards) {
        StringBuilder sb = new StringBuilder();
        for (Card c : cards) sb.append('.').append(c);
        return sb.toString();
    }

    /**
     * Move i's action as seat viewer (4: all) may see it; cards it may not know written as ??.
     * Other viewers (observers) see only what is public.
     */
    public String moveView(int i, int viewer) {
        String a = moves.get(i).action;
        if (viewer == 4) return a;
        SimpleState s = states.get(i);
        String[] p = a.split("\\.", -1);
        if (p[0].equals("DL")) {
            for (int k = 1; k < p.length; k++)
                if (k > 30 || (k - 1) / 10 != viewer) p[k] = "??";
        } else if ((p[0].equals("SK") || s.phase == 5) && viewer != s.declarer) {
            for (int k = 1; k < p.length; k++) p[k] = "??";
        }
        return String.join(".", p);
    }

    /**
     * The legal actions of the seat to move in phases 1 to 6 (empty for the world and at the end):
     * bidding lists only the next bid value and "p" (forehand alone: "18", "p"); phase 3 "s" and
     * every hand declaration; phase 5 every declaration with every discard pair; card play the
     * legal cards this view knows ("SC" and "RE" are legal too but never listed).
     */
    public ArrayList<String> legalMoves() {
        ArrayList<String> l = new ArrayList<>();
        SimpleState s = getCurrentState();
        int p = s.toMove;
        if (p < 0 || p > 2) return l;
        switch (s.phase) {
        case 1:
            int b = s.answerer < 0 ? 18 : SimpleState.nextLegalBid(s.maxBid);
            if (b > 0) l.add("" + b);
            l.add("p");
            break;
        case 2:
            l.add("y");
            l.add("p");
            break;
        case 3:
            l.add("s");
            for (char t : SimpleState.TYPES.toCharArray())
                for (String m : new String[] {"H", "HS", "HZ", "O"}) l.add(t + m);
            if (s.maxBid <= 35) l.add("NH");
            if (s.maxBid <= 59) l.add("NOH");
            break;
        case 5:
            ArrayList<Card> pool = Hand.toCardList(s.hand[p] | s.skat);
            if (pool.size() != 12) break;
            ArrayList<String> types = new ArrayList<>();
            for (char t : SimpleState.TYPES.toCharArray()) types.add("" + t);
            if (s.maxBid <= 23) types.add("N");
            if (s.maxBid <= 46) types.add("NO");
            for (String t : types)
                for (int i = 0; i < 12; i++)
                    for (int j = i + 1; j < 12; j++) l.add(t + "." + pool.get(i) + "." + pool.get(j));
            break;
        case 6:
            for (Card c : Hand.toCardList(s.hand[p]))
                if (s.copy().apply(p, c.toString()) == null) l.add(c.toString());
            break;
        }
        return l;
    }
}
