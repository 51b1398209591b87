/*
 * Runs a tournament room end to end through its text commands, with a clock the tests move by hand
 * and callbacks that log every outgoing line as "to: msg". Each test creates a tournament that
 * starts 30 minutes ahead, registers players and moves the clock past the start so checkTime seats
 * them. It then drives the games either by issuing moves directly or by handing queued lines to
 * real bot clients. Registration, cancelling, a moved start, players away at the start and
 * disconnects during play are checked through the lines sent and the tables' score sheets.
 */
package net.milerel.common;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.milerel.client.AIClient;
import net.milerel.client.Player;
import net.milerel.client.SamplePlayer;

/** TournamentRoom with TournamentData and TournamentRound, driven through its commands. */
public class TournamentTest
{
    /**
     * Every line the room sends, kept in order; sent() and lines.contains() read it, and passStart
     * clears it so checks see only what the latest tick produced.
     */
    ArrayList<String> lines = new ArrayList<>();   // "<to>: <msg>"
    /**
     * Client ids the callbacks report as present; taking an id out makes getClientData return null
     * for it.
     */
    HashSet<String> online = new HashSet<>();
    HashMap<String, AIClient> bots = new HashMap<>();
    /**
     * Pairs of bot id and line waiting to be handed to that bot's AIClient by run(); sends to ids
     * without a bot are only logged.
     */
    ArrayDeque<String[]> queue = new ArrayDeque<>();   // lines for the bots
    /**
     * The test's current time, read by the room through TournamentData.clock; tests move it with
     * add() instead of waiting.
     */
    Calendar now = Calendar.getInstance();
    TournamentRoom room;

    class Callbacks implements RoomCallbacks
    {
        /**
         * Logs each line and also queues it for delivery when the recipient has a connected bot,
         * so bots answer only when run() is pumping.
         */
        public void send(String to, String msg) {
            lines.add(to + ": " + msg);
            if (bots.containsKey(to)) queue.add(new String[] { to, msg });
        }
        public void fillInGameData(SimpleGame game) { }
        /**
         * Only ids in online get data; the returned record carries just the user name set after
         * init().
         */
        public ClientData getClientData(String clientId, boolean detailed) {
            if (!online.contains(clientId)) return null;
            ClientData cd = new ClientData();
            cd.init();
            cd.setUserName(clientId);
            return cd;
        }
        /**
         * Always names the same client to fill a seat, which is why bot seats such as "!carol"
         * show up as joined by xskat:1.
         */
        public String clientToInvite(String group, Room r, int maxTables) { return "xskat:1"; }
        public boolean communicationAllowed(String clientId) { return true; }
        public long saveGame(SimpleGame game) { return 0; }
        public void saveTable(String table, StringBuffer sbTable) { }
        public String archive(Table table, StringBuffer sbTable) { return null; }
        public long nextGameId() { return 1; }
        public long nextSeriesId() { return 1; }
        public boolean isShuttingDown() { return false; }
        /**
         * Returns the callbacks object itself, so any locking the room does through it shares one
         * monitor per room.
         */
        public Object getMutex() { return this; }
    }

    @Before
    public void setUp()
    {
        // Returns a clone so the room can't change the test's calendar; later changes to now still
        // reach the room because each call clones afresh.
        TournamentData.clock = new TimeProvider() {
            public Calendar now() { return (Calendar) now.clone(); }
        };
        room = new TournamentRoom(new Callbacks(), "tour", 100, new BetterRNG());
        // xskat:1 is entered like any player so it receives the table joins for absent players.
        for (String c : new String[] { "alice", "bob", "carol", "dave", "xskat:1" }) {
            online.add(c);
            room.enter(c, false);
        }
    }

    @After
    public void tearDown()
    {
        // Puts back a default TimeProvider so the fixed clock does not leak into other test
        // classes.
        TournamentData.clock = new TimeProvider();
    }

    /**
     * The room answers null when a command succeeds and an error text when it does not, as the
     * assertions below rely on.
     */
    String exec(String client, String cmd)
    {
        return room.execInService(client, new SReader(cmd));
    }

    /** Creates a tournament by alice starting in 30 minutes: one round of one block, three seats. */
    void create()
    {
        Calendar start = (Calendar) now.clone();
        start.add(Calendar.MINUTE, 30);
        // Formats with the room's own DATE_FORMAT so t_create can parse it; a time in another
        // format gets a usage reply, as the registration test shows.
        String when = new SimpleDateFormat(TournamentData.DATE_FORMAT).format(start.getTime());
        assertNull(exec("alice", "t_create alice " + when + " 1 1 3"));
        // The creation is broadcast to everyone in the room, so a non-creator's copy of the line
        // proves it went out.
        assertTrue(lines.contains("bob: tournament created alice " + when + " 1 1 3 0 0 0"));
    }

