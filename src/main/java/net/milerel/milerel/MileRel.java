package net.milerel.milerel;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.concurrent.CountDownLatch;

import net.milerel.client.ServiceClient;
import net.milerel.common.I18N;

/** SKELETON. The libGDX game every screen takes. */
public class MileRel extends Game {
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
    public CountDownLatch launchLatch = new CountDownLatch(1);
    public I18N i18n;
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
    public RushSkatTableScreen botSkatTableScreen;

    public MileRel(Platform platform) { this.platform = platform; }
    public void create() { throw new UnsupportedOperationException("TODO"); }
    public static float ftox(double f) { throw new UnsupportedOperationException("TODO"); }
    public static float ftoy(double f) { throw new UnsupportedOperationException("TODO"); }
    public static float fytofx(double f) { throw new UnsupportedOperationException("TODO"); }
    public static boolean largeScreen() { throw new UnsupportedOperationException("TODO"); }
    public Object getMutex() { throw new UnsupportedOperationException("TODO"); }
    public String i18n(String s, Object... args) { throw new UnsupportedOperationException("TODO"); }
    public String getLanguage() { throw new UnsupportedOperationException("TODO"); }
    public void send(String s) { throw new UnsupportedOperationException("TODO"); }
    public ServiceClient getServiceClient() { throw new UnsupportedOperationException("TODO"); }
    public ClickListener setScreenListener(MyScreen s) { throw new UnsupportedOperationException("TODO"); }
    public void mySetScreen(MyScreen s) { throw new UnsupportedOperationException("TODO"); }
    public void drawBackground() { throw new UnsupportedOperationException("TODO"); }
    public void suspend() { throw new UnsupportedOperationException("TODO"); }
    public void selectAccount(String email, String id, String password) { throw new UnsupportedOperationException("TODO"); }
    public TextButton newPaddedTextButton(String text, ClickListener l, float width, float height, boolean toggle) { throw new UnsupportedOperationException("TODO"); }
    public ImageButton newPaddedImageButton(Texture t, ClickListener l, float width, float height, boolean toggle) { throw new UnsupportedOperationException("TODO"); }
    public Texture getDeckSuit(int suit) { throw new UnsupportedOperationException("TODO"); }
    public Texture getDeckCard(int suit, int rank) { throw new UnsupportedOperationException("TODO"); }
    public Texture getDeckBack() { throw new UnsupportedOperationException("TODO"); }
    public double getDeckHWRatio() { throw new UnsupportedOperationException("TODO"); }
    public boolean getDeckIsTwoColor() { throw new UnsupportedOperationException("TODO"); }
    public boolean getCardHires() { throw new UnsupportedOperationException("TODO"); }
    public void setCardDeck(String deck) { throw new UnsupportedOperationException("TODO"); }
    public void setCardSet(boolean hires) { throw new UnsupportedOperationException("TODO"); }
}
