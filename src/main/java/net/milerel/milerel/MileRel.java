/*
 * Runs the card client as a libGDX game: create() builds the storage, fonts and skin, card images
 * and every screen, starts a one-second timer, and then starts a background connection thread.
 * That thread waits on launchLatch, connects, logs in with the stored id and password, and passes
 * each line it reads to received, which parses it with ServiceClient and hands the message to
 * msgHandler under the mutex. Handlers update screen state on that thread, but they change screens
 * only through showScreen, which posts the change to the render thread. Two locks are shared:
 * outLock guards the socket and writer that send uses, and mutex guards the ServiceClient, the
 * ping counters, the dialogs and screen updates. The generation counter lets suspend, resume and
 * relogin end or restart the connection loop without joining threads.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import net.milerel.client.ServiceClient;
import net.milerel.common.Misc;
import net.milerel.common.MiscSrv;
import net.milerel.common.Phrase;

/**
 * The libGDX game every screen takes: skin, fonts, storage, card images, the screens, and the
 * connection to the server. A reader thread logs in with Storage's id and password, hands each
 * line to ServiceClient.received and routes the message, under the mutex, to the screen that
 * handles it. Layout works on a virtual screen of VW x VH (ftox/ftoy are fractions of it). The
 * constructor touches no Gdx state, since the Android start may build it without create().
 */
public class MileRel extends Game {
    /**
     * Unit for button padding: newPaddedTextButton pads 2*PAD top and bottom and 6*PAD left and
     * right, and newPaddedImageButton pads 2*PAD on every side.
     */
    public static float PAD = 1;
    public static int versionCode = 31;
    public final boolean DEBUG = false;
    public final boolean DEBUG_LAYOUT = false;
    public final boolean TESTING = false;
    public Skin skin;
    public BitmapFont defFont, defFontGreen, defFontRed;
    public Drawable trdGray, trdGreen, trdRed;
    public Storage storage;
    public Platform platform;
    public String language;
    public OrthographicCamera camera;
    public Viewport viewport;
    public CardImages cardImages;
    public ServiceClient srvClient;
    /**
     * connectionLoop waits on this latch before its first connect. With a count of 1, a single
     * countDown releases the thread, and threads started later by resume pass straight through
     * because the count stays at zero.
     */
    public CountDownLatch launchLatch = new CountDownLatch(1);
    public LaunchScreen launchScreen;
    public AboutScreen aboutScreen;
    public SettingsScreen settingsScreen;
    public RegisterScreen registerScreen;
    public RetrieveScreen retrieveScreen;
    public AccountsScreen accountsScreen;
    public EmailChangeScreen emailChangeScreen;
    public SelectDeckScreen selectDeckScreen;
    public GameScreen gameScreen;
    public GameHelpScreen gameHelpScreen;
    public RoomScreen roomScreen;
    public RushSkatScreen rushSkatScreen;
    public BotSkatScreen botSkatScreen;
    public RushSkatTableScreen rushSkatTableScreen;
    /**
     * Built from the same class as rushSkatTableScreen but with true; tableScreenOf picks this one
     * only for the room id "BotSkat".
     */
    public RushSkatTableScreen botSkatTableScreen;

    /** Virtual screen size. */
    static final float VW = 854, VH = 480;
    static final String STORAGE_NAME = "MileRel";
    static final String CARD_ROOT = "images/cards";
    /**
     * tickSecond sends a ping on every fifth timer tick, and only while srvClient reports that it
     * is signed in.
     */
    static final int PING_SEC = 5;
    /**
     * Pause before the next connection attempt after a connection ends or fails; it is skipped
     * once when relogin has set reconnectNow.
     */
    static final int RECONNECT_MS = 3000;

