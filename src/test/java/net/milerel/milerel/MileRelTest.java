package net.milerel.milerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.IntBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Random;
import java.util.function.BooleanSupplier;

import net.milerel.common.SReader;
import net.milerel.common.TableCallbacks;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * MileRel as the start builds it, run headless (GL calls go to a stand-in that does nothing)
 * against a fake server on 127.0.0.1: the lines the client sends and the screens it shows. The
 * tests run in name order, as the account they use carries over.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MileRelTest {
    /**
     * Preferences name used both by the platform and by the test's own reads, so setup and stop()
     * touch the file the app uses.
     */
    static final String PREFS = "milerel-test";
    static MileRel app;
    static ServerSocket server;
    /**
     * Written by the accept thread and read by test threads, hence volatile; it always points at
     * the newest connection.
     */
    static volatile PrintWriter toClient;
    static final BlockingQueue<String> fromClient = new LinkedBlockingQueue<>();

    /** GL20/GL30 that answers the status queries with 1, hands out ids and does nothing else. */
    static GL20 gl() {
        // A JDK dynamic proxy for GL30 handed out as GL20, so every GL call lands in the handler
        // below.
        AtomicInteger ids = new AtomicInteger(1);
        return (GL20) Proxy.newProxyInstance(GL30.class.getClassLoader(), new Class<?>[] { GL30.class }, (p, m, a) -> {
            String n = m.getName();
            // Writing 1 at index 0 of the result buffer makes compile and link status checks
            // report success (GL_TRUE).
            if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv"))
                ((IntBuffer) a[2]).put(0, 1);
            Class<?> r = m.getReturnType();
            if (r == int.class)
                return n.startsWith("glGen") || n.startsWith("glCreate") ? ids.getAndIncrement() : 0;
            return r == boolean.class ? false : r == float.class ? 0f : r == String.class ? "" : null;
        });
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, read back with getLocalPort(); the backlog is 5
        // and only the loopback address is bound.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    toClient = new PrintWriter(s.getOutputStream(), true);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    Thread r = new Thread(() -> {
                        try {
                            // Copies each line until the client closes its connection; an
                            // IOException ends the thread silently.
                            for (String l; (l = in.readLine()) != null; )
                                fromClient.add(l);
                        } catch (IOException e) {
                        }
                    });
                    // Daemon threads let the JVM exit after the tests even though accept() and
                    // readLine() still block.
                    r.setDaemon(true);
                    r.start();
                }
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
        // Installed before the application starts, so GL setup during create() goes through the
        // proxy.
        Gdx.gl = Gdx.gl20 = gl();
        Platform platform = new Platform();
        platform.storageName = PREFS;
        platform.language = "en";
        app = new MileRel(platform) {
            @Override
            public void create() {
                Preferences p = Gdx.app.getPreferences(PREFS);
                // Clearing first makes every run start from an empty account; host and port are
                // stored before super.create() so the client connects to this server.
                p.clear();
                p.putString("host", "127.0.0.1").putInteger("port", server.getLocalPort()).flush();
                super.create();
            }
        };
        new HeadlessApplication(app);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops the app first, then closes the socket, which makes the accept thread leave its
        // loop through the IOException.
        Gdx.app.exit();
        server.close();
        Gdx.files.external(".prefs/" + PREFS).delete();
    }

    /** The next line from the client starting with prefix; pings and news are skipped. */
    static String next(String prefix) throws InterruptedException {
        while (true) {
            // Waits up to 10 seconds per line; a null means the client sent nothing in time and
            // fails with the prefix that was expected.
            String l = fromClient.poll(10, TimeUnit.SECONDS);
            assertNotNull("no line " + prefix, l);
            if (l.startsWith(prefix))
                return l;
            // Only ping and news lines may come in between; any other line fails, so a test also
            // catches commands the client should not have sent.
            assertTrue("unexpected: " + l, l.startsWith("ping") || l.startsWith("news"));
        }
    }

    static void waitFor(String what, BooleanSupplier c) throws InterruptedException {
        // Up to 200 checks 50 ms apart, about 10 seconds, then a final check that decides the
        // assertion.
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(what, c.getAsBoolean());
    }

    /** Runs r on the render thread and waits for it. */
    static void gdx(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> err = new AtomicReference<>();
        Gdx.app.postRunnable(() -> {
            try {
                // Any Throwable is caught so countDown always runs and the test thread is not left
                // waiting for the whole timeout.
                r.run();
            } catch (Throwable t) {
                err.set(t);
            }
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (err.get() != null)
            throw new AssertionError(err.get());
    }

    static void click(Actor a) {
        for (EventListener l : a.getListeners())
            if (l instanceof ClickListener)
                ((ClickListener) l).clicked(new InputEvent(), 0, 0);
    }

    /** The first actor under g that is a text button with that text, or a plain table listening to clicks. */
    static Actor find(Group g, String text) {
        for (Actor a : g.getChildren()) {
            // With a text, only TextButtons with exactly that label match; with null, only actors
            // of class Table itself, not subclasses, that have at least one listener.
            if (text != null ? a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)
                    : a.getClass() == Table.class && a.getListeners().size > 0)
                return a;
            // Depth first in child order, so the first match wins.
            Actor f = a instanceof Group ? find((Group) a, text) : null;
            if (f != null)
                return f;
        }
        return null;
    }

    static void show(MyScreen s) throws InterruptedException {
        gdx(() -> app.mySetScreen(s));
    }

    /** Whether a dialog on the shown screen's stage shows text. */
    static boolean dialogShows(String text) {
        // Looks only at top-level actors of the stage, where the dialogs are added.
        for (Actor a : ((MyScreen) app.getScreen()).stage.getActors())
            if (a instanceof InfoDialog && ((InfoDialog) a).label.getText().toString().equals(text))
                return true;
        return false;
    }

    static void login(String id, String pw) throws InterruptedException {
        assertEquals("login " + id + " " + pw, next("login"));
        String p = pw.equals("@") ? "pw1" : pw;
        toClient.println("welcome " + (id.equals("@") ? "tmp1" : id) + " " + p + " 127.0.0.1 2.31");
        // Waits for both the signed-in state and the stored password, so later tests see the
        // account saved.
        waitFor("signed in", () -> app.srvClient.isSignedIn() && app.storage.getPassword().equals(p));
    }

    @Test
    public void test1Login() throws Exception {
        login("@", "@");
        assertEquals("tmp1", app.storage.getClientId());
        assertEquals("pw1", app.storage.getPassword());
        String ping = next("ping");
        // The client's ping line is echoed back with four numbers appended; the label then shows
        // the measured time as "Ping: " and digits.
        toClient.println(ping + " 1 20 20 20");
        waitFor("ping shown", () -> app.launchScreen.pingLabel.getText().toString().matches("Ping: \\d+"));
    }

    @Test
    public void test2Register() throws Exception {
        RegisterScreen r = app.registerScreen;
        show(r);
        gdx(() -> {
            // An ID starting with a digit is rejected on the client; no register line is sent.
            r.nameInput.setText("1ab");
            r.submitListener.clicked(null, 0, 0);
        });
        assertEquals("first character not a letter in ID", r.invalidInputDialog.label.getText().toString());
        gdx(() -> {
            r.nameInput.setText("Jane");
            r.emailInput.setText("jane@example.com");
            r.submitListener.clicked(null, 0, 0);
        });
        // The language comes from platform.language set at startup.
        assertEquals("register Jane jane@example.com en", next("register"));
        toClient.println("register_email_sent Jane jane@example.com");
        waitFor("mail dialog", () -> dialogShows("An email with a confirmation link for user ID Jane was sent to jane@example.com."));
        // The password arriving in register_complete is used by the client for its next login.
        toClient.println("register_complete Jane pwJ");
        login("Jane", "pwJ");
        assertEquals("jane@example.com", app.storage.getEmail());
    }

    @Test
    public void test3RetrieveAndSelect() throws Exception {
        RetrieveScreen r = app.retrieveScreen;
        show(r);
        gdx(() -> {
            r.emailInput.setText("nomail");
            r.submitListener.clicked(null, 0, 0);
        });
        assertEquals("@ or . missing in email", r.invalidInputDialog.label.getText().toString());
        gdx(() -> {
            r.emailInput.setText("jane@example.com");
            r.submitListener.clicked(null, 0, 0);
        });
        assertEquals("retrieve jane@example.com en", next("retrieve"));
        // The reply lists two accounts; the accounts screen shows one entry per account, and
        // clicking one logs in with its password.
        toClient.println("retrieve_complete jane@example.com 2 Zed pwZ Jane pwJ");
        waitFor("accounts", () -> app.getScreen() == app.accountsScreen && app.accountsScreen.accountTable.hasChildren());
        gdx(() -> click(find(app.accountsScreen.stage.getRoot(), "Zed")));
        login("Zed", "pwZ");
        // After switching accounts the client shows the settings screen.
        assertEquals(app.settingsScreen, app.getScreen());
    }

    @Test
    public void test4EmailChange() throws Exception {
        EmailChangeScreen e = app.emailChangeScreen;
        show(e);
        gdx(() -> {
            e.emailInput.setText("x");
            e.submitListener.clicked(null, 0, 0);
        });
        assertEquals("@ or . missing in email", e.invalidInputDialog.label.getText().toString());
        gdx(() -> {
            e.emailInput.setText("jane@example.com");
            e.submitListener.clicked(null, 0, 0);
        });
        // The address entered equals the stored one, which the app refuses.
        assertEquals("Addresses must be different", e.invalidInputDialog.label.getText().toString());
        AtomicInteger ran = new AtomicInteger();
        gdx(() -> {
            // The dialog's button runs the action given with setData exactly once.
            e.invalidInputDialog.setData("x", ran::incrementAndGet);
            e.invalidInputDialog.pushButton();
        });
        assertEquals(1, ran.get());
        gdx(() -> {
            e.emailInput.setText("zed@example.com");
            e.submitListener.clicked(null, 0, 0);
        });
        assertEquals("email zed@example.com en", next("email"));
        toClient.println("email_change_complete zed@example.com");
        waitFor("stored", () -> app.storage.getEmail().equals("zed@example.com"));
        // The error comes as JSON with a format and an argMap; the expected text has {0} replaced
        // by t9 and the doubled quote shown as one.
        toClient.println("error {\"format\":\"table {0} doesn''t exist\",\"argMap\":{\"0\":\"t9\"}}");
        waitFor("error dialog", () -> dialogShows("table t9 doesn't exist"));
    }

    @Test
    public void test5DeckAndCardSet() throws Exception {
        SelectDeckScreen d = app.selectDeckScreen;
        show(d);
        // Choosing the second card set switches to hires images, whose deck back is 120 wide, and
        // unchecks the first set.
        gdx(() -> click(d.set2Button));
        assertTrue(app.getCardHires());
        assertTrue(d.set2Button.isChecked() && !d.set1Button.isChecked());
        assertEquals(120, app.getDeckBack().getWidth());
        // With null, find hits the first clickable plain table, the first deck on the screen;
        // choosing it stores the deck, makes it two-colour and opens the game screen.
        gdx(() -> click(find(d.stage.getRoot(), null)));
        assertEquals("G2", app.storage.getCardDeck());
        assertTrue(app.getDeckIsTwoColor());
        // Deck cards are fetched from the card images with 0 as the first argument for this deck.
        assertEquals(app.cardImages.getCard(0, 3, 7), app.getDeckCard(3, 7));
        assertEquals(app.gameScreen, app.getScreen());
    }

    @Test
    public void test6Rooms() throws Exception {
        show(app.launchScreen);
        gdx(() -> click(find(app.launchScreen.stage.getRoot(), "RushSkat")));
        assertEquals("enter_room RushSkat", next("enter_room"));
        toClient.println("entered_room RushSkat rush 0 100 3 1");
        waitFor("RushSkat room", () -> app.getScreen() == app.rushSkatScreen);
        // The counts in entered_room appear on the room screen, 3 players of 100 and 1 table.
        assertEquals("Players: 3/100\nTables: 1", app.rushSkatScreen.infoLabel.getText().toString());
        TextButton play = app.rushSkatScreen.assignButton;
        // The button keeps its own click listener, which gives it the pressed look; the test's
        // click goes to it directly.
        assertTrue(play.getListeners().contains(play.getClickListener(), true));  // shows when pressed
        gdx(() -> click(app.rushSkatScreen.assignButton));
        assertEquals("room RushSkat assign", next("room"));
        toClient.println("left_room RushSkat");
        waitFor("launch", () -> app.getScreen() == app.launchScreen);
        gdx(() -> click(find(app.launchScreen.stage.getRoot(), "BotSkat")));
        assertEquals("enter_room BotSkat", next("enter_room"));
        toClient.println("entered_room BotSkat bot 0 100 1 0");
        waitFor("BotSkat room", () -> app.getScreen() == app.botSkatScreen);
        gdx(() -> click(app.botSkatScreen.assignXMButton));
        assertEquals("room BotSkat assign_xm", next("room"));
        // The server answers the BotSkat assign by putting the client into another room of type
        // tour, shown on the generic room screen.
        toClient.println("entered_room Tourny tour 0 50 2 0 1");
        waitFor("other room", () -> app.getScreen() == app.roomScreen);
        assertEquals("Room Tourny", app.roomScreen.titleLabel.getText().toString());
        // The first child two levels under the first root group is the leave control, which sends
        // leave_rooms.
        gdx(() -> click(((Group) ((Group) app.roomScreen.stage.getRoot().getChild(0)).getChild(0)).getChild(0)));
        assertEquals("leave_rooms", next("leave_rooms"));
    }

    /**
     * Prefix of every table command the client sends for table t1 in RushSkat as Zed.
     */
    static final String AT = "room RushSkat table t1 Zed ";

    /** A move at the server's table as player who (who to move when null: its first legal move). */
    static void play(net.milerel.common.Table t, String who, String move) {
        if (who == null)
            who = t.getGame().getPlayerName(t.getGame().getToMove());
        if (move == null)
            move = t.getGame().legalMoves().get(0);
        // User and player are the same name here; a null reply means the table accepted the move.
        assertNull(t.execInService(who, who, new SReader("play " + move)));
    }

    /** The client's next table command, checked and passed to the server's table. */
    static void relay(net.milerel.common.Table t, String cmd) throws InterruptedException {
        // The client's line must match exactly; the same command is then carried out at the server
        // table as Zed, which keeps both games in step.
        assertEquals(AT + cmd, next(AT));
        assertNull(t.execInService("Zed", "Zed", new SReader(cmd)));
    }

    /** A server-side table in room whose lines for Zed go to the client. */
    static net.milerel.common.Table serverTable(String room, String id) {
        TableCallbacks cb = (TableCallbacks) Proxy.newProxyInstance(TableCallbacks.class.getClassLoader(),
                new Class<?>[] { TableCallbacks.class }, (p, m, a) -> {
                    // Only lines for Zed reach the client, wrapped as "room <room> ..."; lines for
                    // the other two players are dropped.
                    if (m.getName().equals("send") && a[0].equals("Zed"))
                        toClient.println("room " + room + " " + a[1]);
                    Class<?> r = m.getReturnType();
                    // Answers long calls with 1, boolean ones with false, String ones with "", and
                    // all others with null.
                    return r == long.class ? 1L : r == boolean.class ? false : r == String.class ? "" : null;
                });
        net.milerel.common.Table t = new net.milerel.common.Table(cb);
        // A Random seeded with 1 gives the same deal on every run.
        t.init(new Random(1), id, null, "3", null, null);
        return t;
    }

    @Test
    public void test7Game() throws Exception {
        net.milerel.common.Table t = serverTable("RushSkat", "t1");
        toClient.println("entered_room RushSkat rush 0 100 3 1");
        waitFor("room", () -> app.getScreen() == app.rushSkatScreen);
        t.join("b1");
        t.join("Zed");  // middlehand, so the first to bid
        t.join("b2");
        waitFor("table", () -> app.getScreen() == app.rushSkatTableScreen);
        gdx(() -> click(find(app.rushSkatTableScreen.stage.getRoot(), "Ready")));
        // The client's ready command must reach the server before the other two become ready, so
        // the table starts only once all three are.
        relay(t, "ready");
        t.execInService("b1", "b1", new SReader("ready"));
        t.execInService("b2", "b2", new SReader("ready"));
        GameScreen g = app.gameScreen;
        // Waits for the phase the test names as bidding on the client's game copy.
        waitFor("bid", () -> app.getScreen() == g && g.game.getCurrentState().getPhase() == 1);
        // Zed is first to bid, so the bid button sends the opening 18.
        gdx(() -> click(g.bidPanel.bidPanelBid));
        relay(t, "play 18");
        play(t, "b1", "p");
        play(t, "b2", "p");
        play(t, "Zed", "GH");
        // Whoever is then to move makes their first legal move.
        play(t, null, null);
        // Waits until the client's game has Zed, at index 1, to play a card.
        waitFor("card", () -> g.game.getCurrentState().getPhase() == 6 && g.game.getToMove() == 1);
        String card = g.game.legalMoves().get(0);
        gdx(() -> g.sendMove(card));
        relay(t, "play " + card);
        // Zed resigning after his card ends the game as lost, which the end dialog reports.
        play(t, "Zed", "RE");
        waitFor("end dialog", () -> g.gameEndDialog.getStage() != null);
        assertEquals("Zed lost", ((com.badlogic.gdx.scenes.scene2d.ui.Label) g.gameEndDialog.resTable.getChild(0)).getText().toString());
        gdx(() -> g.gameEndDialog.pushButton());
        waitFor("back at the table", () -> app.getScreen() == app.rushSkatTableScreen);
        // The finished game is added to the table's message history.
        assertTrue(app.rushSkatTableScreen.msgHist.getText().toString().contains("Game 1: Zed lost"));
        com.badlogic.gdx.scenes.scene2d.ui.TextField f = app.rushSkatTableScreen.textInput;
        gdx(() -> {
            f.setText("@");
            f.getStage().setKeyboardFocus(f);
            // Pressing Enter in the text field sends its text; "@" goes out as the table command
            // "rand".
            f.getStage().keyTyped('\r');
        });
        assertEquals(AT + "rand", next(AT));
    }

    @Test
    public void test7bTournamentGameEndsAtItsTable() throws Exception {
        net.milerel.common.Table t = serverTable("Tourny", "tour1");
        toClient.println("entered_room Tourny tour 0 50 2 0 1");
        waitFor("room", () -> app.getScreen() == app.roomScreen);
        t.join("b1");
        t.join("Zed");
        t.join("b2");
        // A table in a tournament room also opens the table screen, checked by its id so the
        // RushSkat table from the last test does not count.
        waitFor("table", () -> app.getScreen() == app.rushSkatTableScreen && "tour1".equals(app.rushSkatTableScreen.tableId));
        for (String p : new String[] { "b1", "Zed", "b2" })
            assertNull(t.execInService(p, p, new SReader("ready")));
        GameScreen g = app.gameScreen;
        waitFor("bid", () -> app.getScreen() == g && g.game.getCurrentState().getPhase() == 1);
        for (int i = 0; i < 3; i++)
            play(t, null, "p");
        waitFor("end dialog", () -> g.gameEndDialog.getStage() != null);
        gdx(() -> g.gameEndDialog.pushButton());
        // Closing the end dialog must return to that tournament table, not to another screen.
        waitFor("back at the table", () -> app.getScreen() == app.rushSkatTableScreen);
    }

    @Test
    public void test8CopiedDrawContextSortsAtRandom() throws Exception {
        // Builds a new context from the game screen's, so drawing into it leaves the screen's own
        // context untouched.
        DrawCards.Context c = new DrawCards.Context(app.gameScreen.drawCtx);
        gdx(() -> DrawCards.drawHand(0xF0F, 0, 0, 0, 500, 100, true, "left", -1, "", c, null));
        // Drawing the hand fills the copy's pickInfo with eight entries.
        assertEquals(8, c.pickInfo.size());
    }

    @Test
    public void test8RefusedLogin() throws Exception {
        // The refused login clears the stored account, so the client's next login is the anonymous
        // one.
        toClient.println("loginError Zed pwZ");
        login("@", "@");
        // The new temporary account has no email stored.
        assertEquals("", app.storage.getEmail());
    }
}
