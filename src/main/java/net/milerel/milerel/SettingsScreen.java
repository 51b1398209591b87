/*
 * Shows account details: the constructor builds a fixed layout once with placeholder texts, and
 * show fills them in from app.storage and app.srvClient each time the screen is shown. Buttons
 * lead to the register, retrieve and email-change screens through app.setScreenListener, and the
 * back arrow goes to app.launchScreen.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.milerel.common.MiscSrv;

public class SettingsScreen extends MyScreen {
    final boolean TESTING = false;

    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC  = 0.5;

    Label usernameLabel,emailLabel,signedLabel;
    Button changeEmailButton;
    Label textLabel;

    public SettingsScreen(final MileRel app) {
        super(app);

        final Table t = new Table();
        t.setDebug(TESTING||app.DEBUG);
        t.setFillParent(true);

        Table headerTable = new Table();
        headerTable.left().pad(2*MileRel.PAD);
        Texture tex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        headerTable.add(app.newPaddedImageButton(tex, new ClickListener()    {
            @Override
            public void clicked(InputEvent e, float x, float y)    {
                app.mySetScreen(app.launchScreen);
            }
        }, 0, MileRel.ftoy(0.1052631), false));

        Label label = new Label(app.i18n("Account Settings"), app.skin);
        label.setAlignment(Align.center);
        headerTable.add(label).center().expandX().fillX();

        t.add(headerTable).fillX().expandX();
        t.row();

        Table t2 = new Table();
        float pad = 4*MileRel.PAD;
        // "???" is only a placeholder; show replaces it before the screen is seen.
        t2.add(usernameLabel = new Label("???", app.skin)).colspan(2);
        t2.row();
        t2.add(emailLabel = new Label("???", app.skin)).colspan(2);
        t2.row();
        t2.add(signedLabel = new Label("???", app.skin)).padBottom(pad).colspan(2);
        t2.row();
        // The two account buttons sit side by side, which is why the single labels above use
        // colspan(2).
        t2.add(app.newPaddedTextButton(app.i18n("Create Account"), app.setScreenListener(app.registerScreen), 0, 0, false)).pad(pad);
        t2.add(app.newPaddedTextButton(app.i18n("Use Existing Account"), app.setScreenListener(app.retrieveScreen), 0, 0, false)).pad(pad);
        t2.row();
        changeEmailButton = app.newPaddedTextButton(app.i18n("Change Email Address"), app.setScreenListener(app.emailChangeScreen), 0, 0, false);
        t2.add(changeEmailButton).colspan(2);
        t.add(t2).row();

        // Placeholder text; show always replaces it, possibly with an empty string.
        textLabel = new Label("foo", app.skin);
        textLabel.setWrap(true);

        // A wrapping Label needs a set width to break lines; growY with top alignment keeps the
        // text just under the buttons.
        t.add(textLabel).width(MileRel.ftox(TEXT_WIDTH_FRAC)).growY().align(Align.top);

        stage.addActor(t);
    }

    @Override
    protected void myRender(float delta) {
    }

    /**
     * Turns null or "" into "?", so a missing email shows as "Email: ?" rather than ending in a
     * bare colon.
     */
    static String quoteEmpty(String msg) {
        if (msg == null || msg.equals(""))
            msg = "?";
        return msg;
    }

    @Override
    public final void show() 
    {
        super.show();
        usernameLabel.setText(app.i18n("User ID") + ": " + quoteEmpty(app.storage.getClientId()));
        emailLabel.setText(app.i18n("Email") + ": " + quoteEmpty(app.storage.getEmail()));
        // The button shows only when MiscSrv.validEmail returns null for the stored email; the
        // test below is its negation, so the temporary-account note shows exactly when this button
        // is hidden.
        changeEmailButton.setVisible(MiscSrv.validEmail(app.storage.getEmail()) == null);
        if ((app.srvClient.isSignedIn()))
            signedLabel.setText(app.i18n("Signed In"));
        else
            signedLabel.setText(app.i18n("Signed Out"));
        if (MiscSrv.validEmail(app.storage.getEmail()) != null)    
            textLabel.setText(app.i18n("You are currently using a temporary account with a cryptic user ID. To personalize your ID you can create a new account here. It will be persistent and accessible on all of your devices."));
        else
            textLabel.setText("");
    }

}