    void register(String... names)
    {
        for (String name : names) {
            assertNull(exec(name, "register"));
            // Success shows up both as a null reply and as a confirmation line sent to the
            // registering player.
            assertTrue(lines.contains(name + ": room tour registered"));
        }
    }

    /** Moves the clock to the start (and beyond) and lets the room act. */
    void passStart(int minutes)
    {
        now.add(Calendar.MINUTE, minutes);
        lines.clear();
        // The room acts only when checkTime is called; with minutes 0 it rechecks without moving
        // time.
        room.checkTime();
    }

    boolean sent(String to, String part)
    {
        for (String line : lines) {
            // The ": " after the id keeps one recipient's check from matching a longer id that
            // shares its prefix.
            if (line.startsWith(to + ": ") && line.contains(part)) return true;
        }
        return false;
    }

    String toMove(Table t)
    {
        return t.getGame().getPlayerName(t.getGame().getToMove());
    }

    void play(Table t, String name, String move)
    {
        // The seated user can differ from the player name: a bot seat "!carol" is played by
        // xskat:1, so the command is sent as that user.
        String user = t.getUserAtTable(t.playerAtTableIndex(name));
        assertNull(exec(user, "table " + t.getId() + " " + name + " play " + move));
    }

    void ready(Table t)
    {
        for (int s = 0; s < t.getSeatNum(); s++)
            assertNull(exec(t.getUserAtTable(s), "table " + t.getId() + " " + t.getPlayerAtTable(s) + " ready"));
    }

    @Test
    public void testRoundWithBotAndResults()
    {
        create();
        register("alice", "bob", "carol");
        // Taking carol offline before the clock passes the start makes the room hand her seat to
        // the invited client as "!carol".
        online.remove("carol");   // carol is away at the start
        room.leave("carol");
        passStart(30);

        assertEquals(1, room.tableNum());
        Table t = room.id2Table.values().iterator().next();
        assertTrue(sent("alice", "room tour joined_table " + t.getId() + " alice"));
        assertTrue(sent("bob", "room tour joined_table " + t.getId() + " bob"));
        assertTrue(sent("xskat:1", "room tour joined_table " + t.getId() + " !carol"));
        assertTrue(sent("dave", "room tour info tour tour 0 100 4 1 3 alice"));

        // game 1: bob declares grand hand and both defenders resign; games 2 and 3 are passed in
        ready(t);
        // Bidding follows whoever the game says is to move: a bid of 18, two passes, then bob
        // declares grand hand.
        for (String m : new String[] { "18", "p", "p", "GH" })
            play(t, toMove(t), m);
        // Both defenders resigning ends game 1 at once with bob's points in the first score sheet
        // row.
        play(t, "alice", "RE");
        play(t, "!carol", "RE");
        int bobPts = t.getScoreSheet().get(0)[t.playerAtTableIndex("bob")];
        assertTrue(bobPts > 0);
        // Games 2 and 3 are passed in by all three, adding no points, after which the round is
        // over and the places are yelled.
        for (int g = 2; g <= 3; g++) {
            ready(t);
            for (int k = 0; k < 3; k++)
                play(t, toMove(t), "p");
        }
        assertTrue(lines.contains("alice: room tour yell Tournament 1 place bob with " + bobPts));
        assertTrue(lines.contains("alice: room tour yell Tournament 2 place alice with 0"));
        // Two players tie at 0 here; alice is yelled second and carol third.
        assertTrue(lines.contains("alice: room tour yell Tournament 3 place carol with 0"));
    }

    /** A real bot client for id, in the room through its own login and enter_room. */
    void connect(String id)
    {
        // setUp already entered every id; leaving first lets the bot enter again through its own
        // enter_room command.
        room.leave(id);
        AIClient c = new AIClient() {
            public Player newPlayer() { return new SamplePlayer(); }
            // Intercepts what the bot would send to a server: login is answered through the queue
            // with a welcome and the room summary, enter_room for tour enters the room, and "room
            // ..." lines go to execInService with the rest of the reader.
            protected void send(String line) {
                SReader sr = new SReader(line);
                String cmd = sr.nextWord(), arg = sr.nextWord();
                if (cmd.equals("login")) {
                    queue.add(new String[] { id, "welcome " + id + " pw 127.0.0.1 1.0" });
                    queue.add(new String[] { id, "room_summary 1 " + room.summary() });
                } else if (cmd.equals("enter_room") && arg.equals("tour")) room.enter(id, false);
                else if (cmd.equals("room")) room.execInService(id, sr);
            }
        };
        bots.put(id, c);
        c.login(id, "pw");
    }

