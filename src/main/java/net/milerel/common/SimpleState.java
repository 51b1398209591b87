package net.milerel.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * One state of a Skat game as a view knows it. Phases: 0 deal, 1 bid, 2 answer, 3 skat or hand
 * (to-move 4 after "s": the world hands the skat over), 5 discard/declare, 6 card play (to-move 4
 * before the world shows an ouvert hand), 7 over (to-move -1). Seats 0 forehand, 1 middlehand,
 * 2 rearhand; 4 is the world. Hands are bit sets of the cards the view knows plus a card count;
 * the rest are unknown cards. In phase 5 the skat is the two cards taken, in phase 6 and later the
 * two discarded (or, in hand games, the untouched skat). getParty(p) is -1 while there is no
 * declarer. Moves are applied by SimpleGame (see there for the action strings).
 */
public class SimpleState implements Serializable, Cloneable {
    /** all bid values, ascending: what suit, grand and null games can be worth */
    static final int[] BIDS;
    static {
        TreeSet<Integer> s = new TreeSet<>();
        for (int base = 9; base <= 12; base++)
            for (int m = 2; m <= 18; m++) s.add(base * m);
        for (int m = 2; m <= 11; m++) s.add(24 * m);
        s.add(23); s.add(35); s.add(46); s.add(59);
        BIDS = s.stream().mapToInt(Integer::intValue).toArray();
    }
    static final int[] BASE = {9, 10, 11, 12, 24};
    static final String TYPES = "DHSCG";

    int phase, toMove = 4;
    int maxBid;
    int[] bids = new int[3];
    boolean[] out = new boolean[3];
    /** bidding pairs: 1 to 0, then 2 to the survivor, then 0 alone (answerer -1) */
    int bidder = 1, answerer = 0;
    int declarer = -1;
    GameDeclaration decl = new GameDeclaration();
    int[] hand = new int[3], num = new int[3];
    int skat, skatNum;
    int[] played = new int[3];
    ArrayList<Card> trick = new ArrayList<>();
    int leader;
    int[] points = new int[3], tricks = new int[3];
    int[] resigned = new int[3];
    /**
     * who got the tricks not played when the game ended early: 1 declarer, 0 defenders, -1 none, -2
     * unknown to this view (a claim it can't judge without seeing every card)
     */
    int restTo = -1;
    boolean passed, resignEnd;
    int timeout = -1;

    /** the next bid value above bid (18 for 0), -1 if none */
    public static int nextLegalBid(int bid) {
        for (int b : BIDS) if (b > bid) return b;
        return -1;
    }

    /** the bid value below bid, -1 if none */
    public static int prevLegalBid(int bid) {
        for (int i = BIDS.length - 1; i >= 0; i--) if (BIDS[i] < bid) return BIDS[i];
        return -1;
    }

