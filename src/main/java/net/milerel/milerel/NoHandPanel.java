/*
 * Builds a declaration panel in two rows: Grand, Null, clubs, spades, then Null Ouvert, hearts,
 * diamonds. Each button calls sendGameDecl with a mode string, which appends the cards selected in
 * gs.drawCtx and sends the result through gs.sendMove. showNullButton and showNullOuvertButton
 * change the visibility of those two buttons.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftox;
import static net.milerel.milerel.MileRel.ftoy;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Iterator;

import net.milerel.common.Card;

class NoHandPanel extends PanelBase {
	public NoHandPanel(String name, final GameScreen gs) {
		super(name, gs);

		Table tab = new Table();
		tab.bottom().left();
		tab.setPosition(ftox(0.61), ftoy(0.39));
		addActor(tab);

		float bWidth = ftox(0.07);
		float pad = 2*PAD;
		tab.add(grandButton = gs.app.newPaddedTextButton("Grand", new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("G");
			}
		}, 0, 0, false)).pad(pad);
		tab.add(nullButton= gs.app.newPaddedTextButton("Null", new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("N");
			}
		}, 0, 0, false)).pad(pad);
		tab.add(clubsButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(3), new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("C");
			}
		}, 0, bWidth, false)).pad(pad);
		tab.add(spadesButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(2), new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("S");
			}
		}, 0, bWidth, false)).pad(pad);
		tab.row();
		// Spans two columns so that Null Ouvert sits under Grand and Null, and hearts and diamonds
		// line up under clubs and spades.
		tab.add(nullOuvertButton = gs.app.newPaddedTextButton("Null Ouvert", new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("NO");
			}
		}, 0, 0, false)).pad(pad).colspan(2);
		tab.add(heartsButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(1), new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("H");
			}
		}, 0, bWidth, false)).pad(pad);
		tab.add(diamondsButton = gs.app.newPaddedImageButton(gs.app.getDeckSuit(0), new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				sendGameDecl("D");
			}
		}, 0, bWidth, false)).pad(pad);
	}

	// sends the game mode followed by the two selected skat cards
	void sendGameDecl(String mode) {
		// Each card adds "." plus its string, and nothing is sent unless the joined string is
		// exactly six characters long, so with no card selected a click does nothing. Two cards
		// with two-character strings pass, giving the mode followed by two dot-prefixed cards. The
		// mode goes out unchanged, with no suffix added.
		Iterator<Card> itr = gs.drawCtx.selectedCards.iterator();
		String cardString = "";
		while(itr.hasNext()) { Card c = itr.next(); cardString += "." + c.toString(); }
		if (cardString.length() == 6) gs.sendMove(mode + cardString);
	}

	void showNullButton(boolean b) {
		nullButton.setVisible(b);
	}

	void showNullOuvertButton(boolean b) {
		nullOuvertButton.setVisible(b);
	}

	TextButton grandButton;
	TextButton nullButton;
	TextButton nullOuvertButton;
	ImageButton clubsButton;
	ImageButton spadesButton;
	ImageButton heartsButton;
	ImageButton diamondsButton;
	ImageButton undoButton;
}