    /** Hands the bots their lines, the room ticking whenever none is queued, until done. */
    void run(BooleanSupplier done)
    {
        // tick counts only idle passes, when no line is queued, so a run that never reaches done
        // fails after 1000 idle clock checks instead of looping forever.
        for (int tick = 0; !done.getAsBoolean(); ) {
            String[] l = queue.poll();
            if (l == null) {
                assertTrue(++tick < 1000);
                room.checkTime();
            } else if (bots.containsKey(l[0])) bots.get(l[0]).handleLine(l[1]);
        }
    }

    @Test
    public void testBotsPlayAndLeaverBetweenGamesIsReplaced()
    {
        for (String c : new String[] { "alice", "bob", "xskat:1" })
            connect(c);
        // Drains the login and enter_room traffic of the three bots before the tournament is set
        // up.
        run(queue::isEmpty);
        create();
        register("alice", "bob", "carol");
        online.remove("carol");   // carol is away at the start: a bot plays for her
        room.leave("carol");
        passStart(30);
        Table t = room.id2Table.values().iterator().next();
        // Runs until the bots have finished game 1, the first row of the score sheet.
        run(() -> t.getScoreSheet().size() == 1);

        online.remove("bob");   // bob goes away after the first game, as the server drops him
        bots.remove("bob");
        // Tables are told of the disconnect before the room leave, the same order as a dropped
        // connection.
        room.disconnectFromTables("bob");
        room.leave("bob");
        assertFalse(t.isFinished());   // it waits for bob: Room must not remove it
        // his minute away (wall clock) is over
        room.tournament.getCurrentRound().tables.get(0).getPlayerByName("bob").disconnectTime = 0;
        // The third place being yelled means all games of the round were played out with the
        // replacement.
        run(() -> sent("dave", "room tour yell Tournament 3 place"));
        assertTrue(sent("xskat:1", "room tour joined_table " + t.getId() + " !bob"));
    }

    @Test
    public void testDisconnectInLastGame()
    {
        create();
        register("alice", "bob", "carol");
        passStart(30);
        Table t = room.id2Table.values().iterator().next();
        for (int g = 1; g <= 3; g++) {
            ready(t);
            String first = toMove(t);
            play(t, first, "p");
            // The player who has just passed is disconnected mid-game; the two remaining passes
            // must still finish the game and the tournament.
            if (g == 3) room.disconnectFromTables(first);   // his seat is kept
            play(t, toMove(t), "p");
            play(t, toMove(t), "p");
        }
        assertTrue(sent("dave", "room tour yell Tournament 3 place"));
    }

    @Test
    public void testCancelWhilePlaying()
    {
        create();
        register("alice", "bob", "carol");
        passStart(30);
        Table t = room.id2Table.values().iterator().next();
        // Cancelling while the table is in play still lets the current game be played and scored,
        // one row on the sheet.
        assertNull(exec("alice", "t_cancel"));
        ready(t);
        for (int k = 0; k < 3; k++)
            play(t, toMove(t), "p");
        assertEquals(1, t.getScoreSheet().size());
    }

    @Test
    public void testCancelOnlyByCreator()
    {
        create();
        // Only the creator may cancel; others get an error mentioning permission.
        assertTrue(exec("bob", "t_cancel").contains("permission"));
        assertNull(exec("alice", "t_cancel"));
        // The cancel is announced as the room's name followed by " - " and the creator.
        assertTrue(lines.contains("bob: tour - alice"));
        assertEquals("there is no active tournament", exec("alice", "t_cancel"));
    }

    @Test
    public void testRegistrationErrorsAndMovedStart()
    {
        // "tomorrow" does not match DATE_FORMAT, so the command is refused with its usage text.
        assertTrue(exec("alice", "t_create alice tomorrow 1 1 3").contains("usage: t_create"));
        create();
        register("alice");
        assertTrue(exec("alice", "register").contains("you are already registered"));
        // Unregister without a registration is refused rather than ignored.
        assertTrue(exec("bob", "unregister").contains("you are not registered"));
        register("bob");

        // Two players cannot fill a three-seat table, so no table is opened and a new info line
        // announces the moved start.
        passStart(30);   // two players only: the start is moved
        assertEquals(0, room.tableNum());
        assertTrue(sent("dave", "room tour info"));
        register("carol");
        passStart(0);   // nothing changed
        // A third registration alone changes nothing until the clock reaches the moved start.
        assertTrue(lines.isEmpty());

        // 31 more minutes reach the moved start; now with three players a table opens, and
        // registration changes are refused from then on.
        passStart(31);
        assertEquals(1, room.tableNum());
        assertTrue(exec("dave", "register").contains("the tournament has already started"));
        assertTrue(exec("alice", "unregister").contains("the tournament has already started"));
    }
}
