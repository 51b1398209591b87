/*
 * A help screen showing a back button to the game screen, a header and a language-specific image
 * named images/gamescreen-help-<language>.png. setup() builds everything. languageChanged() clears
 * the stage and calls setup() again, so both the header text and the image follow the new
 * language.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

// screen with help text for game screen

public class GameHelpScreen extends MyScreen {
    final boolean TESTING = false;

    final double HELP_XFRAC = 0.9;

    void setup() {
        Table T = new Table();
        T.setDebug(app.DEBUG);
        T.setFillParent(true);

        Table T0 = new Table();
        T0.setDebug(app.DEBUG);
        T0.left().pad(2 * app.PAD);
        T0.add(app.newPaddedImageButton(new Texture("images/icons/ic_arrow_back_black_48dp.png"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.mySetScreen(app.gameScreen);
            }
        }, 0, app.ftoy(0.1052631), false));
        Label hdr = new Label(app.i18n("Game Screen Description"), app.skin);
        hdr.setAlignment(Align.center);
        T0.add(hdr).center().expandX().fillX();
        T.add(T0).fillX().expandX();
        T.row();

        Texture tx;
        tx = new Texture("images/gamescreen-help-" + app.language + ".png");
        // Linear filtering smooths the image when it is scaled to 90% of the screen width; for
        // example, an 800×1200 image gets a height of 1.5 times that width.
        tx.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image img = new Image(tx);
        // keep the texture's aspect ratio
        T.add(img).width(app.ftox(HELP_XFRAC)).height(app.ftox(HELP_XFRAC) * tx.getHeight() / tx.getWidth());

        stage.addActor(T);
    }

    @Override
    public void languageChanged() {
        // Clearing first removes the old table; otherwise a second table would be stacked over it.
        stage.clear();
        setup();
    }

    public GameHelpScreen(final MileRel game) {
        super(game);

        setup();
    }


    @Override
    protected void myRender(float delta) {
    }
}
