/*
 * Runs AIClient instances against a FakeServer, all in the test thread. Each client's send goes to
 * the server's fromClient. The server's toClient hands every line back to the client with that id,
 * and it records error lines and counts lines whose sixth word is series. The run method delivers
 * queued lines one at a time and ticks the room's clock whenever the queue is empty. Each test
 * connects three seats, delivers their logins, asks the room for an assignment, runs the games,
 * and then checks errors and score sheets.
 */
package net.milerel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;

import net.milerel.common.Card;
import net.milerel.common.FakeServer;

public class AIClientTest {
    final Map<String, AIClient> ais = new HashMap<>();
    final List<String> errors = new ArrayList<>();
    /**
     * The series field gets one increment per seat per finished game, so a full game adds three.
     * The cards field counts sent lines whose last word parses as a Card.
     */
    int series, cards;

    /** One BotSkat room; its lines go to the AIClients, errors and finished games noted. */
    final FakeServer s = new FakeServer(false) {
        public void toClient(String id, String line) {
            String[] w = line.split(" ");
            // An error can show up as the first word or as the sixth word. The length check keeps
            // w[5] in range for short lines.
            if (w[0].equals("error") || (w.length > 5 && w[5].equals("error")))
                errors.add(id + ": " + line);
            if (w.length > 5 && w[5].equals("series"))
                ++series;
            ais.get(id).handleLine(line);
        }
    };

    AIClient connect(String id, Supplier<Player> players) {
        AIClient c = new AIClient() {
            public Player newPlayer() { return players.get(); }
            protected void send(String line) {
                // If the line has no space, lastIndexOf returns -1 and the whole line is parsed as
                // the card.
                if (Card.fromString(line.substring(line.lastIndexOf(' ') + 1)) != null)
                    ++cards;
                s.fromClient(id, line);
            }
        };
        ais.put(id, c);
        c.login(id, "pw");
        s.clients.put(id, c.serviceClient);
        return c;
    }

    /** Delivers lines, ticking the room if none is queued, until n games at each seat. */
    void run(int n) throws InterruptedException {
        // The tick counter only advances on idle waits, not on delivered lines. It caps idle
        // waiting at 600 sleeps of 100 ms, so a stalled room ends the loop instead of hanging.
        for (int tick = 0; tick < 600 && series < 3 * n; ) {
            if (s.lines.isEmpty()) {
                // The check can queue timed lines, so the queue is tested again before sleeping.
                s.room.checkTime();
                if (s.lines.isEmpty()) {
                    Thread.sleep(100);
                    ++tick;
                }
                continue;
            }
            s.deliverOne();
        }
    }

    @Test
    public void botSeatedByAssignXxPlaysGameToItsEnd() throws InterruptedException {
        AIClient human = connect("hugo", SamplePlayer::new);
        connect("xskat:1", SamplePlayer::new);
        connect("xskat:2", SamplePlayer::new);
        // The logins are delivered before the room request is sent.
        s.deliver();
        human.send("room BotSkat assign_xx");
        run(1);
        assertEquals(List.of(), errors);
        assertEquals(1, s.table("xskat:1").getScoreSheet().size());
        assertEquals(1, s.table("hugo").getScoreSheet().size());
        assertTrue(s.table("xskat:1").getGame().getCurrentState().isFinished());
    }

    @Test
    public void samplePlayersSendOnlyLegalMovesOverSeveralDeals() throws InterruptedException {
        AIClient human = connect("hugo", SamplePlayer::new);
        connect("xskat:1", SamplePlayer::new);
        connect("kermit:1", () -> new JNIPlayer("xskat", "0", ""));
        s.deliver();
        human.send("room BotSkat assign_xm");
        run(4);
        assertEquals(List.of(), errors);
        assertEquals(4, s.table("hugo").getScoreSheet().size());
        // Shows that card moves really went out, so the legality check above was exercised.
        assertTrue(cards > 0);
    }
}