    SimpleState copy() {
        SimpleState s;
        try {
            s = (SimpleState) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        s.bids = bids.clone(); s.out = out.clone(); s.hand = hand.clone(); s.num = num.clone();
        s.played = played.clone(); s.trick = new ArrayList<>(trick); s.points = points.clone();
        s.tricks = tricks.clone(); s.resigned = resigned.clone();
        return s;
    }

    public int getPhase() { return phase; }
    public int getToMove() { return toMove; }
    public int getMaxBid() { return maxBid; }
    /** the highest bid player made or held, 0 none */
    public int getMaxBid(int player) { return bids[player]; }
    public int getDeclarer() { return declarer; }
    public GameDeclaration getGameDeclaration() { return decl; }
    /** the known cards of player (in phase 5 the declarer's 10 cards without the skat) */
    public int getHand(int player) { return hand[player]; }
    public int numCards(int player) { return num[player]; }
    public Card getSkat0() { return skatCard(0); }
    public Card getSkat1() { return skatCard(1); }
    public int getSkatBits() { return skat; }
    /** cards of the trick being played, first card first (empty when a trick was just taken) */
    public ArrayList<Card> getTrick() { return new ArrayList<>(trick); }
    public int getParty(int player) { return declarer < 0 ? -1 : player == declarer ? 1 : 0; }
    /** 1 for the first defender who resigned, 2 for the second; 1 for a resigning declarer */
    public int getResigned(int player) { return resigned[player]; }
    public boolean isFinished() { return phase == 7; }

    private Card skatCard(int i) {
        ArrayList<Card> l = Hand.toCardList(skat);
        return i < l.size() ? l.get(i) : Card.newCard(-1, -1);
    }

    /**
     * Card points of party 1 (declarer, with the skat) or 0 (defenders): so far in tricks won;
     * after the game the final count, the cards not played going to restTo. Unknown cards count 0.
     */
    public int getPartyPoints(int party) {
        if (declarer < 0) return 0;
        int d = points[declarer] + pointsOf(skat), f = 0;
        for (int p = 0; p < 3; p++) if (p != declarer) f += points[p];
        if (phase == 7) {
            if (restTo == 1 || (restTo < 0 && allPlayed())) d = 120 - f;
            else if (restTo == 0) f = 120 - d;
        }
        return party == 1 ? d : f;
    }

    private boolean allPlayed() {
        return num[0] + num[1] + num[2] == 0;
    }

    static int pointsOf(int cards) {
        int s = 0;
        for (Card c : Hand.toCardList(cards)) s += c.getPoints();
        return s;
    }

    int knownAll() {
        return hand[0] | hand[1] | hand[2] | skat | played[0] | played[1] | played[2];
    }

    /** trick suit of c: 4 trump, else its suit */
    int follow(Card c) {
        int t = decl.type;
        if (t >= 0 && t <= 4 && (c.getRank() == 4 || c.getSuit() == t)) return 4;
        return c.getSuit();
    }

    private int strength(Card c, int led) {
        int f = follow(c);
        if (f == 4) return 100 + (c.getRank() == 4 ? 20 + c.getSuit() : Card.suitRanks[c.getRank()]);
        if (f != led) return -1;
        return decl.type == 5 ? Card.nullRanks[c.getRank()] : Card.suitRanks[c.getRank()];
    }

    /** Applies a move to this state (a fresh copy); null or an error (then the copy is spoilt). */
    String apply(int source, String a) {
        if (phase == 7) return "game over";
        if (a == null || a.isEmpty()) return "empty move";
        if (a.equals("TO")) {
            if (toMove < 0 || toMove > 2 || (source != 4 && source != toMove)) return "no timeout now";
            timeout = toMove;
            if (phase == 6) restTo = toMove == declarer ? 0 : 1;
            return end();
        }
        if (a.equals("SC") || a.equals("RE")) return shortcut(source, a);
        if (source != toMove) return "not your turn";
        String[] p = a.split("\\.", -1);
        if (toMove == 4) return world(p);
        switch (phase) {
        case 1: return bid(a);
        case 2: return answer(a);
        case 3: return skatOrHand(a);
        case 5: return discard(p);
        default: return play(a);
        }
    }

    private String end() {
        phase = 7;
        toMove = -1;
        // cards known by elimination: all unknown cards in one place
        int unk = ~knownAll(), loc = -1, n = 0;
        for (int p = 0; p < 3; p++) if (num[p] > Integer.bitCount(hand[p])) { loc = p; n++; }
        if (skatNum > Integer.bitCount(skat)) { loc = 3; n++; }
        if (n == 1 && unk != 0) {
            if (loc == 3) skat |= unk; else hand[loc] |= unk;
        }
        return null;
    }

    /** the bit set of cards p[from..]; -1 if one is not a card or twice; "??" adds nothing */
    private static long parseCards(String[] p, int from) {
        long bits = 0;
        for (int i = from; i < p.length; i++) {
            if (p[i].equals("??")) continue;
            Card c = Card.fromString(p[i]);
            if (c == null || (bits & 1L << c.getIndex()) != 0) return -1;
            bits |= 1L << c.getIndex();
        }
        return bits;
    }

    /** can the cards k be added to a place holding the known cards loc and n cards in all? */
    private boolean fits(int loc, int n, int k) {
        return (k & ~loc & knownAll()) == 0 && Integer.bitCount(loc | k) <= n;
    }

    private String world(String[] p) {
        long pk = parseCards(p, 1);
        if (pk == -1) return "bad cards";
        int k = (int) pk;
        if (phase == 0) {
            if (!p[0].equals("DL") || p.length != 33) return "deal expected";
            for (int i = 0; i < 32; i++) {
                Card c = Card.fromString(p[i + 1]);
                int bit = c == null ? 0 : c.bit();
                if (i < 30) hand[i / 10] |= bit; else skat |= bit;
            }
            num[0] = num[1] = num[2] = 10;
            skatNum = 2;
            phase = 1;
            toMove = 1;
            return null;
        }
        if (phase == 3) {
            if (!p[0].equals("SK") || p.length != 3 || !fits(skat, 2, k)) return "skat expected";
            skat |= k;
            phase = 5;
            toMove = declarer;
            return null;
        }
        if (!p[0].equals("OV") || p.length != num[declarer] + 1 || Integer.bitCount(k) != num[declarer]
            || !fits(hand[declarer], num[declarer], k)) return "ouvert hand expected";
        hand[declarer] = k;
        toMove = leader = 0;
        return null;
    }

    private String bid(String a) {
        if (a.equals("p")) {
            out[toMove] = true;
            return nextPair();
        }
        int v;
        try {
            v = Integer.parseInt(a);
        } catch (NumberFormatException e) {
            return "bid or pass expected";
        }
        if (answerer < 0) {
            if (v != 18) return "only 18 or pass";
            bids[0] = maxBid = 18;
            return declare(0);
        }
        if (v <= maxBid || nextLegalBid(v - 1) != v) return "illegal bid " + v;
        bids[toMove] = maxBid = v;
        phase = 2;
        toMove = answerer;
        return null;
    }

    private String answer(String a) {
        if (a.equals("y")) {
            bids[toMove] = maxBid;
            phase = 1;
            toMove = bidder;
            return null;
        }
        if (!a.equals("p")) return "y or p expected";
        out[toMove] = true;
        return nextPair();
    }

    private String nextPair() {
        if (bidder == 1) {
            bidder = 2;
            answerer = out[0] ? 1 : 0;
            phase = 1;
            toMove = 2;
            return null;
        }
        if (bidder == 2) {
            if (!out[2]) return declare(2);
            if (maxBid > 0) return declare(answerer);
            bidder = 0;
            answerer = -1;
            toMove = 0;
            return null;
        }
        passed = true;
        return end();
    }

    private String declare(int p) {
        declarer = p;
        phase = 3;
        toMove = p;
        return null;
    }

    private String skatOrHand(String a) {
        if (a.equals("s")) {
            toMove = 4;
            return null;
        }
        GameDeclaration d = new GameDeclaration();
        d.hand = true;
        if (a.equals("NH") || a.equals("NOH")) {
            d.type = 5;
            d.ouvert = a.length() == 3;
        } else {
            if (a.length() < 2 || TYPES.indexOf(a.charAt(0)) < 0) return "unknown game " + a;
            d.type = TYPES.indexOf(a.charAt(0));
            String rest = a.substring(1);
            if (rest.equals("O")) {
                d.ouvert = d.schneiderAnnounced = d.schwarzAnnounced = true;
            } else if (rest.equals("HS")) {
                d.schneiderAnnounced = true;
            } else if (rest.equals("HZ")) {
                d.schneiderAnnounced = d.schwarzAnnounced = true;
            } else if (!rest.equals("H")) {
                return "unknown game " + a;
            }
        }
        return startPlay(d);
    }

    private String startPlay(GameDeclaration d) {
        if (d.type == 5 && d.nullValue() < maxBid) return "null is worth less than the bid";
        decl = d;
        phase = 6;
        toMove = d.ouvert ? 4 : 0;
        leader = 0;
        return null;
    }

    private String discard(String[] p) {
        GameDeclaration d = new GameDeclaration();
        if (p.length != 3) return "game and two cards expected";
        if (p[0].equals("NO")) {
            d.type = 5;
            d.ouvert = true;
        } else if (p[0].equals("N")) {
            d.type = 5;
        } else if (p[0].length() == 1 && TYPES.indexOf(p[0]) >= 0) {
            d.type = TYPES.indexOf(p[0]);
        } else {
            return "unknown game " + p[0];
        }
        long pk = parseCards(p, 1);
        int k = (int) pk, pool = hand[declarer] | skat;
        if (p[1].equals("??") && p[2].equals("??")) {
            if (pool != 0) return "discard unknown";
        } else if (pk == -1 || Integer.bitCount(k) != 2 || (k & ~pool) != 0 || Integer.bitCount(pool) != 12) {
            return "discard two of your cards";
        } else {
            hand[declarer] = pool & ~k;
            skat = k;
        }
        return startPlay(d);
    }

    private String play(String a) {
        Card c = Card.fromString(a);
        if (c == null) return "card expected";
        int p = toMove, bit = c.bit();
        boolean unknownSlot = num[p] > Integer.bitCount(hand[p]);
        if ((hand[p] & bit) == 0 && (!unknownSlot || (knownAll() & bit) != 0)) return "you don't have " + a;
        if (!trick.isEmpty()) {
            int led = follow(trick.get(0));
            if (follow(c) != led)
                for (Card h : Hand.toCardList(hand[p]))
                    if (follow(h) == led) return "follow suit";
        }
        hand[p] &= ~bit;
        num[p]--;
        played[p] |= bit;
        trick.add(c);
        if (trick.size() < 3) {
            toMove = (p + 1) % 3;
            return null;
        }
        int led = follow(trick.get(0)), w = 0;
        for (int i = 1; i < 3; i++)
            if (strength(trick.get(i), led) > strength(trick.get(w), led)) w = i;
        int winner = (leader + w) % 3;
        for (Card t : trick) points[winner] += t.getPoints();
        tricks[winner]++;
        trick.clear();
        leader = toMove = winner;
        if ((decl.type == 5 && winner == declarer) || allPlayed()) return end();
        return null;
    }

    private String shortcut(int source, String a) {
        if (phase != 6 || toMove == 4 || source < 0 || source > 2) return a + " only during card play";
        if (a.equals("SC")) {
            if (source != declarer) return "only the declarer shows cards";
            restTo = knownAll() != -1 ? -2 : claimHolds(new HashMap<>()) ? 1 : 0;
            return end();
        }
        if (source == declarer) {
            resigned[source] = 1;
            restTo = 0;
        } else {
            if (resigned[source] > 0) return "already resigned";
            int n = 0;
            for (int r : resigned) if (r > 0) n++;
            resigned[source] = n + 1;
            if (n == 0) return null;
            restTo = 1;
        }
        resignEnd = true;
        return end();
    }

    /**
     * Can the declarer take every trick left (in null: none) against every legal defence? Needs every
     * card seen. Of a player's cards that no other card left splits only the highest is tried, and
     * positions that differ only so are looked up in memo.
     */
    private boolean claimHolds(HashMap<String, Boolean> memo) {
        if (allPlayed()) return true;
        int live = hand[0] | hand[1] | hand[2], own = hand[toMove];
        for (Card t : trick) live |= t.bit();
        ArrayList<Card> order = Hand.toCardList(live);
        order.sort(Comparator.comparingInt(o -> follow(o) * 1000 + strength(o, follow(o))));
        StringBuilder key = new StringBuilder("" + toMove);
        for (Card o : order) {
            int w = 3 + trick.indexOf(o);
            for (int p = 0; p < 3; p++) if ((hand[p] & o.bit()) != 0) w = p;
            key.append(follow(o)).append(w);
        }
        Boolean known = memo.get(key.toString());
        if (known != null) return known;
        boolean mine = toMove == declarer, res = !mine;
        for (int i = 0; i < order.size() && res != mine; i++) {
            Card c = order.get(i);
            if ((own & c.bit()) == 0 || i + 1 < order.size() && follow(order.get(i + 1)) == follow(c)
                && (own & order.get(i + 1).bit()) != 0) continue;
            SimpleState s = copy();
            if (s.apply(toMove, c.toString()) == null)
                res = !(s.trick.isEmpty() && (s.leader == declarer) == (decl.type == 5)) && s.claimHolds(memo);
        }
        memo.put(key.toString(), res);
        return res;
    }

    /** the matadors' card indexes, highest first */
    private int[] trumpOrder() {
        int t = decl.type;
        int[] o = new int[t == 4 ? 4 : 11];
        int[] jacks = {28, 20, 12, 4}, ranks = {7, 3, 6, 5, 2, 1, 0};
        for (int i = 0; i < o.length; i++) o[i] = i < 4 ? jacks[i] : t * 8 + ranks[i - 4];
        return o;
    }

    /** Fills res; see GameResult for the meaning of its fields. */
    public void gameResult(GameResult res) {
        res.unknown = phase != 7 || restTo == -2;
        res.passed = passed;
        res.declarer = -1;
        res.declValue = res.declCardPoints = res.matadors = 0;
        res.schneider = res.schwarz = res.overbid = false;
        res.timeout = timeout;
        res.resigned = resignEnd;
        if (res.unknown || passed || decl.type < 0) return;
        res.declarer = declarer;
        int d = getPartyPoints(1), dTricks = tricks[declarer], fTricks = 0;
        for (int p = 0; p < 3; p++) if (p != declarer) fTricks += tricks[p];
        boolean ptsKnown = restTo == 1 || (restTo < 0 && allPlayed()) || Integer.bitCount(skat) == skatNum;
        if (decl.type == 5) {
            int v = decl.nullValue();
            res.declValue = dTricks == 0 && restTo != 0 ? v : -2 * v;
            return;
        }
        // matadors: unknown cards are the declarer's only if the defenders' cards are all known
        int known = knownAll(), d12 = hand[declarer] | played[declarer] | skat, declSlots = 0, otherSlots = 0;
        for (int p = 0; p < 3; p++) {
            int slots = num[p] - Integer.bitCount(hand[p]);
            if (p == declarer) declSlots += slots; else otherSlots += slots;
        }
        declSlots += skatNum - Integer.bitCount(skat);
        int m = 0;
        boolean with = false;
        for (int i : trumpOrder()) {
            int b = 1 << i;
            boolean has;
            if ((d12 & b) != 0 || ((known & b) == 0 && otherSlots == 0)) has = true;
            else if ((known & b) != 0 || declSlots == 0) has = false;
            else {
                res.unknown = true;
                return;
            }
            if (m == 0) with = has;
            if (has != with) break;
            m++;
        }
        if (!ptsKnown) {
            res.unknown = true;
            return;
        }
        res.declCardPoints = d;
        res.matadors = with ? m : -m;
        boolean sa = decl.schneiderAnnounced, za = decl.schwarzAnnounced;
        boolean declAll = fTricks == 0 && restTo != 0, declNone = dTricks == 0 && restTo != 1;
        res.schwarz = declAll || declNone;
        res.schneider = d >= 90 || d <= 30;
        int levels = m + 1 + (decl.hand ? 1 : 0) + (res.schneider || sa ? 1 : 0) + (sa ? 1 : 0)
            + (res.schwarz || za ? 1 : 0) + (za ? 1 : 0) + (decl.ouvert ? 1 : 0);
        int base = BASE[decl.type], value = base * levels;
        boolean won = d >= 61 && (!sa || d >= 90) && (!za || declAll);
        if (value < maxBid) {
            res.overbid = true;
            won = false;
            value = (maxBid + base - 1) / base * base;
        }
        res.declValue = won ? value : -2 * value;
    }
}
