/*
 * Edits a TextField through a dialog. An inner field starts with the given field's text and
 * password mode, and Clear empties only that copy. Any result, Done included, hides the on-screen
 * keyboard and writes the copy's text back to the given field.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.PAD;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class InputDialog extends Dialog {
	TextField external;  // the original TextField passed in
	TextField internal;

	InputDialog(String title, float width, TextField tf, Stage parentStage, MileRel app) {
		super("Text Input", app.skin);
		this.external = tf;

		Table ct = getContentTable();
		Table ctButton = getButtonTable();

		ct.add(new Label(title, app.skin));
		internal = new TextField(tf.getText(), app.skin);
		internal.setPasswordMode(tf.isPasswordMode());
		ct.add(internal).width(width);
		ctButton.add(app.newPaddedTextButton("Clear", new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				internal.setText("");
			}
		}, 0, 0, false));
		button(app.newPaddedTextButton("Done", null, 0, 0, false), "done");  // sends result("done")

		show(parentStage);
		// Runs after show, which packs and centres the dialog so its size is known here; this
		// moves it to 10*PAD below the stage top.
		setPosition(parentStage.getWidth()/2-getWidth()/2,parentStage.getHeight()-getHeight()-10*PAD);
		parentStage.setKeyboardFocus(internal);
		Gdx.input.setOnscreenKeyboardVisible(true);
	}

	@Override
	protected void result(Object object) {
		Gdx.input.setOnscreenKeyboardVisible(false);
		external.setText(internal.getText());
	}
}
