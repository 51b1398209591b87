/*
 * Screen for reusing an existing account by email: a top bar (back to settings, title, Submit),
 * one email field prefilled from storage, and a wrapped explanation. Submit checks the email with
 * MiscSrv.validEmail. A failure arrives as JSON, is parsed into a Phrase, localised and shown in
 * an info dialog. Otherwise a retrieve command with the email and the app language is sent through
 * the app.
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

public class RetrieveScreen extends MyScreen
{
    final boolean TESTING=false;
    final double TEXT_WIDTH_FRAC=0.9;
    final double INPUT_WIDTH_FRAC=0.5;

    TextField emailInput;
    InfoDialog invalidInputDialog;

    public RetrieveScreen(final MileRel myApp)
    {
        super(myApp);

        Table table=new Table();
        table.setDebug(false);
        table.setFillParent(true);

        Table topTable=new Table(); {
            topTable.left().pad(MileRel.PAD*2.0f);
            topTable.add(this.app.newPaddedImageButton(
                    new Texture("images/icons/ic_arrow_back_black_48dp.png"),
                    new ClickListener()
                    {
                        @Override
                        public void clicked(InputEvent event, float x, float y)
                        {
                            app.mySetScreen(app.settingsScreen);
                        }
                    }, 0.0f, MileRel.ftoy(0.1052631), false));
            Label titleLabel=new Label(this.app.i18n("Use Existing Account"), app.skin);
            titleLabel.setAlignment(Align.center);
            topTable.add(titleLabel).
                    center().expandX().fillX();
            topTable.add(this.app.newPaddedTextButton(
                    this.app.i18n("Submit"), submitListener, 0.0f, MileRel.ftoy(0.1052631), false));
        }
        table.add(topTable).fillX().expandX().padBottom(MileRel.PAD*8f);
        table.row();

        Table secondTable=new Table();

        // Four times PAD around the label sets the email row apart; the input itself gets the
        // normal PAD.
        secondTable.add(new Label(this.app.i18n("Email")+":", app.skin)).pad(MileRel.PAD*4.0f);
        emailInput=new TextField(this.app.storage.getEmail(), app.skin);
        emailInput.setMessageText(this.app.i18n("me@example.com"));
        secondTable.add(emailInput).width(MileRel.ftox(INPUT_WIDTH_FRAC)).pad(MileRel.PAD);
        table.add(secondTable).padBottom(MileRel.PAD*4.0f);
        table.row();

        String s;
        s=this.app.i18n("Please provide an email address which you used for MileRel account registration " +
                    "and then press the submit button. An email containing a confirmation link " +
                    "will then be sent to you.");
        Label textLabel=new Label(s, app.skin);
        textLabel.setWrap(true);
        // The explanation spans two columns and is padded below rather than expanding. The empty
        // HorizontalGroup's expanding cell absorbs the remaining height.
        table.add(textLabel).width(MileRel.ftox(TEXT_WIDTH_FRAC)).colspan(2).padBottom(MileRel.PAD*4.0f);
        table.add(new HorizontalGroup()).fillY().expandY();

        table.row();


        stage.addActor(table);

        // Built once and hidden; submitListener sets the message with setData just before showing
        // it.
        invalidInputDialog=new InfoDialog(
                "INITIALIZED", MileRel.ftoy(0.12), MileRel.ftox(0.55),
                1.0f, true, null,
                false, null, this.stage, this.app);

        invalidInputDialog.hide();
    }

    @Override
    public void show()
    {
        // Only the dialog is reset here. The email field keeps whatever was last typed and is
        // filled from storage only in the constructor.
        super.show();
        invalidInputDialog.hide();
    }

    @Override
    protected void myRender(float delta)
    {

    }

    /**
     * Initialised before the constructor body runs, so the Submit button receives a non-null
     * listener. The email field is read only when clicked.
     */
    ClickListener submitListener=new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            String s;
            Phrase phrase;

            s=MiscSrv.validEmail(emailInput.getText());
            if (s!=null)
            {
                phrase=new Phrase(); phrase.fromJson(s);
                s=app.i18n(phrase.format,phrase.argArray);
                invalidInputDialog.setData(s,null);
                invalidInputDialog.show();

                return;
            }

            s="retrieve "+emailInput.getText()+" "+ app.getLanguage();
            app.send(s);
        }
    };
}
