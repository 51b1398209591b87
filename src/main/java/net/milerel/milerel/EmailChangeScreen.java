/*
 * A screen where the user submits a new email address. The constructor builds a header row with a
 * back button to the settings screen and a Submit button, then a two-row form for the new and
 * current address, then a wrapped explanation. show() refreshes the current address from
 * app.storage each time the screen appears. Submitting validates the input locally and then sends
 * an "email" command with the address and current language through app.send. Handling of the
 * server's reply is done elsewhere.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.milerel.common.MiscSrv;
import net.milerel.common.Phrase;

public class EmailChangeScreen extends MyScreen {
    final boolean TESTING = false;
    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC = 0.5;

    InfoDialog invalidInputDialog;
    TextField emailInput;
    Label curEmailLabel;

    /**
     * Checks run in order: format first, then difference from the current address. The first
     * failure shows the dialog and stops, so nothing is sent.
     */
    ClickListener submitListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // validEmail returns null for an acceptable address; otherwise it returns a JSON
            // Phrase whose format and arguments are localized through app.i18n for the dialog
            // text.
            String rc = MiscSrv.validEmail(emailInput.getText());
            if (rc != null) {
                Phrase ph = new Phrase();
                ph.fromJson(rc);
                String diagText = app.i18n(ph.format, ph.argArray);
                invalidInputDialog.setData(diagText, null);
                invalidInputDialog.show();
                return;
            }

            // Compares against the label text, which show() fills from storage; before the first
            // show it holds "?".
            if (curEmailLabel.getText().toString().equals(emailInput.getText())) {
                String diagText = app.i18n("Addresses must be different");
                invalidInputDialog.setData(diagText, null);
                invalidInputDialog.show();
                return;
            }


            // The command is space-separated: keyword, address, then the language code.
            app.send("email " + emailInput.getText() + " " + app.getLanguage());
        }
    };

    public EmailChangeScreen (final MileRel game) {
        super(game);

        Table T = new Table();
        T.setDebug(app.DEBUG);
        T.setFillParent(true);

        Table T0 = new Table();
        T0.left().pad(2 * app.PAD);
        // The back button returns to settings without submitting anything.
        T0.add(app.newPaddedImageButton(new Texture("images/icons/ic_arrow_back_black_48dp.png"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.mySetScreen(app.settingsScreen);
            }
        }, 0, app.ftoy(0.1052631), false));
        Label hdr = new Label(app.i18n("Change Email Address"), app.skin);
        hdr.setAlignment(Align.center);
        T0.add(hdr).center().expandX().fillX();
        T0.add(app.newPaddedTextButton(app.i18n("Submit"), submitListener, 0, app.ftoy(0.1052631), false));
        T.add(T0).fillX().expandX().padBottom(8 * app.PAD);
        T.row();

        Table T1 = new Table();


        T1.add(new Label(app.i18n("New Address") + ":", game.skin)).pad(app.PAD).padRight(4 * app.PAD);
        emailInput = new TextField("", game.skin);
        emailInput.setMessageText(app.i18n("me@example.com"));
        T1.add(emailInput).width(app.ftox(INPUT_WIDTH_FRAC)).pad(app.PAD);
        T1.row();
        T1.add(new Label(app.i18n("Current Address") + ":", game.skin)).pad(app.PAD).padRight(4 * app.PAD);
        curEmailLabel = new Label("?", game.skin);
        T1.add(curEmailLabel).width(app.ftox(INPUT_WIDTH_FRAC)).pad(app.PAD);

        T.add(T1).padBottom(4 * app.PAD);
        T.row();

        String prompt = app.i18n("Please provide your new email address and then press the submit button. An email containing a confirmation link will then be sent to you.");
        Label txt = new Label(prompt, game.skin);
        txt.setWrap(true);
        T.add(txt).width(app.ftox(TEXT_WIDTH_FRAC)).colspan(2).padBottom(4 * app.PAD);
        // This empty cell expands vertically and absorbs spare height, so the rows above stay
        // packed.
        T.add(new HorizontalGroup()).fillY().expandY();
        T.row();



        stage.addActor(T);

        // The dialog is built once with placeholder text; setData replaces the text before every
        // show().
        invalidInputDialog = new InfoDialog("INITIALIZED", app.ftoy(0.12), app.ftox(0.55), 1, true, null, false, null, stage, app);
        invalidInputDialog.hide();
    }

    @Override
    public void show() {
        super.show();
        // Reloads the stored address on each show, so the comparison in submitListener uses the
        // latest value, and hides any dialog left open.
        curEmailLabel.setText(app.storage.getEmail());
        invalidInputDialog.hide();
    }

    @Override
    protected void myRender(float delta) {
    }
}