    /**
     * Held by received, tickSecond, disconnected and the runnable posted by info, so server
     * messages, timer ticks and dialog updates never run screen code at the same time.
     */
    private final Object mutex = new Object();
    /**
     * Guards socket and out only. send takes it while msgHandler already holds mutex, but outLock
     * is always released before mutex is taken, so the two locks are never requested in the
     * opposite order.
     */
    private final Object outLock = new Object();
    /**
     * Index 0 holds the low-resolution set and index 1 the hires set; cardSet fills each slot on
     * first use.
     */
    private final CardImages[] cardSets = new CardImages[2];
    /**
     * One InfoDialog per screen, replaced by a new one when the stored dialog is still on a stage.
     */
    private final Map<MyScreen, InfoDialog> dialogs = new HashMap<>();
    private MyScreen[] screens;
    private Texture background;
    private SpriteBatch bgBatch;
    private Timer timer;
    private Socket socket;
    private PrintWriter out;
    /** Each connection thread runs while its generation is current; suspend() moves it on. */
    private volatile int generation;
    /**
     * Starts true and is set false by connect; resume opens a new connection only when suspend has
     * run since the last connect.
     */
    private volatile boolean suspended = true;
    /**
     * Set by relogin before it closes the socket, so the loop reconnects at once; the loop clears
     * it after every attempt.
     */
    private volatile boolean reconnectNow;
    private String registerEmail;
    /**
     * pingId and pingSentMs belong to the latest ping sent, so a reply carrying an older id is
     * ignored and the round trip is measured against the matching send time. seconds counts timer
     * ticks.
     */
    private long pingId, pingSentMs, seconds;
    /**
     * Reset to 0 on every disconnect, so the launch screen counts the answers received on the
     * current connection only.
     */
    private int pingsAnswered;

    /**
     * Only stores fields, so no Gdx state is touched. This ServiceClient lasts until the first
     * disconnect, when disconnected replaces it with a fresh one.
     */
    public MileRel(Platform platform) {
        this.platform = platform;
        srvClient = new ServiceClient("MileRel", null);
    }

    public void create() {
        // Frames are drawn only on request, which is why received, tickSecond, disconnected and
        // info each call requestRendering after they change state.
        Gdx.graphics.setContinuousRendering(false);
        camera = new OrthographicCamera();
        viewport = new FitViewport(VW, VH, camera);
        // true centres the camera on the VW x VH virtual screen.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        // Storage must exist before chooseLanguage and cardSet run, since both read stored
        // preferences.
        storage = new Storage(platform.storageName != null ? platform.storageName : STORAGE_NAME);
        language = chooseLanguage();
        buildSkin();
        background = new Texture("images/brushed-metal.jpg");
        bgBatch = new SpriteBatch();
        // getCardHires reads the stored set index, so the card set picked last time is loaded at
        // start.
        cardImages = cardSet(getCardHires());

        // settingsScreen takes the account screens and selectDeckScreen takes gameScreen when built
        launchScreen = new LaunchScreen(this);
        aboutScreen = new AboutScreen(this);
        registerScreen = new RegisterScreen(this);
        retrieveScreen = new RetrieveScreen(this);
        accountsScreen = new AccountsScreen(this);
        emailChangeScreen = new EmailChangeScreen(this);
        settingsScreen = new SettingsScreen(this);
        gameScreen = new GameScreen(this);
        gameHelpScreen = new GameHelpScreen(this);
        selectDeckScreen = new SelectDeckScreen(this);
        roomScreen = new RoomScreen(this);
        rushSkatScreen = new RushSkatScreen(this);
        botSkatScreen = new BotSkatScreen(this);
        rushSkatTableScreen = new RushSkatTableScreen(this, false);
        botSkatTableScreen = new RushSkatTableScreen(this, true);
        // deckChanged walks this array, so a screen left out of it would not be told when the deck
        // or card set changes.
        screens = new MyScreen[] { launchScreen, aboutScreen, registerScreen, retrieveScreen,
            accountsScreen, emailChangeScreen, settingsScreen, gameScreen, gameHelpScreen,
            selectDeckScreen, roomScreen, rushSkatScreen, botSkatScreen, rushSkatTableScreen,
            botSkatTableScreen };
        // A screen is set before the timer and the connection start, because tickSecond and
        // disconnected call getScreen.
        mySetScreen(launchScreen);

        // The timer thread is a daemon, so it does not keep the process alive. Its first tick
        // comes after one second and then one follows every second; tickSecond runs on this
        // thread, not on the render thread.
        timer = new Timer("milerel-tick", true);
        timer.schedule(new TimerTask() {
            public void run() { tickSecond(); }
        }, 1000, 1000);
        connect();
    }

    /** platform.language, else the stored preference, else the system's, if supported; else en. */
    String chooseLanguage() {
        // Candidates are tried in order, and the first one that is non-null, non-empty and for
        // which MiscSrv.supportedLanguage returns null is used.
        for (String l : new String[] { platform.language, storage.getLangPref(), Locale.getDefault().getLanguage() })
            if (l != null && !l.isEmpty() && MiscSrv.supportedLanguage(l) == null)
                return l;
        return "en";
    }

