/*
 * Account-creation screen with a top bar (back to settings, title, Submit), user-ID and email
 * fields, and a wrapped help text. Submit checks the ID and then the email through MiscSrv. The
 * first failure message arrives as JSON, is parsed into a Phrase, localised and shown in an info
 * dialog. Only when both checks pass is a single register command carrying ID, email and language
 * sent through the app. show() resets both fields each time the screen is entered.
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

public class RegisterScreen extends MyScreen
{
    final boolean TESTING=false;
    final double TEXT_WIDTH_FRAC=0.9;
    final double INPUT_WIDTH_FRAC=0.5;

    TextField nameInput;
    TextField emailInput;

    InfoDialog invalidInputDialog;

    public RegisterScreen(final MileRel game)
    {
        super(game);

        Table table=new Table();
        table.setDebug(false);
        table.setFillParent(true);

        // The brace block only groups the top-bar setup; topTable stays in scope after it.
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
            Label titleLabel=new Label(this.app.i18n("Create Account"), app.skin);
            titleLabel.setAlignment(Align.center);
            topTable.add(titleLabel).
                    center().expandX().fillX();
            topTable.add(this.app.newPaddedTextButton(
                    this.app.i18n("Submit"), submitListener, 0.0f, MileRel.ftoy(0.1052631), false));
        }
        // Eight times PAD below the bar separates it from the input fields.
        table.add(topTable).fillX().expandX().padBottom(MileRel.PAD*8f);
        table.row();

        Table secondTable=new Table();

        secondTable.add(new Label(this.app.i18n("User ID")+":", game.skin)).pad(MileRel.PAD);
        nameInput=new TextField("", game.skin);
        nameInput.setMessageText(this.app.i18n("JaneRoe"));
        // The length cap only limits typing; the content rules are checked by MiscSrv.validId on
        // submit.
        nameInput.setMaxLength(MiscSrv.MAX_ID_LENGTH);
        secondTable.add(nameInput).width(MileRel.ftox(INPUT_WIDTH_FRAC)).pad(MileRel.PAD);
        secondTable.row();
        secondTable.add(new Label(this.app.i18n("Email")+":", game.skin)).pad(MileRel.PAD);
        String s=this.app.storage.getEmail();
        emailInput=new TextField(s, game.skin);
        emailInput.setMessageText(this.app.i18n("me@example.com"));
        secondTable.add(emailInput).width(MileRel.ftox(INPUT_WIDTH_FRAC)).pad(MileRel.PAD);
        table.add(secondTable);
        table.row();

        s=this.app.i18n("Please provide your user ID and email address and then press the submit button. User " +
                    "IDs can contain up to 8 letters or digits and must start with a letter. " +
                    "Your email address is needed for account services and will not be shared with " +
                    "any third party.");
        Label textLabel=new Label(s, game.skin);
        textLabel.setWrap(true);
        // The help text spans two columns. The empty HorizontalGroup in the expanding cell beside
        // it takes up the leftover height.
        table.add(textLabel).width(MileRel.ftox(TEXT_WIDTH_FRAC)).fillY().expand().colspan(2);
        table.add(new HorizontalGroup()).fillY().expandY();

        table.row();


        stage.addActor(table);

        // The dialog is built once and hidden. Its initial text is replaced through setData before
        // every show in submitListener.
        invalidInputDialog=new InfoDialog(
                "INITIALIZED", MileRel.ftoy(0.12), MileRel.ftox(0.55),
                1.0f, true, null, false, null, this.stage, this.app);

        invalidInputDialog.hide();
    }

    @Override
    public void show()
    {
        super.show();
        // The ID is cleared on every visit, while the email is reloaded from storage rather than
        // kept from the last entry.
        nameInput.setText("");
        emailInput.setText(app.storage.getEmail());

        invalidInputDialog.hide();
    }

    @Override
    protected void myRender(float delta)
    {

    }

    /**
     * As a field initializer, this runs before the constructor body, so it is already set when the
     * constructor hands it to the Submit button. It reads the text fields only at click time.
     */
    ClickListener submitListener=new ClickListener()
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            String s;
            Phrase phrase;

            // validId returns null for an acceptable ID and otherwise a JSON phrase describing the
            // problem; the email is not checked until the ID passes.
            s=MiscSrv.validId(nameInput.getText());
            if (s!=null)
            {
                phrase=new Phrase(); phrase.fromJson(s);
                s=app.i18n(phrase.format,phrase.argArray);
                invalidInputDialog.setData(s,null);
                invalidInputDialog.show();

                return;
            }

            s=MiscSrv.validEmail(emailInput.getText());
            if (s!=null)
            {
                phrase=new Phrase(); phrase.fromJson(s);
                s=app.i18n(phrase.format,phrase.argArray);
                invalidInputDialog.setData(s,null);
                invalidInputDialog.show();

                return;
            }

            s="register "+nameInput.getText()+" "+emailInput.getText()+" "+ app.getLanguage();
            app.send(s);
        }
    };

    /**
     * Returns this screen, which anonymous listeners can use where plain this would refer to the
     * listener.
     */
    public RegisterScreen getThis(){return this;}
}
