package net.milerel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;

import net.milerel.common.BetterRNG;
import net.milerel.common.BotSkatRoom;
import net.milerel.common.Card;
import net.milerel.common.ClientData;
import net.milerel.common.Misc;
import net.milerel.common.Room;
import net.milerel.common.RoomCallbacks;
import net.milerel.common.SReader;
import net.milerel.common.SimpleGame;
import net.milerel.common.Table;

public class AIClientTest {

    /** Stands in for the server: one BotSkat room; its lines are queued and fed to AIClients. */
    static class Server implements RoomCallbacks {
        final BotSkatRoom room = new BotSkatRoom(this, "BotSkat", 100, new BetterRNG(1, 2));
        final Map<String, AIClient> clients = new LinkedHashMap<>();
        final ArrayDeque<String[]> lines = new ArrayDeque<>();
        final List<String> errors = new ArrayList<>();
        int series, cards;
        long ids;
        String invited;

        AIClient connect(String id, Supplier<Player> players) {
            AIClient c = new AIClient() {
                public Player newPlayer() { return players.get(); }
                protected void send(String line) { fromClient(id, line); }
            };
            clients.put(id, c);
            c.login(id, "pw");
            return c;
        }

        void fromClient(String id, String line) {
            SReader sr = new SReader(line);
            String cmd = sr.nextWord();
            String arg = sr.nextWord();
            if (Card.fromString(line.substring(line.lastIndexOf(' ') + 1)) != null)
                ++cards;
            if (cmd.equals("login"))
                send(id, "welcome " + arg + " pw 127.0.0.1 2.31");
            else if (cmd.equals("enter_room") && arg.equals(room.getId()))
                room.enter(id, true);
            else if (cmd.equals("room")) {
                String err = room.execInService(id, sr);
                if (err != null)
                    send(id, "error " + err);
            }
        }

        /** Delivers lines, ticking the room if none is queued: n > 0 games at each seat; 0: all. */
        void run(int n) throws InterruptedException {
            for (int tick = 0; tick < 600 && (n > 0 ? series < 3 * n : !lines.isEmpty()); ) {
                if (lines.isEmpty()) {
                    room.checkTime();
                    if (lines.isEmpty()) {
                        Thread.sleep(100);
                        ++tick;
                    }
                    continue;
                }
                String[] l = lines.poll();
                String[] w = l[1].split(" ");
                if (w[0].equals("error") || (w.length > 5 && w[5].equals("error")))
                    errors.add(l[0] + ": " + l[1]);
                if (w.length > 5 && w[5].equals("series"))
                    ++series;
                clients.get(l[0]).handleLine(l[1]);
            }
        }

        public void send(String to, String msg) { lines.add(new String[] { to, msg }); }
        public void fillInGameData(SimpleGame game) { }
        public ClientData getClientData(String id, boolean detailed) {
            ClientData c = new ClientData();
            c.init();
            c.setUserName(id);
            return c;
        }
        /** In turn, since assign_xx asks twice before it seats anyone. */
        public String clientToInvite(String group, Room r, int max) {
            List<String> ok = new ArrayList<>();
            for (String c : clients.keySet())
                if (Misc.groupName(c).equals(group) && r.playingOnTableCount(c) < max)
                    ok.add(c);
            return ok.isEmpty() ? null : (invited = ok.get((ok.indexOf(invited) + 1) % ok.size()));
        }
        public boolean communicationAllowed(String id) { return true; }
        public long saveGame(SimpleGame game) { return ++ids; }
        public void saveTable(String table, StringBuffer sb) { }
        public String archive(Table table, StringBuffer sb) { return ""; }
        public long nextGameId() { return ++ids; }
        public long nextSeriesId() { return ++ids; }
        public boolean isShuttingDown() { return false; }
        public Object getMutex() { return this; }
    }

    static Table table(AIClient c) {
        return c.serviceClient.id2EnteredRoom.get("BotSkat").id2JoinedTable.values()
            .iterator().next();
    }

    @Test
    public void botSeatedByAssignXxPlaysGameToItsEnd() throws InterruptedException {
        Server s = new Server();
        AIClient human = s.connect("hugo", SamplePlayer::new);
        AIClient bot = s.connect("xskat:1", SamplePlayer::new);
        s.connect("xskat:2", SamplePlayer::new);
        s.run(0);
        human.send("room BotSkat assign_xx");
        s.run(1);
        assertEquals(List.of(), s.errors);
        assertEquals(1, table(bot).getScoreSheet().size());
        assertEquals(1, table(human).getScoreSheet().size());
        assertTrue(table(bot).getGame().getCurrentState().isFinished());
    }

    @Test
    public void samplePlayersSendOnlyLegalMovesOverSeveralDeals() throws InterruptedException {
        Server s = new Server();
        AIClient human = s.connect("hugo", SamplePlayer::new);
        s.connect("xskat:1", SamplePlayer::new);
        s.connect("kermit:1", () -> new JNIPlayer("xskat", "0", ""));
        s.run(0);
        human.send("room BotSkat assign_xm");
        s.run(4);
        assertEquals(List.of(), s.errors);
        assertEquals(4, table(human).getScoreSheet().size());
        assertTrue(s.cards > 0);
    }
}