    /**
     * A font from libGDX's default one with its glyphs drawn in colour c, plus the \u2264 and
     * \u2265 of GameScreen's bid ranges, which it lacks: < and > underlined.
     */
    private BitmapFont newFont(Color c) {
        // The bitmap font that ships inside the libGDX jar, loaded from the classpath as a .fnt
        // file and a .png file.
        String font = "com/badlogic/gdx/utils/lsans-15";
        BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(Gdx.files.classpath(font + ".fnt"), false);
        Pixmap p = new Pixmap(Gdx.files.classpath(font + ".png"));
        int h = p.getHeight();
        // The copy gets 16 spare rows below the original atlas, where the two new glyphs are drawn
        // side by side starting at x = 0.
        Pixmap q = new Pixmap(p.getWidth(), h + 16, Pixmap.Format.RGBA8888);
        // With blending off, drawPixmap and drawPixel write alpha exactly instead of blending onto
        // the transparent target, so the alpha-based recolouring below stays correct.
        q.setBlending(Pixmap.Blending.None);
        q.drawPixmap(p, 0, 0);
        q.setColor(Color.WHITE);
        int x = 0;
        for (char[] r : new char[][] { { '<', '\u2264' }, { '>', '\u2265' } }) {
            BitmapFont.Glyph g = data.getGlyph(r[0]), n = new BitmapFont.Glyph();
            q.drawPixmap(p, x, h, g.srcX, g.srcY, g.width, g.height);
            // The underline is drawn one pixel below the copied glyph, inset 2 pixels on the left
            // and 3 on the right; for a glyph 9 pixels wide it runs from x+2 to x+6.
            q.drawLine(x + 2, h + g.height + 1, x + g.width - 3, h + g.height + 1);
            n.id = r[1];
            n.srcX = x;
            n.srcY = h;
            n.width = g.width;
            // The region is made 3 pixels taller so that the underline row at g.height+1 falls
            // inside the new glyph.
            n.height = g.height + 3;
            n.xoffset = g.xoffset;
            n.yoffset = g.yoffset - 3;
            n.xadvance = g.xadvance;
            data.setGlyph(r[1], n);
            x += g.width;
        }
        // Every pixel keeps its own alpha byte (the low byte in RGBA8888) and takes the RGB of c.
        // For Color.BLACK, rgb is 0, so a pixel of any colour with alpha 0x80 becomes 0x00000080.
        int rgb = Color.rgba8888(c) & 0xffffff00;
        for (int y = 0; y < q.getHeight(); y++)
            for (x = 0; x < q.getWidth(); x++)
                q.drawPixel(x, y, rgb | (q.getPixel(x, y) & 0xff));
        Texture t = new Texture(q);
        // Linear filtering keeps the glyphs smooth when FitViewport scales the virtual screen.
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        p.dispose();
        q.dispose();
        return new BitmapFont(data, new TextureRegion(t), false);
    }

