/*
 * Builds a game declaration panel with three rows: Schneider, Schwarz and Ouvert modifier toggles;
 * Grand, Null and Null Ouvert buttons; and four suit buttons plus a return button. Each game
 * button calls sendGameDecl with a mode string. sendGameDecl reads the modifier toggles, builds
 * one string and sends it through gs.sendMove. The modifiers share a ButtonGroup, so at most one
 * of them is checked at a time, and reset clears them. showNullButton and showNullOuvertButton
 * change the visibility of those two buttons.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftox;
import static net.milerel.milerel.MileRel.ftoy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class HandPanel extends PanelBase {
	ButtonGroup<TextButton> bg = new ButtonGroup<>();

	public HandPanel(String name, final GameScreen gs) {
		super(name, gs);
		Table tab = new Table();

		// The table has no size and its contents are aligned bottom-left, so the position set
		// below is where the rows start, and they grow up and to the right from there.
		tab.bottom().left();
		tab.setPosition(ftox(0.506), ftoy(0.39));
		addActor(tab);

		float bWidth = ftox(0.07);
		float pad = 2*PAD;

		Table tab2 = new Table();
		tab2.add(schneiderButton = gs.app.newPaddedTextButton("Schneider", null, 0, 0, true)).pad(pad);
		tab2.add(schwarzButton   = gs.app.newPaddedTextButton("Schwarz",   null, 0, 0, true)).pad(pad);
		tab2.add(ouvertButton    = gs.app.newPaddedTextButton("Ouvert",    null, 0, 0, true)).pad(pad);
		tab.add(tab2);
		tab.row();
		Table tab3 = new Table();
		tab3.add(grandButton = gs.app.newPaddedTextButton("Grand", new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("G");
			}
		}, 0, 0, false)).pad(pad);
		tab3.add(nullButton= gs.app.newPaddedTextButton("Null", new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("N");
			}
		}, 0, 0, false)).pad(pad);
		tab3.add(nullOuvertButton = gs.app.newPaddedTextButton("Null Ouvert", new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("NO");
			}
		}, 0, 0, false)).pad(pad);
		tab.add(tab3);
		tab.row();
		Texture returnIcon = new Texture("images/icons/ic_arrow_back_black_48dp.png");

		Table tab4 = new Table();
		// Suit buttons run clubs, spades, hearts, diamonds and take deck suit images 3 down to 0
		// in that order.
		tab4.add(clubsButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(3), new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("C");
			}
		}, 0, bWidth, false)).pad(pad);
		tab4.add(spadesButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(2), new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("S");
			}
		}, 0, bWidth, false)).pad(pad);
		tab4.add(heartsButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(1), new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("H");
			}
		}, 0, bWidth, false)).pad(pad);
		tab4.add(diamondsButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(0), new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("D");
			}
		}, 0, bWidth, false)).pad(pad);
		tab4.add(returnButton   = gs.app.newPaddedImageButton(returnIcon, new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				// Nothing is sent here; it only sets gs.handSkatIndex back to 0 and asks for a
				// render so GameScreen redraws with that value.
				gs.handSkatIndex = 0;
				GameScreen.requestRendering();
			}
		}, 0, bWidth, false)).padLeft(4*pad).padRight(pad).padTop(pad).padBottom(pad);

		tab.add(tab4);

		// Min 0 allows none to be checked. Max 1 with uncheckLast makes checking a second modifier
		// uncheck the first instead of being refused. uncheckAll starts the panel with none
		// checked.
		bg.add(schneiderButton, schwarzButton, ouvertButton);
		bg.setMinCheckCount(0);
		bg.setMaxCheckCount(1);
		bg.setUncheckLast(true);
		bg.uncheckAll();
	}

	/**
	 * Mode "N" becomes "NOH" when Ouvert is checked and "NH" otherwise, and "NO" always becomes
	 * "NOH", ignoring Schneider and Schwarz. Any other mode gets one suffix, tested in this order:
	 * Ouvert "O", Schwarz "HZ", Schneider "HS", none "H". For example, "S" with Schwarz checked
	 * sends "SHZ", and "G" with Ouvert checked sends "GO".
	 */
	void sendGameDecl(String modeString) {
		String gameString = modeString;
		boolean schneider = schneiderButton.isChecked();
		boolean schwarz   = schwarzButton.isChecked();
		boolean ouvert    = ouvertButton.isChecked();
		if ("N".equals(modeString))
			gameString = ouvert ? "NOH" : "NH";
		else if ("NO".equals(modeString))
			gameString = "NOH";
		else if (ouvert)
			gameString += "O";
		else if (schwarz)
			gameString += "HZ";
		else if (schneider)
			gameString += "HS";
		else 
			gameString += "H";
		gs.sendMove(gameString);
	}

	void showNullButton(boolean b) {
		nullButton.setVisible(b);
	}

	void showNullOuvertButton(boolean b) {
		nullOuvertButton.setVisible(b);
	}

	/**
	 * Each uncheck is allowed because the group's minimum check count is 0.
	 */
	void reset() {
		schneiderButton.setChecked(false);
		schwarzButton.setChecked(false);
		ouvertButton.setChecked(false);
	}

	TextButton grandButton;
	TextButton nullButton;
	TextButton nullOuvertButton;
	ImageButton clubsButton;
	ImageButton spadesButton;
	ImageButton heartsButton;
	ImageButton diamondsButton;
	ImageButton returnButton;

	TextButton schneiderButton;
	TextButton schwarzButton;
	TextButton ouvertButton;
}
