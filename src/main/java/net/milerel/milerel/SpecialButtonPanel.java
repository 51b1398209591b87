/*
 * Puts three icon buttons in a row on gameScreen: show hand, game shortcut and settings. The first
 * two open a TwoInfoDialog whose Runnable sends a move string ("SC" or "RE") through
 * gameScreen.sendMove; settings switches to app.selectDeckScreen.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class SpecialButtonPanel extends PanelBase
{
	ImageButton settingsButton;
	ImageButton showButton;
	ImageButton shortcutButton;

	public SpecialButtonPanel(String title, final GameScreen gameScreen)
	{
		super(title, gameScreen);

		Table t = new Table();
		t.bottom().left();

		// The table's place is given as screen fractions through ftox and ftoy, so it moves with
		// screen size.
		t.setPosition(gameScreen.app.ftox(0.74), gameScreen.app.ftoy(0.39)); 
		addActor(t);

		final float PAD = MileRel.PAD * 4;

		// add show-hand button
		ClickListener listener;

		listener = new ClickListener() {
			public void clicked(InputEvent e, float x , float y)
			{
				String msg;

				// The English text is passed through i18n, so it also serves as the translation
				// key.
				msg = "Game Shortcut\n\nDo you want to show your hand?";

				Stage stage = gameScreen.stage;
				new TwoInfoDialog(gameScreen.app.i18n(msg), -1, gameScreen.app.ftox(0.55), new Runnable() {
					public void run() {
						gameScreen.sendMove("SC");
					}
				}, null, stage, gameScreen.app);
			}

		};

		t.add(showButton = gameScreen.app.newPaddedImageButton(new Texture("images/icons/ic_visibility_black_48dp.png"), 
			listener, 0, gameScreen.app.ftoy(0.1052631), false)).pad(PAD); 


		// add shortcut button...
		listener = new ClickListener() {
			public void clicked(InputEvent e, float x, float y)
			{
				String msg;
				boolean isNullGame;

				// Compared by identity, matching how the game object returns the declarer.
				boolean declarerLocal = gameScreen.playerView == gameScreen.game.getDeclarer();

				// Only the question changes with these cases: a type-5 declaration asks to resign,
				// otherwise the wording depends on whether the local view is the declarer; every
				// branch sends the same "RE".
				isNullGame = gameScreen.game.getGameDeclaration().type == 5;
				if (isNullGame)
					msg = "Game Shortcut\n\nDo you want to resign the game?";
				else 
					if (declarerLocal)
						msg = "Game Shortcut\n\nDo you want to give the remaining tricks to the defenders?";
					else
						msg = "Game Shortcut\n\nDo you want to give the remaining tricks to the declarer?";

				Stage stage = gameScreen.stage;
				new TwoInfoDialog(gameScreen.app.i18n(msg), -1, gameScreen.app.ftox(0.55), new Runnable() {
					public void run() {
						gameScreen.sendMove("RE");
					}
				}, null, stage, gameScreen.app);
			}

		};

		t.add(shortcutButton = gameScreen.app.newPaddedImageButton(new Texture("images/icons/ic_forward_black_48dp.png"),
			listener, 0, gameScreen.app.ftoy(0.1052631), false)).pad(PAD);

		t.add(settingsButton = gameScreen.app.newPaddedImageButton(new Texture("images/icons/ic_settings_black_48dp.png"), 
			new ClickListener() {
			public void clicked(InputEvent e, float x, float y)
			{
				// The settings icon opens deck selection, not the account settings screen.
				gameScreen.app.mySetScreen(gameScreen.app.selectDeckScreen);
			}

			}, 0, gameScreen.app.ftoy(0.1052631), false)).pad(PAD);
	}

};
