/*
 * Launch screen with a top bar (close, ping readout, info, settings), the logo scaled to the
 * screen width, and a row of two buttons that send enter_room requests for RushSkat and BotSkat.
 * Close suspends the app and moves it to the background, while info and settings switch screens
 * through app.mySetScreen. Each rendered frame counts down app.launchLatch, and updatePing
 * rewrites the ping label.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftox;
import static net.milerel.milerel.MileRel.ftoy;
import static net.milerel.milerel.MileRel.fytofx;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class LaunchScreen extends MyScreen {
	static final double LOGO_XFRAC = 0.9;
	final boolean TESTING = false;
	Label pingLabel;

	public LaunchScreen(final MileRel app)
	{
		super(app);

		Texture logoTex = new Texture("images/milerel-logo.png");
		logoTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		Image logo = new Image(logoTex);

		// logo width is a fixed fraction of the screen, height keeps the texture's aspect ratio
		float texWidth = logoTex.getWidth();
		float texHeight = logoTex.getHeight();
		float width = ftox(LOGO_XFRAC);
		// For example, a 1000x250 texture with ftox(0.9) = 900 gives a 900x225 logo.
		float height = width * texHeight / texWidth;

		{
			Table table = new Table();
			table.setDebug(app.DEBUG);
			table.setFillParent(true);

			Table topBar = new Table();
			topBar.left().pad(2 * PAD);
			topBar.setDebug(app.DEBUG);
			topBar.add(app.newPaddedImageButton(new Texture("images/icons/ic_close_black_48dp.png"),
						new ClickListener() {
							@Override
							public void clicked (InputEvent event, float x, float y) {
								app.suspend();
								app.platform.toBack();    // move app to background
							}
						}, 0, ftoy(0.1052631), false));
			// The spacer width is fytofx applied to the icon-button fraction 0.1052631, plus
			// 0.025, turned into pixels by ftox.
			topBar.add(new VerticalGroup()).width(ftox(fytofx(0.1052631) + .025));
			pingLabel = new Label(app.i18n("Ping") + ": ...", app.skin);
			pingLabel.setAlignment(Align.left);
			// The label has a fixed width, and with fillX and expandX it takes the spare width,
			// which pushes info and settings to the right end.
			topBar.add(pingLabel).width(ftox(0.13)).center().expandX().fillX();
			topBar.add(app.newPaddedImageButton(new Texture("images/icons/ic_info_black_48dp.png"),
						new ClickListener() {
							@Override
							public void clicked (InputEvent event, float x, float y) {
								app.mySetScreen(app.aboutScreen);
							}
						}, 0, ftoy(0.1052631), false)).padRight(ftox(0.025));
			topBar.add(app.newPaddedImageButton(new Texture("images/icons/ic_settings_black_48dp.png"),
						new ClickListener() {
							@Override
							public void clicked (InputEvent event, float x, float y) {
								app.mySetScreen(app.settingsScreen);
							}
						}, 0, ftoy(0.1052631), false));
			table.add(topBar).fillX().expandX();
			table.row();

			// This row and the matching one below the logo expand equally, which keeps the logo
			// centred between the top bar and the play row.
			table.add(new HorizontalGroup()).fillY().expandY();
			table.row();

			table.add(logo).width(width).height(height).row();

			table.add(new HorizontalGroup()).fillY().expandY();
			table.row();

			Table tab = new Table();
			tab.add(new Label(app.i18n("Play") + ":", app.skin)).padRight(4 * PAD);
			tab.add(app.newPaddedTextButton("RushSkat", new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					// This only sends the request; the screen is not changed here.
					app.send("enter_room RushSkat");
				}
			}, 0, ftoy(0.1052631), false)).padRight(8 * PAD);
			tab.add(app.newPaddedTextButton("BotSkat", new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					app.send("enter_room BotSkat");
				}
			}, 0, ftoy(0.1052631), false));
			table.add(tab).padBottom(10*PAD);
			stage.addActor(table);        
		}
	}

	@Override
	public void myRender(float delta) {
		// Runs on every frame this screen renders, inside MyScreen.render's mutex. The stage
		// itself is drawn there, so nothing else is needed here.
		app.launchLatch.countDown();
	}

	/**
	 * pingsAnswered 0 shows the "..." placeholder. Otherwise it shows roundTrip, in the red font when
	 * it is above 300, so 300 itself stays in the normal font.
	 */
	public void updatePing(int pingsAnswered, long roundTrip) {
		// Works on a copy of the style so that setting the font does not change a style object
		// other labels may share. Both branches set the font, so the red font is cleared when the
		// ping drops back.
		Label.LabelStyle s = new Label.LabelStyle(pingLabel.getStyle());
		if (pingsAnswered == 0) {
			s.font = app.defFont;
			pingLabel.setStyle(s);
			pingLabel.setText(app.i18n("Ping") + ": ...");
		} else {
			if (roundTrip <= 300) {
				s.font = app.defFont;
			} else {
				s.font = app.defFontRed;
			}
			pingLabel.setStyle(s);
			pingLabel.setText(app.i18n("Ping") + ": " + roundTrip); 
		}
	}
}
