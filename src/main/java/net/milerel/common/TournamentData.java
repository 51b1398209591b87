package net.milerel.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * A tournament: its settings, the registered players with their scores, and the current round.
 *
 * The t_create line (read by fromInfoString, the words after "t_create"):
 *   t_create <creator> <start> <rounds> <blocks> <tables>
 * creator: the client id allowed to cancel; start: server local time yyyy-MM-ddTHH:mm, e.g.
 * 2030-01-31T20:00; rounds >= 1; blocks per round >= 1 (a block is one game dealt by each seat of
 * a table); tables: "3" for three-seat tables only, "34" for four-seat tables and one to three
 * three-seat tables, so that no seat needs a bot (five players: two three-seat tables, one bot).
 * e.g. "t_create alice 2030-01-31T20:00 2 1 34".
 *
 * getInfoString is the same five words, then
 *   <state> <round> <n> <name> <score> ... (n name/score pairs, registration order)
 * state: 0 waiting for the start, 1 a round is running, 2 too few players at the start (the room
 * moves the start), 3 over; round: the rounds started so far.
 *
 * A start needs MIN_PLAYERS registered players. Round one seats them in registration order,
 * later rounds by score, best first. A player replaced by a bot is named "!name" while the bot
 * sits; each round seats everyone under the registered name again. Times come from clock, which a
 * test may replace.
 */
public class TournamentData {
    public static final int MIN_PLAYERS = 3;
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm";

    static TimeProvider clock = new TimeProvider();

    private String creator;
    private Calendar start;
    private int numRounds;
    private int blocksPerRound;
    private boolean only3tables;
    private int state = 0;
    private int roundNum = 0;
    private TournamentRound currentRound = null;
    // registered name -> player, in registration order
    private LinkedHashMap<String, TournamentPlayer> players = new LinkedHashMap<String, TournamentPlayer>();

    public static TournamentData fromInfoString(SReader sr) {
        String usage = MiscSrv.i18n.jsonTr(
            "usage: t_create <creator> <yyyy-MM-ddTHH:mm> <rounds> <blocks per round> <3|34>");
        TournamentData d = new TournamentData();
        String tables;
        try {
            d.creator = sr.nextWord();
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            format.setLenient(false);
            d.start = Calendar.getInstance();
            d.start.setTime(format.parse(sr.nextWord()));
            d.numRounds = sr.nextInt();
            d.blocksPerRound = sr.nextInt();
            tables = sr.nextWord();
        } catch (ParseException | RuntimeException e) { // a missing word or a bad date or number
            throw new RuntimeException(usage);
        }
        if (d.numRounds < 1 || d.blocksPerRound < 1 || !("3".equals(tables) || "34".equals(tables))) {
            throw new RuntimeException(usage);
        }
        d.only3tables = tables.equals("3");
        return d;
    }

    public static TournamentData fromExisting(TournamentData d, Calendar start) {
        TournamentData n = new TournamentData();
        n.creator = d.creator;
        n.start = start;
        n.numRounds = d.numRounds;
        n.blocksPerRound = d.blocksPerRound;
        n.only3tables = d.only3tables;
        n.players.putAll(d.players);
        return n;
    }

    public String getInfoString() {
        String s = String.format("%s %s %d %d %s %d %d %d", creator,
                                 new SimpleDateFormat(DATE_FORMAT).format(start.getTime()),
                                 numRounds, blocksPerRound, only3tables ? "3" : "34",
                                 state, roundNum, players.size());
        for (String name : players.keySet()) {
            s += " " + name + " " + players.get(name).score;
        }
        return s;
    }

    public int getNumPlayers() {
        return players.size();
    }

    /** Starts a round or moves the start when due; true when the state changed. */
    public boolean tick() {
        if (state == 0) {
            if (clock.now().before(start)) return false;
            if (players.size() < MIN_PLAYERS) {
                state = 2;
            } else {
                startRound();
            }
            return true;
        }
        if (state == 1 && roundDone()) {
            if (roundNum == numRounds) {
                state = 3;
            } else {
                startRound();
            }
            return true;
        }
        return false;
    }

    private boolean roundDone() {
        for (TournamentTable table : currentRound.tables) {
            if (table.table != null) return false;
        }
        return true;
    }

    private void startRound() {
        ArrayList<TournamentPlayer> seated = new ArrayList<TournamentPlayer>();
        for (String name : players.keySet()) {
            TournamentPlayer p = players.get(name);
            p.name = name;
            p.userName = name;
            p.disconnectTime = -1;
            p.notReadyTime = 0;
            seated.add(p);
        }
        if (roundNum > 0) Collections.sort(seated, Collections.reverseOrder());
        currentRound = new TournamentRound(seated, only3tables);
        roundNum++;
        state = 1;
    }

    public int getState() {
        return state;
    }

    public boolean inProgress() {
        return state == 1;
    }

    public TournamentRound getCurrentRound() {
        return currentRound;
    }

    public void registerPlayer(String name) {
        if (state != 0) throw new RuntimeException(MiscSrv.i18n.jsonTr("the tournament has already started"));
        if (players.containsKey(name)) throw new RuntimeException(MiscSrv.i18n.jsonTr("you are already registered"));
        players.put(name, new TournamentPlayer(name));
    }

    public void unregisterPlayer(String name) {
        if (state != 0) throw new RuntimeException(MiscSrv.i18n.jsonTr("the tournament has already started"));
        if (players.remove(name) == null) throw new RuntimeException(MiscSrv.i18n.jsonTr("you are not registered"));
    }

    /** The player named oldName in the current round now plays as newName through client newUser. */
    public void swapInNewUser(String oldName, String newUser, String newName) {
        for (TournamentTable table : currentRound.tables) {
            TournamentPlayer p = table.getPlayerByName(oldName);
            if (p != null) {
                p.name = newName;
                p.userName = newUser;
                return;
            }
        }
        Misc.err("tournament: no player " + oldName);
    }

    public String getCreator() {
        return creator;
    }

    /** Adds the points of t's last finished game to the players at t. */
    public void updatePlayerScores(Table t) {
        ArrayList<int[]> sheet = t.getScoreSheet();
        if (currentRound == null || sheet.isEmpty()) return;
        for (TournamentTable table : currentRound.tables) {
            if (table.table != t) continue;
            int[] points = sheet.get(sheet.size() - 1);
            for (int seat = 0; seat < points.length; seat++) {
                TournamentPlayer p = table.getPlayerByName(t.getPlayerAtTable(seat));
                if (p != null) p.score += points[seat];
            }
        }
    }

    public int getNumBlocksPerRound() {
        return blocksPerRound;
    }

    public int numRemainingRounds() {
        return numRounds - roundNum;
    }

    /** All registered players, highest score first (equal scores in registration order). */
    public TournamentPlayer[] getTopPlayers() {
        ArrayList<TournamentPlayer> top = new ArrayList<TournamentPlayer>(players.values());
        Collections.sort(top, Collections.reverseOrder());
        return top.toArray(new TournamentPlayer[0]);
    }

    public boolean isPlayerRegistered(String name) {
        return players.containsKey(name);
    }
}