    private void buildSkin() {
        defFont = newFont(Color.BLACK);
        defFontGreen = newFont(new Color(0, 0.5f, 0, 1));
        defFontRed = newFont(new Color(0.8f, 0, 0, 1));
        BitmapFont grayFont = newFont(Color.GRAY);

        // The box is an 8x8 white square with a 1-pixel dark border. The nine-patch splits it 2
        // pixels from each edge, so the border stays thin however far buttons and windows stretch.
        Pixmap p = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        p.setColor(Color.WHITE);
        p.fill();
        p.setColor(0.3f, 0.3f, 0.3f, 1);
        p.drawRectangle(0, 0, 8, 8);
        NinePatchDrawable box = new NinePatchDrawable(new NinePatch(new Texture(p), 2, 2, 2, 2));
        p.dispose();
        // A 1x1 white texture, which tint turns into solid fills of any colour.
        p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        p.setColor(Color.WHITE);
        p.fill();
        TextureRegionDrawable white = new TextureRegionDrawable(new TextureRegion(new Texture(p)));
        p.dispose();
        trdGray = white.tint(new Color(0.5f, 0.5f, 0.5f, 0.5f));
        trdGreen = white.tint(new Color(0.1f, 0.8f, 0.1f, 0.6f));
        trdRed = white.tint(new Color(0.9f, 0.1f, 0.1f, 0.6f));

        // Glyphs carry their colour, so styles leave fontColor white (a no-op tint).
        skin = new Skin();
        skin.add("default", new Label.LabelStyle(defFont, null));
        // The arguments are up, down, checked and font; the default style has no checked look.
        TextButton.TextButtonStyle b = new TextButton.TextButtonStyle(
                box.tint(new Color(0.86f, 0.86f, 0.82f, 1)), box.tint(new Color(0.6f, 0.6f, 0.56f, 1)), null, defFont);
        skin.add("default", b);
        // The toggle style copies the default and adds only a green checked background.
        TextButton.TextButtonStyle t = new TextButton.TextButtonStyle(b);
        t.checked = box.tint(new Color(0.5f, 0.85f, 0.5f, 1));
        skin.add("toggle", t);
        // The arguments are font, font colour, cursor, selection and background; messageFont draws
        // hint text in gray.
        TextField.TextFieldStyle f = new TextField.TextFieldStyle(defFont, Color.WHITE,
                white.tint(Color.BLACK), white.tint(new Color(0.6f, 0.75f, 1, 1)), box.tint(new Color(0.97f, 0.97f, 0.95f, 1)));
        f.messageFont = grayFont;
        skin.add("default", f);
        skin.add("default", new Window.WindowStyle(defFont, Color.WHITE, box.tint(new Color(0.9f, 0.9f, 0.88f, 1))));
        ScrollPane.ScrollPaneStyle s = new ScrollPane.ScrollPaneStyle();
        s.vScrollKnob = s.hScrollKnob = box.tint(Color.GRAY);
        skin.add("default", s);
    }

    /**
     * Converts a fraction of the virtual width to units; for example ftox(0.6) = 0.6 * 854 =
     * 512.4.
     */
    public static float ftox(double f) { return (float) (f * VW); }
    public static float ftoy(double f) { return (float) (f * VH); }
    /** A fraction of the height as a fraction of the width. */
    public static float fytofx(double f) { return (float) (f * VH / VW); }

