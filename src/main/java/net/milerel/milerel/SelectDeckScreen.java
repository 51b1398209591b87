/*
 * Builds the screen where the player picks one of five card decks by clicking a row of four sample
 * cards from that deck, and picks one of two card sets with a pair of exclusive buttons. Each deck
 * click stores the deck code through app.setCardDeck and goes to gotoScreen, which the constructor
 * sets to app.gameScreen; the back arrow goes there too. The whole layout is built in init.
 * deckChanged throws the stage contents away and calls init again, so the card images and the
 * checked set button are read afresh.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class SelectDeckScreen extends MyScreen 
{
    /**
     * ORed with app.DEBUG below to turn on scene2d table debug lines for this screen's tables.
     */
    final boolean TESTING = false;

    final double TEXT_WIDTH_FRAC = 0.9;
    final double INPUT_WIDTH_FRAC  = 0.5;
    /**
     * Fraction passed to MileRel.ftox to get the height shared by every sample card.
     */
    final double CARD_XFRAC = 0.16;

    /**
     * Target of the back arrow and of every deck click; the listeners read this field at click
     * time.
     */
    MyScreen gotoScreen = null;

    Button set1Button, set2Button;

    public SelectDeckScreen(final MileRel app) {
		super(app);
        gotoScreen = app.gameScreen;
        init();
    }

    /**
     * Adds one card image to t. Its height is cardHeight and its width is cardHeight divided by the
     * card's height/width ratio, which keeps the aspect ratio. For example, with cardHeight = 160
     * and a ratio of 1.5, the width is about 106.7.
     */
    void addCard(int deckIndex, int suit, int rank, Table t) {
        // All cards use the same height, so the four cards in a row line up and rows match across
        // decks.
        float cardHeight = MileRel.ftox(CARD_XFRAC);
        t.add(new Image(app.cardImages.getCard(deckIndex, suit, rank)))
            .width((float)(cardHeight / app.cardImages.getCardHWRatio()))
            .height(cardHeight);
    }

    private void init() {
        final Table t = new Table();
        t.setDebug(TESTING || app.DEBUG);
        // Makes the outer table cover the whole stage so expand and fill below have room to work.
        t.setFillParent(true);

        Table headerTable = new Table();
        headerTable.left().pad(2*MileRel.PAD);
        Texture tex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        // The back arrow uses the same ftoy-derived height as the header buttons on the other
        // screens here.
        headerTable.add(app.newPaddedImageButton(tex, new ClickListener()    {
            @Override
            public void clicked(InputEvent e, float x, float y)    {
                app.mySetScreen(gotoScreen);
            }
        }, 0, MileRel.ftoy(0.1052631), false));

        Label label = new Label(app.i18n("Select Card Deck"), app.skin);
        label.setAlignment(Align.center);
        headerTable.add(label).center().expandX().fillX();

        // colspan(2) lets the header stretch across the full width above the content.
        t.add(headerTable).fillX().expandX().colspan(2);
        t.row();
        
        // t2 is a two-column grid: decks 0 and 1, then 2 and 3, then deck 4 with the set buttons
        // in the cell beside it.
        Table t2 = new Table();
        t2.setDebug(TESTING || app.DEBUG);
        float pad = 4*MileRel.PAD;
        float pad2 = 2*MileRel.PAD;

        {
            // Each deck block shows the same four suit/rank cards in its own deck, so the
            // decks can be compared side by side. A click anywhere on the block selects that deck.
            Table cards = new Table();
            addCard(0, 3, 7, cards);
            addCard(0, 2, 5, cards);
            addCard(0, 1, 4, cards);
            addCard(0, 0, 3, cards);
            // padRight only on left-column cells keeps a gap between the two columns.
            t2.add(cards).padRight(pad).padTop(pad2).padBottom(pad2);
            cards.addListener(new ClickListener()    {
                @Override
                public void clicked(InputEvent e, float x, float y)    {
                    // The code passed here must match the deck index given to addCard in this
                    // block: 0 "G2", 1 "G4", 2 "E2", 3 "E4", 4 "GG".
                    app.setCardDeck("G2");
                    app.mySetScreen(gotoScreen);
                }
            });
        }

        {
            Table cards = new Table();
            addCard(1, 3, 7, cards);
            addCard(1, 2, 5, cards);
            addCard(1, 1, 4, cards);
            addCard(1, 0, 3, cards);
            t2.add(cards).padTop(pad2).padBottom(pad2);
            cards.addListener(new ClickListener()    {
                @Override
                public void clicked(InputEvent e, float x, float y)    {
                    app.setCardDeck("G4");
                    app.mySetScreen(gotoScreen);
                }
            });
        }

        t2.row();

        {
            Table cards = new Table();
            addCard(2, 3, 7, cards);
            addCard(2, 2, 5, cards);
            addCard(2, 1, 4, cards);
            addCard(2, 0, 3, cards);
            t2.add(cards).padRight(pad).padTop(pad2).padBottom(pad2);
            cards.addListener(new ClickListener()    {
                @Override
                public void clicked(InputEvent e, float x, float y)    {
                    app.setCardDeck("E2");
                    app.mySetScreen(gotoScreen);
                }
            });
        }

        {
            Table cards = new Table();
            addCard(3, 3, 7, cards);
            addCard(3, 2, 5, cards);
            addCard(3, 1, 4, cards);
            addCard(3, 0, 3, cards);
            t2.add(cards).padTop(pad2).padBottom(pad2);
            cards.addListener(new ClickListener()    {
                @Override
                public void clicked(InputEvent e, float x, float y)    {
                    app.setCardDeck("E4");
                    app.mySetScreen(gotoScreen);
                }
            });
        }

        t2.row();

        {
            Table cards = new Table();
            addCard(4, 3, 7, cards);
            addCard(4, 2, 5, cards);
            addCard(4, 1, 4, cards);
            addCard(4, 0, 3, cards);
            t2.add(cards).padRight(pad).padTop(pad2).padBottom(pad2);
            cards.addListener(new ClickListener()    {
                @Override
                public void clicked(InputEvent e, float x, float y)    {
                    app.setCardDeck("GG");
                    app.mySetScreen(gotoScreen);
                }
            });
        }

        // Derived with ftox, so the set buttons scale the same way as the sample cards.
        float buttonHeight = MileRel.ftox(0.07);
        ButtonGroup bg = new ButtonGroup();

        set1Button = app.newPaddedTextButton(app.i18n("Set") + " 1", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Set 1 maps to false and set 2 to true, the same sense that getCardHires uses
                // below to pick the checked button.
                app.setCardSet(false);
            }
        }, 0, buttonHeight, true);
        set2Button = app.newPaddedTextButton(app.i18n("Set") + " 2", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                app.setCardSet(true);
            }
        }, 0, buttonHeight, true);

        bg.add(set1Button, set2Button);
        // Min and max of 1 plus uncheckLast mean clicking the other button moves the check instead
        // of refusing it, so exactly one set is always shown as chosen.
        bg.setMinCheckCount(1);
        bg.setMaxCheckCount(1);
        bg.setUncheckLast(true);

        // Programmatic setChecked does not fire a ClickListener, so this only shows the current
        // set and does not call setCardSet.
        if (app.getCardHires())
            set2Button.setChecked(true);
        else
            set1Button.setChecked(true);

        Table t3 = new Table();
        t3.add(set1Button).padRight(pad * 3);
        t3.add(set2Button);

        // Fills the cell to the right of deck 4 on the last row.
        t2.add(t3);

        t.add(t2).fill().expand();

        stage.addActor(t);
    }

    @Override
    protected void myRender(float delta) {
    }

    @Override
    public void deckChanged() {
        // Without clearing, init would add a second full-screen table on top of the old one.
        stage.clear();
        init();

        // Asks for a frame so the rebuilt layout appears even when libGDX is not rendering
        // continuously.
        Gdx.graphics.requestRendering();
    }
}
