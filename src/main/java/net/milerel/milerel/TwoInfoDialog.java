/*
 * Shows a modal yes/no prompt: a wrapped caption above a check button and a close button, drawn
 * over a brushed-metal texture. The constructor builds the layout and immediately shows the dialog
 * on the given stage, so callers never call show themselves. The overridden show packs the dialog
 * and places it either centred or at a fixed distance below the stage top. When either button is
 * clicked, result runs the runnable that belongs to the pressed button, and the dialog then closes
 * through the overridden hide.
 */
package net.milerel.milerel;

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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

class TwoInfoDialog extends Dialog {
    Drawable myBackground;
    Button myButtonYes;
    Button myButtonNo;
    Runnable yesRunnable;
    Runnable noRunnable;
    Stage stage;
    /**
     * Distance from the stage's top edge to the dialog's top edge; any negative value means centre
     * vertically instead.
     */
    float topY;
    float width;

    public TwoInfoDialog(String caption, float y, float w,
                         Runnable yesR, Runnable noR,
                          Stage argStage, final MileRel skat) {
        super("", skat.skin);

        yesRunnable = yesR;
        noRunnable = noR;
        stage = argStage;
        topY = y;
        width = w;

        myBackground = new Image(new Texture(Gdx.files.internal("images/brushed-metal.jpg"))).getDrawable();

        Table t = this.getContentTable();
        Table b = this.getButtonTable();

        Label label = new Label(caption, skat.skin);
        label.setAlignment(Align.center);
        label.setWrap(true);
        // The caption is wrapped at width w, with wider side padding than bottom padding, which
        // separates it from the buttons.
        t.add(label).width(w).pad(0, MileRel.PAD * 6f, MileRel.PAD * 4f, MileRel.PAD * 6f);

        Texture checkTexture = new Texture("images/icons/ic_check_black_48dp.png");
        Texture closeTexture = new Texture("images/icons/ic_close_black_48dp.png");

        myButtonYes = skat.newPaddedImageButton(checkTexture, null, 0f, MileRel.ftoy(0.1052631), false);
        // Both buttons are registered with a null result object, so result cannot tell them apart
        // by its argument and checks which button is pressed instead.
        button(myButtonYes, null);

        // spacer between the two buttons
        b.add(new HorizontalGroup()).width(MileRel.PAD * 10f);

        myButtonNo = skat.newPaddedImageButton(closeTexture, null, 0f, MileRel.ftoy(0.1052631), false);
        button(myButtonNo, null);

        b.row();
        // An empty row under the buttons acts as a bottom margin.
        b.add(new HorizontalGroup()).height(MileRel.PAD * 4f);


        // show must come after the content is added, because it packs to the content's preferred
        // size before it positions the dialog.
        show();
        setMovable(false);
        setResizable(false);
    }

    /**
     * Replaces the skin's background with the texture stretched over the whole dialog; multiplying
     * by alpha keeps fades and tinting working.
     */
    protected void drawBackground(Batch batch, float alpha, float x, float y) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * alpha);
        myBackground.draw(batch, x, y, this.getWidth(), this.getHeight());
    }

    public void show() {
        this.invalidate();
        this.pack();
        if (topY < 0) {
            this.setPosition(stage.getWidth()/2 - this.getWidth()/2,
                    stage.getHeight()/2 - this.getHeight()/2);
        } else {
            this.setPosition(stage.getWidth()/2 - this.getWidth()/2,
                    stage.getHeight() - topY - this.getHeight());
        }
        show(stage, null);
    }

    public void hide() {
        // A null action removes the dialog at once rather than playing the default fade-out.
        hide(null);
    }

    protected void result(Object object) {
        if (myButtonYes.isPressed() && yesRunnable != null) {
                yesRunnable.run();
            }

        if (myButtonNo.isPressed() && noRunnable != null) {
                noRunnable.run();
        }
    }
}