    /** Large screens get the hires card set by default. */
    public static boolean largeScreen() {
        // Uses the longer side of the real window in pixels, so the result is the same in portrait
        // and landscape.
        return Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) >= 1200;
    }

    public Object getMutex() { return mutex; }

    public String i18n(String s, Object... args) {
        // Goes through getLanguage, so a call made before create has chosen a language translates
        // to "en".
        return MiscSrv.i18n.tr(s, getLanguage(), args);
    }

    public String getLanguage() { return language != null ? language : "en"; }

    /** Sends one line to the server; dropped while there is no connection. */
    public void send(String s) {
        // The writer is made with auto-flush, so println sends the line at once. out is null
        // between connections, and then the line is only logged.
        synchronized (outLock) {
            if (out != null)
                out.println(s);
            else
                Misc.msg("not connected, dropped: " + s);
        }
    }

    public ServiceClient getServiceClient() { return srvClient; }

    public ClickListener setScreenListener(final MyScreen s) {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Runs on the render thread, where the listener fires, so it calls mySetScreen
                // directly instead of posting.
                mySetScreen(s);
            }
        };
    }

    /**
     * setScreen must run on the render thread. Callers on the reader or timer thread use
     * showScreen instead.
     */
    public void mySetScreen(MyScreen s) {
        setScreen(s);
        Gdx.graphics.requestRendering();
    }

    /** Shows s from any thread. */
    void showScreen(final MyScreen s) {
        Gdx.app.postRunnable(new Runnable() {
            public void run() { mySetScreen(s); }
        });
    }

    @Override
    public void resize(int width, int height) {
        // Keeps the virtual screen letterboxed and centred after the window size changes.
        viewport.update(width, height, true);
        super.resize(width, height);
    }

    public void drawBackground() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Applying the viewport sets the GL viewport to the letterbox area before the background
        // is drawn across the whole virtual screen.
        viewport.apply();
        bgBatch.setProjectionMatrix(camera.combined);
        bgBatch.begin();
        bgBatch.draw(background, 0, 0, VW, VH);
        bgBatch.end();
    }

    /** Closes the connection; resume() opens it again. */
    public void suspend() {
        suspended = true;
        // Raising generation makes the running loop stop at its next check. Closing the socket
        // makes its blocked readLine fail, so that check comes at once.
        generation++;
        closeSocket();
    }

    @Override
    public void resume() {
        super.resume();
        if (suspended)
            connect();
    }

    @Override
    public void dispose() {
        // Closes the connection and stops the timer before the screens are disposed.
        suspend();
        if (timer != null)
            timer.cancel();
        super.dispose();
    }

    /** Stores the account picked on AccountsScreen and logs in again if the id changed. */
    public void selectAccount(String email, String id, String password) {
        // The comparison uses the stored id before it is overwritten, so a relogin happens only
        // when a different account was picked.
        boolean changed = !id.equals(storage.getClientId());
        storage.setEmail(email);
        storage.setClientId(id);
        storage.setPassword(password);
        if (changed)
            relogin();
        mySetScreen(settingsScreen);
    }

    /**
     * width/height 0 keep the natural size; otherwise they are minimum sizes. A toggle button shows
     * its checked state in green.
     */
    public TextButton newPaddedTextButton(String text, ClickListener l, float width, float height, boolean toggle) {
        TextButton b = new TextButton(text, skin, toggle ? "toggle" : "default");
        b.pad(2 * PAD, 6 * PAD, 2 * PAD, 6 * PAD);
        // The label's minimum size leaves room for the padding, so the whole button reaches the
        // requested size: width 100 with PAD 1 gives a label at least 88 wide, plus 12 of padding.
        b.getLabelCell().minWidth(Math.max(0, width - 12 * PAD)).minHeight(Math.max(0, height - 4 * PAD));
        if (l != null)
            b.addListener(l);
        b.pack();
        return b;
    }

    /** The image is scaled into the given size; a 0 side follows the texture's aspect ratio. */
    public ImageButton newPaddedImageButton(Texture t, ClickListener l, float width, float height, boolean toggle) {
        ImageButton.ImageButtonStyle st = new ImageButton.ImageButtonStyle(
                skin.get(toggle ? "toggle" : "default", TextButton.TextButtonStyle.class));
        st.imageUp = new TextureRegionDrawable(new TextureRegion(t));
        ImageButton b = new ImageButton(st);
        float pad = 2 * PAD;
        // For a 64x32 texture: with width 100 and height 0, h = 50, w = 100 and the image cell is
        // 96x46; with both 0, h = 36, w = (36-4)*2+4 = 68 and the image is drawn at its natural
        // 64x32.
        float h = height > 0 ? height : width > 0 ? width * t.getHeight() / t.getWidth() : t.getHeight() + 2 * pad;
        float w = width > 0 ? width : (h - 2 * pad) * t.getWidth() / t.getHeight() + 2 * pad;
        b.pad(pad);
        b.getImageCell().size(w - 2 * pad, h - 2 * pad);
        if (l != null)
            b.addListener(l);
        b.pack();
        return b;
    }

    /**
     * Reads storage on every call, so a change of deck takes effect at the next draw without a
     * reload.
     */
    private int deckIndex() { return CardImages.getDeckIndex(storage.getCardDeck()); }
    public Texture getDeckSuit(int suit) { return cardImages.getSuit(deckIndex(), suit); }
    public Texture getDeckCard(int suit, int rank) { return cardImages.getCard(deckIndex(), suit, rank); }
    public Texture getDeckBack() { return cardImages.getBack(deckIndex()); }
    public double getDeckHWRatio() { return cardImages.getCardHWRatio(); }
    public boolean getDeckIsTwoColor() { return CardImages.isTwoColor(storage.getCardDeck()); }
    public boolean getCardHires() { return storage.getCardSet() == 1; }

    public void setCardDeck(String deck) {
        storage.setCardDeck(deck);
        deckChanged();
    }

    public void setCardSet(boolean hires) {
        storage.setCardSet(hires ? 1 : 0);
        // The active set is switched before deckChanged, so screens that reload their textures
        // then get the new set.
        cardImages = cardSet(hires);
        deckChanged();
    }

    /** Each set is loaded once and kept, since screens may still draw the other's textures. */
    private CardImages cardSet(boolean hires) {
        int i = hires ? 1 : 0;
        if (cardSets[i] == null)
            cardSets[i] = new CardImages(CARD_ROOT, hires);
        return cardSets[i];
    }

    private void deckChanged() {
        for (MyScreen s : screens)
            s.deckChanged();
    }

    /* The connection. */

    private void connect() {
        suspended = false;
        // Each connect starts a new generation; a thread from an older generation ends at its next
        // check of generation.
        final int gen = ++generation;
        Thread t = new Thread(new Runnable() {
            public void run() { connectionLoop(gen); }
        }, "milerel-connection");
        // A daemon thread, so a connection blocked in connect or readLine does not keep the
        // process alive.
        t.setDaemon(true);
        t.start();
    }

    private void connectionLoop(int gen) {
        try {
            // the first frame of the launch screen is drawn before any message is handled
            launchLatch.await();
        } catch (InterruptedException e) {
            return;
        }
        while (gen == generation) {
            // try-with-resources closes the socket on every exit, including the early return when
            // a suspend happened during connect.
            try (Socket s = new Socket()) {
                // Waits up to 10 seconds for the connection before failing with an IOException.
                s.connect(new InetSocketAddress(storage.getHost(), storage.getPort()), 10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                synchronized (outLock) {
                    // The check happens under outLock, so a suspend that raised generation while
                    // connect was in progress never sees this socket published; the socket is then
                    // closed on return.
                    if (gen != generation)
                        return;
                    socket = s;
                    out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
                }
                // The login is the first line on every connection, using whatever id and password
                // storage holds at that moment.
                send("login " + storage.getClientId() + " " + storage.getPassword());
                // readLine returns null when the server closes the connection and throws when
                // closeSocket closes it here; both paths reach disconnected.
                for (String line; (line = in.readLine()) != null; )
                    received(line);
            } catch (IOException e) {
                Misc.msg("connection: " + e);
            }
            // Runs after every attempt, including one that failed to connect, so send stops
            // writing and the screens return to the launch screen.
            disconnected();
            if (!reconnectNow) {
                try {
                    Thread.sleep(RECONNECT_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
            reconnectNow = false;
        }
    }

    private void closeSocket() {
        // The socket is closed under outLock, so it cannot be swapped for a new one while it is
        // being closed.
        synchronized (outLock) {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                Misc.msg("close: " + e);
            }
        }
    }

    /** Drops the connection; the reader thread logs in at once with Storage's id. */
    private void relogin() {
        // reconnectNow is set before the close, so the loop sees it when the read fails and logs
        // in again without waiting.
        reconnectNow = true;
        closeSocket();
    }

    private void disconnected() {
        synchronized (outLock) {
            socket = null;
            out = null;
        }
        synchronized (mutex) {
            // A fresh ServiceClient drops the rooms, tables and sign-in state of the old session
            // before the next login.
            srvClient = new ServiceClient("MileRel", null);
            pingsAnswered = 0;
            launchScreen.updatePing(0, 0);
            Screen s = getScreen();
            // Screens that need a live session fall back to the launch screen; the account and
            // settings screens stay where they are.
            if (s == roomScreen || s == rushSkatScreen || s == botSkatScreen || s == gameScreen
                    || s == rushSkatTableScreen || s == botSkatTableScreen)
                showScreen(launchScreen);
        }
        Gdx.graphics.requestRendering();
    }

    private void received(String line) {
        synchronized (mutex) {
            try {
                // A null result means the line produced no message for the handler.
                ServiceClient.ServiceMsg m = srvClient.received(line);
                if (m != null)
                    msgHandler.handleServiceMsg(m, line);
            } catch (RuntimeException e) {
                e.printStackTrace();
                Misc.err("failed on: " + line + " : " + e);
            }
        }
        Gdx.graphics.requestRendering();
    }

    private void tickSecond() {
        synchronized (mutex) {
            Screen s = getScreen();
            if (s instanceof MyScreen)
                ((MyScreen) s).tick();
            // seconds is incremented before the test, so pings go out at ticks 5, 10, 15 and so
            // on.
            if (++seconds % PING_SEC == 0 && srvClient.isSignedIn()) {
                pingId++;
                pingSentMs = System.currentTimeMillis();
                send("ping " + pingId);
            }
        }
        Gdx.graphics.requestRendering();
    }

    /** A server error: a JSON phrase is translated, plain text is shown as it is. */
    String translate(String text) {
        // Only text starting with "{" is parsed as a Phrase, and only when it has a format;
        // anything else is returned unchanged.
        if (text.startsWith("{")) {
            Phrase ph = new Phrase();
            ph.fromJson(text);
            if (ph.format != null)
                return i18n(ph.format, ph.argArray);
        }
        return text;
    }

    /** Shows text in a dialog on the shown screen; a screen's dialog is reused once closed. */
    void info(final String text) {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                synchronized (mutex) {
                    // The cast relies on every screen set through mySetScreen being a MyScreen.
                    MyScreen s = (MyScreen) getScreen();
                    InfoDialog d = dialogs.get(s);
                    // A dialog that still has a stage is showing, so a second message gets its own
                    // dialog instead of replacing the visible text.
                    if (d == null || d.getStage() != null) {
                        dialogs.put(s, new InfoDialog(text, -1, ftox(0.6), 1, true, null, false, null, s.stage, MileRel.this));
                    } else {
                        d.setData(text, null);
                        d.show();
                    }
                }
                Gdx.graphics.requestRendering();
            }
        });
    }

    private MyScreen roomScreenOf(String roomId) {
        // Any room id other than RushSkat or BotSkat maps to the generic roomScreen.
        return "RushSkat".equals(roomId) ? rushSkatScreen : "BotSkat".equals(roomId) ? botSkatScreen : roomScreen;
    }

    RushSkatTableScreen tableScreenOf(String roomId) {
        return "BotSkat".equals(roomId) ? botSkatTableScreen : rushSkatTableScreen;
    }

    /** Runs under the mutex on the reader thread; screen changes are posted to the render thread. */
    final ServiceClient.ServiceMsgHandler msgHandler = new ServiceClient.ServiceMsgHandler() {
        public void handleServiceMsg(ServiceClient.ServiceMsg msg, String line) {
            if (msg instanceof ServiceClient.LoginOkMsg) {
                ServiceClient.LoginOkMsg m = (ServiceClient.LoginOkMsg) msg;
                // The server may send different credentials from those used for the login, and the
                // stored ones are used at the next connect.
                storage.setClientId(m.clientId);
                storage.setPassword(m.password);
                // Sends the stored last-modified value, so the reply can be compared with it in
                // the TextMsg branch.
                send("news " + getLanguage() + " " + storage.getNewsLastModified());
            } else if (msg instanceof ServiceClient.LoginErrorMsg) {
                // a stored account the server does not know: fall back to a temporary one
                if (!MiscSrv.DEFAULT_ID.equals(storage.getClientId())) {
                    // The default account is stored and the client logs in again with it. The
                    // check on the id stops a loop of retries if the default login itself fails.
                    storage.setClientId(MiscSrv.DEFAULT_ID);
                    storage.setPassword(MiscSrv.DEFAULT_PW);
                    storage.setEmail("");
                    relogin();
                }
            } else if (msg instanceof ServiceClient.PingMsg) {
                // Only a reply to the latest ping counts; its round trip is the time since
                // pingSentMs.
                if (((ServiceClient.PingMsg) msg).id == pingId)
                    launchScreen.updatePing(++pingsAnswered, System.currentTimeMillis() - pingSentMs);
            } else if (msg instanceof ServiceClient.RoomEnteredMsg) {
                ServiceClient.RoomEnteredMsg m = (ServiceClient.RoomEnteredMsg) msg;
                if (m.roomId.equals("RushSkat"))
                    rushSkatScreen.handleRoomEnteredMsg(m);
                else if (m.roomId.equals("BotSkat"))
                    botSkatScreen.handleRoomEnteredMsg(m);
                else {
                    // Only the generic room screen needs the room id, since the other two screens
                    // each serve one fixed room.
                    roomScreen.setId(m.roomId);
                    roomScreen.handleRoomEnteredMsg(m);
                }
                showScreen(roomScreenOf(m.roomId));
            } else if (msg instanceof ServiceClient.RoomLeftMsg) {
                showScreen(launchScreen);
            } else if (msg instanceof ServiceClient.TableJoinedMsg) {
                ServiceClient.TableJoinedMsg m = (ServiceClient.TableJoinedMsg) msg;
                RushSkatTableScreen s = tableScreenOf(m.roomId);
                s.handleTableJoinedMsg(m);
                s.welcomeMsg();
                showScreen(s);
            } else if (msg instanceof ServiceClient.TableStateMsg) {
                ServiceClient.TableStateMsg m = (ServiceClient.TableStateMsg) msg;
                tableScreenOf(m.roomId).handleTableStateMsg(m);
            } else if (msg instanceof ServiceClient.TableYellMsg) {
                ServiceClient.TableYellMsg m = (ServiceClient.TableYellMsg) msg;
                tableScreenOf(m.roomId).handleTableYellMsg(m);
            } else if (msg instanceof ServiceClient.TableStartMsg) {
                gameScreen.handleTableStartMsg((ServiceClient.TableStartMsg) msg);
                showScreen(gameScreen);
                // Brings the app to the front when a game starts at a table.
                platform.toFront();
            } else if (msg instanceof ServiceClient.TablePlayMsg) {
                gameScreen.handleTablePlayMsg((ServiceClient.TablePlayMsg) msg);
            } else if (msg instanceof ServiceClient.TableEndMsg) {
                gameScreen.handleTableEndMsg((ServiceClient.TableEndMsg) msg);
            } else if (msg instanceof ServiceClient.TableSeriesMsg || msg instanceof ServiceClient.RoomSummaryMsg
                    || msg instanceof ServiceClient.RoomUserAddedMsg || msg instanceof ServiceClient.RoomUserRemovedMsg
                    || msg instanceof ServiceClient.RoomTableSummaryUpdateMsg
                    || msg instanceof ServiceClient.RoomTableSummaryRemovedMsg) {
                // kept by ServiceClient and the table; no screen shows them
            } else if (msg instanceof ServiceClient.TableLeftMsg) {
                // Returns to the screen of the room the table belonged to.
                showScreen(roomScreenOf(((ServiceClient.TableLeftMsg) msg).roomId));
            } else if (msg instanceof ServiceClient.TableErrorMsg) {
                info(translate(((ServiceClient.TableErrorMsg) msg).text));
            } else if (msg instanceof ServiceClient.ErrorMsg) {
                info(translate(((ServiceClient.ErrorMsg) msg).text));
            } else if (msg instanceof ServiceClient.TextMsg) {
                ServiceClient.TextMsg m = (ServiceClient.TextMsg) msg;
                // news come at each login: shown when new, or when asked for on the about screen
                if (!"news".equals(m.type) || getScreen() == aboutScreen
                        || !m.lastModified.equals(storage.getNewsLastModified()))
                    info(m.text);
                if ("news".equals(m.type))
                    storage.setNewsLastModified(m.lastModified);
            } else if (msg instanceof ServiceClient.RegisterEmailSentMsg) {
                ServiceClient.RegisterEmailSentMsg m = (ServiceClient.RegisterEmailSentMsg) msg;
                // Kept until RegisterCompleteMsg, which carries no email address, so that the
                // address can then be stored with the new account.
                registerEmail = m.email;
                info(i18n("An email with a confirmation link for user ID {0} was sent to {1}.", m.clientId, m.email));
            } else if (msg instanceof ServiceClient.RegisterCompleteMsg) {
                ServiceClient.RegisterCompleteMsg m = (ServiceClient.RegisterCompleteMsg) msg;
                storage.setClientId(m.clientId);
                storage.setPassword(m.password);
                if (registerEmail != null)
                    storage.setEmail(registerEmail);
                // Logs in again at once with the newly registered id and password.
                relogin();
            } else if (msg instanceof ServiceClient.RetrieveEmailSentMsg) {
                info(i18n("An email with a confirmation link was sent to {0}.", ((ServiceClient.RetrieveEmailSentMsg) msg).email));
            } else if (msg instanceof ServiceClient.RetrieveCompleteMsg) {
                ServiceClient.RetrieveCompleteMsg m = (ServiceClient.RetrieveCompleteMsg) msg;
                // The accounts received are handed to AccountsScreen, and selectAccount stores the
                // one the user picks.
                accountsScreen.setAccounts(m.email, m.ids, m.passwords);
                showScreen(accountsScreen);
            } else if (msg instanceof ServiceClient.EmailChangeEmailSentMsg) {
                info(i18n("An email with a confirmation link was sent to {0}.", ((ServiceClient.EmailChangeEmailSentMsg) msg).email));
            } else if (msg instanceof ServiceClient.EmailChangeCompleteMsg) {
                storage.setEmail(((ServiceClient.EmailChangeCompleteMsg) msg).email);
            } else {
                // Only logged; an unknown message changes no state.
                Misc.msg("not handled: " + line);
            }
        }
    };
}
