/*
 * Builds a message dialog with a centred, wrapping label and optional OK and dock icon buttons
 * over a brushed-metal background, and shows it on the given stage from the constructor. Each
 * button is registered as its own result object, so result matches by identity and runs the
 * matching runnable. isDrawn becomes true once the dialog has drawn and false again on hide.
 * setData, setOkRunnable and setDockRunnable swap the text or callbacks on an existing dialog.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.PAD;
import static net.milerel.milerel.MileRel.ftoy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import net.milerel.common.Misc;

class InfoDialog extends Dialog {
	protected Label label;
	protected Button okButton;
	protected Button dockButton;
	protected Runnable okRunnable;
	protected Runnable dockRunnable;
	protected Stage stage;
	protected float topY;
	protected float width;
	Drawable myBackground;

	/**
	 * y is the gap from the stage top to the dialog's top edge; any negative value centres the
	 * dialog vertically. A runnable passed without its button is only logged and is never run.
	 */
	public InfoDialog(String text, float y, float width, float fontScale,
			boolean ok, Runnable r,
			boolean dock, Runnable dockR,
			Stage s, MileRel app) {
		super("", app.skin);
		this.okRunnable = r;
		this.dockRunnable = dockR;
		this.stage = s;
		this.topY = y;
		this.width = width;

		myBackground = new Image(new Texture(Gdx.files.internal("images/brushed-metal.jpg"))).getDrawable(); 

		Table ct = getContentTable();
		Table ctButton = getButtonTable();

		label = new Label(text, app.skin);
		label.setFontScale(fontScale);
		label.setAlignment(Align.center);
		label.setWrap(true);

		ct.add(label).center().expandX().fillX().width(width).pad(0, 6*PAD, 6*PAD, 6*PAD);
		if (ok) {
			Texture okIcon = new Texture(Gdx.files.internal("images/icons/ic_check_black_48dp.png"));
			// The button is also its own result value, which result compares against okButton.
			okButton = app.newPaddedImageButton(okIcon, null, 0, ftoy(0.1052631), false);
			button(okButton, okButton);
		} else if (r!= null) {
			Misc.msg("error: can't invoke runnable without okButton");
		}
		if (dock) {
			Texture dockIcon = new Texture(Gdx.files.internal("images/icons/ic_keyboard_arrow_right_black_48dp.png"));
			// A 4*PAD spacer column goes between the buttons only when both of them exist.
			if (ok) ctButton.add(new VerticalGroup()).width(4*PAD);
			dockButton = app.newPaddedImageButton(dockIcon, null, 0, ftoy(0.1052631), false);
			button(dockButton, dockButton);
		} else if (dockR != null) {
			Misc.msg("error: can't invoke runnable without dockButton");
		}
		ctButton.row();
		// An empty row 4*PAD high keeps a margin below the buttons.
		ctButton.add(new HorizontalGroup()).height(4*PAD);
		show();
		setMovable(false);
		setResizable(false);
	}

	protected boolean isDrawn = false;
	public boolean isDrawn() { return isDrawn; }

	@Override
	protected void drawBackground (Batch batch, float parentAlpha, float x, float y) {
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a*parentAlpha);
		myBackground.draw(batch, x, y, getWidth(), getHeight());
	}

	/**
	 * Packs first so getWidth and getHeight are current. With topY 100, a stage 720 high and a
	 * dialog 200 high, y = 720 - 100 - 200 = 420, which leaves 100 above the top edge.
	 */
	public void show() {
		invalidate();
		pack();
		if (topY < 0)
			setPosition(stage.getWidth()/2-getWidth()/2,stage.getHeight()/2-getHeight()/2);
		else
			setPosition(stage.getWidth()/2-getWidth()/2,stage.getHeight()-topY-getHeight());
		show(stage, null);
	}

	@Override
	public void hide() {
		// isDrawn becomes true again only after the next draw.
		super.hide(null);
		isDrawn = false;
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		isDrawn = true;
	}


	/**
	 * Toggling fires the change event a click would, so result runs with okButton. This needs a
	 * dialog built with ok true, since otherwise okButton is null.
	 */
	public void pushButton() {
		okButton.toggle();
	}

	@Override
	protected void result(Object object) {
		if (object == okButton) {
			if (okRunnable != null) okRunnable.run();
		}
		if (object == dockButton) {
			if (dockRunnable != null) dockRunnable.run();
		}
	}

	public void setData(String text, Runnable runnable) {
		label.setText(text);
		okRunnable = runnable;
	}

	public void setOkRunnable(Runnable okRunnable) {
		this.okRunnable = okRunnable;
	}

	public void setDockRunnable(Runnable dockRunnable) {
		this.dockRunnable = dockRunnable;
	}
}
