/*
 * Shows a row of six exclusive buttons that set how gameScreen sorts the hand: four suit icons,
 * "N", and "?", which also shuffles gameScreen.drawCtx. Clicks write gameScreen.sortMode directly,
 * while getSortMode and setSortMode map between button position and mode through modes, whose
 * order must stay the same as sortButtons.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class SortPanel extends PanelBase
{
	Button sortButtons[] = new Button[6];
	ButtonGroup bg = new ButtonGroup();
	/**
	 * modes[i] is the sort mode of sortButtons[i]; for example index 4 ("N") is 5 and index 5
	 * ("?") is -1.
	 */
	final int modes[] = { 3, 2, 1, 0, 5, -1 };

	public SortPanel(String title, final GameScreen gameScreen)
	{
		super(title, gameScreen);

		final MileRel a = gameScreen.app;
		float bs = a.ftox(0.075);
		// The gap between buttons is a tenth of the button size.
		double bsSpace = bs * 0.10;

		sortButtons[0] = a.newPaddedImageButton(a.getDeckSuit(3), new ClickListener() { 
			public void clicked(InputEvent e, float x, float y) { gameScreen.sortMode = 3; };
		}, 0, bs, true);
		sortButtons[1] = a.newPaddedImageButton(a.getDeckSuit(2), new ClickListener() { 
			public void clicked(InputEvent e, float x, float y) { gameScreen.sortMode = 2; };
		}, 0, bs, true);
		sortButtons[2] = a.newPaddedImageButton(a.getDeckSuit(1), new ClickListener() { 
			public void clicked(InputEvent e, float x, float y) { gameScreen.sortMode = 1; };
		}, 0, bs, true); 
		sortButtons[3] = a.newPaddedImageButton(a.getDeckSuit(0), new ClickListener() { 
			public void clicked(InputEvent e, float x, float y) { gameScreen.sortMode = 0; };
		}, 0, bs, true);
		sortButtons[4] = a.newPaddedTextButton("N", new ClickListener() { 
			public void clicked(InputEvent e, float x, float y) { gameScreen.sortMode = 5; };
		}, bs, bs, true);
		sortButtons[5] = a.newPaddedTextButton("?", new ClickListener() {
			public void clicked(InputEvent e, float x, float y) { gameScreen.sortMode = -1; gameScreen.drawCtx.shuffle(); };
		}, bs, bs, true);

		for (int i = 0; i < sortButtons.length; i++) {
			// x = i*bs + (i+1)*bsSpace, so with bs = 100 and bsSpace = 10 the third button (i = 2)
			// sits at 230, leaving a gap before each button.
			sortButtons[i].setPosition((float)(i*bs + (i+1)*bsSpace), a.ftoy(0.52));
			addActor(sortButtons[i]);
			bg.add(sortButtons[i]);
		}
		// Exactly one button stays checked, and clicking another moves the check.
		bg.setMinCheckCount(1);
		bg.setMaxCheckCount(1);
		bg.setUncheckLast(true);
	}

	public int getSortMode() {
		for (int i = 0; i < modes.length; i++)
			if (sortButtons[i].isChecked())
				return modes[i];
		
		// Fallback when no button is checked.
		return 3;
	}

	/**
	 * An unknown mode changes nothing; setChecked here does not fire the ClickListeners, so
	 * gameScreen.sortMode is not written.
	 */
	public void setSortMode(int mode) {
		for (int i = 0; i < modes.length; i++) {
			if (mode == modes[i]) {
				sortButtons[i].setChecked(true);
				return;
			}
		}
	}
};
