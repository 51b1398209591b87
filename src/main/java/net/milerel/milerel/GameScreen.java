/*
 * Displays a three-player card game from one seat's point of view and sends that seat's moves to a
 * table in a room. Server messages replace `game` with `DeepCloner.clone(table.getGame())`, and
 * `gameChange()` then moves `stateIndex` to the last state. The player can step through earlier
 * states with `nextState` and `prevState`. `myRender` draws the state at `stateIndex`: three
 * hands, the current and previous trick, and per-seat labels. It also refreshes the `pickInfo`
 * boxes that `touchDown` hit-tests, and calls `showButtons` so panel visibility follows that
 * state. Frames are drawn only on request, so every handler that changes what is shown ends with
 * `requestRendering()`.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

import net.milerel.client.ServiceClient;
import net.milerel.common.Card;
import net.milerel.common.DeepCloner;
import net.milerel.common.GameDeclaration;
import net.milerel.common.GameResult;
import net.milerel.common.HandValueConstraint;
import net.milerel.common.Misc;
import net.milerel.common.Move;
import net.milerel.common.SimpleGame;
import net.milerel.common.SimpleState;
import net.milerel.common.Table;

public class GameScreen extends MyScreen {
    
    static final boolean TESTING = false;
    
    // Shows the current move 
    static final boolean SHOW_CURRENT_MOVE = false;

    /**
     * Screen-fraction sizes of the hand areas: the bottom hand is 0.39 of the height, and each top
     * hand is 0.26 high and 0.4 wide, placed at x=0 and x=0.6.
     */
    final double BOTTOM_YFRAC = 0.39;
    final double TOP_YFRAC = 0.26;
    final double WIDTH_2_3_FRAC = 0.4; 

    SpriteBatch batch;

    /**
     * `drawCtx` carries `selectedCards`, `markedCards` and the `pickInfo` list; `myRender` fills
     * `pickInfo` and `touchDown` reads it, so a click always tests against the last drawn frame.
     */
    DrawCards.Context drawCtx, prevDrawCtx;

    SimpleGame game = new SimpleGame(4);
    String roomId;
    Table table;
    String tableId;

    // The index of the game state we are currently displaying 
    int stateIndex = 0;
    /**
     * Only used in phase 3: 0 shows the skat-or-hand choice (`pickupPanel`) and 1 shows the hand
     * declaration (`handPanel`).
     */
    int handSkatIndex = 0;

    /**
     * Seat drawn at the bottom and on whose behalf moves are sent; a spectator views seat 0 with
     * `isPlayer` false.
     */
    int playerView = 2;
    boolean isPlayer = true;
    
    int sortMode = 3;

    int mouseDownSelected = -1;
    
    Button topSettingsButton;
    Button topInfoButton;
    
    /**
     * Per-slot prompt text such as "bid?", cleared and rebuilt for every slot on each render.
     */
    String moveReqs[] = {"", "", ""};
    
    PlayerTextPanel playerTextPanel;
    HandPanel handPanel; 
    NoHandPanel noHandPanel;
    BidPanel bidPanel;  
    AnswerPanel answerPanel; 
    PickupPanel pickupPanel;
    SortPanel sortPanel;
    SpecialButtonPanel specialButtonPanel;
    GameEndDialog gameEndDialog;
    EmptyPanel emptyPanel;
    DebugPanel debugPanel; 
    
    ShapeRenderer sr = new ShapeRenderer();

    public GameScreen(MileRel app) {
        super(app);

        // The end-of-game dialog is built once here rather than in `init()`, and starts hidden.
        gameEndDialog = new GameEndDialog(-1, -1, stage, app);
        gameEndDialog.hide();
        
        init();
    }

    public static String declString(GameDeclaration gd) {
        StringBuffer sb = new StringBuffer();

        boolean needSpace = false;
        switch (gd.type) {
        case 4:
            sb.append("Grand");
            needSpace = true;
            break;
        case 5:
            sb.append("Null");
            needSpace = true;
            break;
        }

        if (gd.ouvert) {
            if (needSpace)
                sb.append(" ");
            needSpace = true;
            sb.append("Ouvert");
            if (gd.type != 5)
                return sb.toString();
        }

        if (gd.hand) {
            if (needSpace)
                sb.append(" ");
            needSpace = true;
            sb.append("Hand");
        }

        if (gd.type != 5) {
            if (gd.schwarzAnnounced) {
                if (needSpace)
                    sb.append(" ");
                sb.append("Schwarz");
            } else if (gd.schneiderAnnounced) {
                if (needSpace)
                    sb.append(" ");
                sb.append("Schneider");
            }
        }
        return sb.toString();
    }

    public static com.badlogic.gdx.scenes.scene2d.ui.Table gameDeclTable(GameDeclaration gameDeclaration , MileRel app) {
        com.badlogic.gdx.scenes.scene2d.ui.Table table = new com.badlogic.gdx.scenes.scene2d.ui.Table();

        if (gameDeclaration.type == -1) {
            table.add(new Label("?", app.skin));
            return table;
        }

        String gdStr = declString(gameDeclaration);

        if (gameDeclaration.type == 5 || gameDeclaration.type == 4) {
            table.add(new Label(gdStr, app.skin));
        } else {
            table.add(new Image(app.getDeckSuit(gameDeclaration.type))).
                    width(16*MileRel.PAD).height(16*MileRel.PAD);
            table.add(new Label(gdStr, app.skin));
        }

        return table;
    }

    /**
     * Runs from the constructor and again from `deckChanged()` after `stage.clear()`, so it must
     * recreate every actor; the old `SpriteBatch` is disposed before a new one replaces it.
     */
    protected void init() {
        if (batch != null)
            batch.dispose();
        batch = new SpriteBatch();
        drawCtx = new DrawCards.Context(batch, app);
        prevDrawCtx = new DrawCards.Context(batch, app);

        emptyPanel = new EmptyPanel("EmptyPanel", this);
        debugPanel = new DebugPanel("DebugPanel", this);
        playerTextPanel = new PlayerTextPanel("PlayerTextPanel", this);
        sortPanel = new SortPanel("SortPanel", this);

        bidPanel = new BidPanel("BidPanel", this);
        answerPanel = new AnswerPanel("AnswerPanel", this);
        pickupPanel = new PickupPanel("PickupPanel", this);
        noHandPanel = new NoHandPanel("NoHandPanel", this);
        handPanel = new HandPanel("HandPanel", this);
        specialButtonPanel = new SpecialButtonPanel("SpecialButtonPanel", this);
        
        // The order of adding sets the drawing order, so `emptyPanel` lies underneath and the
        // button panels added later sit above it.
        stage.addActor(emptyPanel);
        stage.addActor(playerTextPanel);
        stage.addActor(debugPanel);
        stage.addActor(sortPanel);
        stage.addActor(bidPanel);
        stage.addActor(answerPanel);
        stage.addActor(pickupPanel);
        stage.addActor(noHandPanel);
        stage.addActor(handPanel);
        stage.addActor(specialButtonPanel);

        Texture icSettings = new Texture("images/icons/ic_settings_black_48dp.png");
        topSettingsButton = app.newPaddedImageButton(icSettings, 
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        app.mySetScreen(app.selectDeckScreen);
                    }
                }, 0.0f, app.ftoy(0.1052631), false);
        // The settings and info buttons straddle the horizontal centre at 85% of the height: with
        // w the button height turned into a width fraction by `fytofx`, they start at 0.5-1.25w
        // and 0.5+0.25w.
        topSettingsButton.setPosition(app.ftox(0.5 - app.fytofx(0.1052631)*1.25), 
                    app.ftoy(0.85));
        topSettingsButton.setVisible(false);
        stage.addActor(topSettingsButton);

        Texture icInfo = new Texture("images/icons/ic_info_black_48dp.png");
        topInfoButton = app.newPaddedImageButton(icInfo, 
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        app.mySetScreen(app.gameHelpScreen);
                    }
                }, 0.0f, app.ftoy(0.1052631), false);
        topInfoButton.setPosition(app.ftox(0.5 + app.fytofx(0.1052631)*0.25), 
                app.ftoy(0.85));
        topInfoButton.setVisible(false);
        stage.addActor(topInfoButton);

        Texture icBack = new Texture("images/icons/ic_keyboard_arrow_left_black_48dp.png");
        // The back button is pushed against the right edge and centred vertically; clicking it
        // brings the end dialog back and hides the button itself.
        dockButton = app.newPaddedImageButton(icBack, 
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        gameEndDialog.show(); 
                        dockButton.setVisible(false);
                    }
                }, 0.0f, app.ftoy(0.1052631), false);
        dockButton.setPosition(app.ftox(1.0 - app.fytofx(0.1052631)), 
              app.ftoy(0.5 - 0.1052631/2.));
        dockButton.setVisible(false);
        stage.addActor(dockButton);


        emptyPanel.setVisible(true);
        // Only touches whose topmost hit actor is the `EmptyPanel` go on to card picking, so
        // touches on panels or buttons never select a card. Returning false leaves the touch
        // unclaimed.
        stage.addListener(
                new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        Actor a = stage.hit(x, y, true);
                        if (a instanceof EmptyPanel) {
                            // `getThis()` is needed because inside the anonymous listener `this`
                            // and an unqualified `touchDown` would refer to the listener itself.
                            getThis().touchDown(x, y);
                        }
                        return false;
                    }
                });
        
        playerTextPanel.setVisible(true);
        debugPanel.setVisible(false);
    }

    
    /**
     * Draws fixed bitmask hands and a fixed three-card trick at the normal layout positions,
     * independent of any game state.
     */
    public void myRenderTest(float delta) {
        batch.setProjectionMatrix(app.camera.combined);

        DrawCards.drawHand(0b1111111111, 10, 0, 0,
                app.ftox(1.0), app.ftoy(BOTTOM_YFRAC), false, "center", -1, "", drawCtx, sr);

        DrawCards.drawHand(0b111111111100000000, 12, 0, app.ftoy(0.74), app.ftox(WIDTH_2_3_FRAC), 
                app.ftoy(TOP_YFRAC), false, "center", -1, "", drawCtx, sr);
        DrawCards.drawHand(0b1111111111000000000000, 10, app.ftox(0.6), app.ftoy(0.74), app.ftox(WIDTH_2_3_FRAC), 
                app.ftoy(TOP_YFRAC), false, "center", -1, "", drawCtx, sr);

        ArrayList<Card> trick = new ArrayList<Card>();
        trick.add(Card.newCard(0, 1));
        trick.add(Card.newCard(0, 2));
        trick.add(Card.newCard(0, 3));
        DrawCards.drawTrick(trick, 2, app.ftox(0.5), app.ftoy(0.565), 
                app.ftox(0.145), app.ftox(0.145)*app.getDeckHWRatio()*0.6, 0.35, 0.4, drawCtx);

        DrawCards.drawTrick(trick, 2, app.ftox(0.5), app.ftoy(0.87), 
                app.ftox(0.115), app.ftox(0.115)*app.getDeckHWRatio()*0.55, 0.3, 0.4, drawCtx);

        stage.act();
        stage.draw();
    }

    Button dockButton;

    /**
     * Requires at least one state in `game`; it jumps the view to the newest state and clears card
     * selections, dropping any browsing position.
     */
    private void gameChange() {
        drawCtx.clearSelections();
        
        // if this is a new game set the stateIndex to be the end of it
        stateIndex = game.getStateNum()-1;
        handSkatIndex = 0;
    }

    // Forces rendering on the next frame (rendering is not continuous).
    public static void requestRendering() {
    	Gdx.graphics.requestRendering();	
    }

    public void nextStateDraw() {
    	Misc.msg("next");
    	nextState();
    	requestRendering();
    }
    public void prevStateDraw() {
    	Misc.msg("prev");
    	prevState();
    	requestRendering();
    }

    /**
     * Steps one view forward. A phase-3 state takes two steps, first from the skat view to the
     * hand view and then to the next state. For example, at a phase-3 state with `handSkatIndex` 0
     * the first call only sets it to 1.
     */
    private void nextState() {
        // Move forward unless we have already reached the end
        if (stateIndex < game.getStateNum()-1) {

            if (game.getState(stateIndex).getPhase() == 3 &&
                handSkatIndex == 0) {
                // In the skat/hand phase, first step from the skat view to the hand view
                // before moving to the next state.

                handSkatIndex = 1;
                return;
            }

            stateIndex++;
            handSkatIndex = 0;
        }

        // If this takes us to nature's move, skip to the next state
        if (stateIndex < game.getStateNum()-1 &&
                game.getState(stateIndex).getToMove() == 4) {
            stateIndex++;
        }

    }

    /**
     * Never goes below index 1 and always returns to the skat view. Example: from 5, if state 4
     * has mover 4, the view lands on 3.
     */
    private void prevState() {
        handSkatIndex = 0;

        if (stateIndex > 1) {
            stateIndex--;
        }
        if (stateIndex > 1) {
            if (game.getState(stateIndex).getToMove() == 4) {
                stateIndex--;
            }
        }
    }

    /**
     * "SC" and "RE" may be sent when it is not this viewer's turn; all other moves only on
     * playerView's turn. Legality is checked by making the move for playerView and undoing it. An
     * illegal move is dropped without feedback.
     */
    public void sendMove(String m) {
        // "SC" and "RE" skip the turn check; every other move needs `game.getToMove()` to equal
        // `playerView`.
        if (!"SC".equals(m) && !"RE".equals(m)) {
            if (game.getToMove() != playerView) {
                return;
            }
        }

        String err = game.makeMove(playerView, m, null);
        if (err != null) {
            return;
        }
        game.undoMove();
        
        // After the trial `undoMove`, `sendToTable` applies the move again locally and jumps the
        // view to the newest state.
        sendToTable("play " + m);
        requestRendering();
    }

    /**
     * Any string containing "play" is also applied to the local game for `game.getOwner()`, using
     * the second space-separated token. For example, "play C.x.y" makes the move "C.x.y".
     */
    private void sendToTable(String s) {
        app.send("room " + roomId + " table " + table.getId() + " " + table.getViewerName() + " " + s);

        int idx = s.indexOf("play");
        if (idx > -1) {
            String ms[] = s.split(" ");
            String m = ms[1];

            game.makeMove(game.getOwner(), m, null);

            gameChange();  // This sets stateIndex...
            requestRendering();
        }
    }

    /**
     * Builds the ".<skat0>.<skat1>" suffix from the skat cards of the displayed state, which the
     * no-hand declarations append to their game letter.
     */
    private String getSkat() {
        SimpleState state = game.getState(stateIndex);
        return "." + state.getSkat0() + "." + state.getSkat1();
    }

    private void noHandButtonGrand() {
        // `sendToTable` makes the declaration on the local game; the `undoMove` that follows takes
        // it back so that only the sent message stands.
        sendToTable("play G" + getSkat());
        game.undoMove();
    }
    private void noHandButtonNull() {
        sendToTable("play N" + getSkat());
        game.undoMove();
    }
    
    private void noHandButtonNullOuvert() {
        sendToTable("play NO" + getSkat());
        game.undoMove();
    }
    
    private void noHandButtonClubs() {
        sendToTable("play C" + getSkat());
        game.undoMove();
    }
    private void noHandButtonSpades() {
        sendToTable("play S" + getSkat());
        game.undoMove();
    }
    private void noHandButtonHearts() {
        sendToTable("play H" + getSkat());
        game.undoMove();
    }
    private void noHandButtonDiamonds() {
        sendToTable("play D" + getSkat());
        game.undoMove();
    }

    /**
     * Only logs through `Misc.err`; nothing is sent.
     */
    private void cardDeclButtonLast() {
        Misc.err("implement A");
    }
    private void cardDeclButtonShow() {
        // These go through `sendToTable` directly, so they bypass `sendMove`'s turn and trial-move
        // check.
        sendToTable("play SC");
    }
    private void cardDeclButtonThrow() {
        sendToTable("play RE");
    }

    private void cardDefButtonLast() {
        Misc.err("implement B");
    }
    private void cardDefButtonResign() {
        sendToTable("play RE");
    }
    
    /**
     * Visibility depends on the displayed state, not the newest one. Bid and answer panels appear
     * on the viewer's turn in phases 1 and 2, pickup and hand panels in phase 3 depending on
     * `handSkatIndex`, the no-hand panel in phase 5, and special buttons in phase 6.
     */
    private void showButtons() { 
    	
    	SimpleState state = game.getState(stateIndex);
        int phase = state.getPhase();
        int maxBid = state.getMaxBid();

        boolean myTurn = playerView == state.getToMove();

        bidPanel.setVisible(myTurn && phase == 1);
        if (phase == 2) {
            answerPanel.setText("" + state.getMaxBid() + "?");
        }
        answerPanel.setVisible(myTurn && phase == 2);

        pickupPanel.setVisible(myTurn && phase == 3 &&
            handSkatIndex == 0);
        
        boolean showHandPanel = myTurn && phase == 3 &&
                handSkatIndex == 1;

        // Null and Null Ouvert buttons are offered only while the highest bid does not exceed
        // their limit: 35 and 59 here, 23 and 46 for the no-hand panel.
        handPanel.showNullButton(maxBid <= 35);
        handPanel.showNullOuvertButton(maxBid <= 59);
        
        // `reset()` runs only when the hand panel goes from hidden to shown, so choices made in it
        // survive the re-renders in between.
        if (!handPanel.isVisible() && showHandPanel) {
            handPanel.reset();
        }
        handPanel.setVisible(myTurn && showHandPanel);

        boolean noHandActive = myTurn && phase == 5;
        
        noHandPanel.showNullButton(maxBid <= 23);
        noHandPanel.showNullOuvertButton(maxBid <= 46);
        noHandPanel.setVisible(myTurn && noHandActive);

        // Special buttons during card play; the show button only for the declarer.
        specialButtonPanel.setVisible(phase == 6);
        specialButtonPanel.showButton.setVisible(playerView == state.getDeclarer());
 
        // Sorting is offered in phases 1 to 5, while no declarer is known or to the declarer only.
        sortPanel.setVisible(phase > 0 && phase < 6 && 
        		             (state.getDeclarer() < 0 || playerView == state.getDeclarer()));

        topSettingsButton.setVisible(phase < 6);
        topInfoButton.setVisible(phase < 6);
        // The back button is forced hidden outside phase 7; in phase 7 its visibility is left as
        // set elsewhere.
        if (phase != 7) {
            dockButton.setVisible(false);
        }
    }

    /**
     * Formats one seat's hand-value bounds. Open bounds give "?", a lower bound only gives "≥min",
     * an upper bound only gives "≤max" (or "<18" when it is 0), equal bounds give "=v", and
     * otherwise "min..max", e.g. 20 and 24 give "20..24".
     */
    String bidRange(HandValueConstraint hv, int player) {
        if (hv.min[player] == HandValueConstraint.MIN_VAL && hv.max[player] == HandValueConstraint.MAX_VAL) {
            return "?";
        } else if (hv.min[player] > HandValueConstraint.MIN_VAL && hv.max[player] == HandValueConstraint.MAX_VAL) {
            return "\u2265" + hv.min[player];
        } else if (hv.min[player] == HandValueConstraint.MIN_VAL && hv.max[player] < HandValueConstraint.MAX_VAL) {
            if (hv.max[player] == 0) {
                return "<18";
            } else {
                return "\u2264" + hv.max[player];
            }
        } else if (hv.min[player] == hv.max[player]) {
            return "=" + hv.min[player];
        } else {
            return hv.min[player] + ".." + hv.max[player];
        }
    }
   
    @Override
    public void myRender(float delta) {
        batch.setProjectionMatrix(app.camera.combined);

        SimpleState state = game.getState(stateIndex);
        int gameType = state.getGameDeclaration().type;
        int toMove = state.getToMove();
        int phase = state.getPhase();
        
        // Hand bits for player positions 0-2
        int[] hand = new int[3];
        ArrayList<Move> moveHist = game.getMoveHist();

        HandValueConstraint bidRange = new HandValueConstraint();
        // The bounds are computed from `game` up to `stateIndex + 1`, so the labels match the
        // displayed state rather than the newest one.
        bidRange.set(game, stateIndex + 1);

        drawCtx.markedCards.clear();
        
        // On the viewer's turn the selection is cleared each frame, except in phase 5, where the
        // two picked discards must persist and the skat cards are marked.
        if (toMove == playerView) {
            if (phase == 5) {
                drawCtx.markedCards.add(state.getSkat0());
                drawCtx.markedCards.add(state.getSkat1());
            } else {
                drawCtx.selectedCards.clear();
            } 
        }
        
        // Sort by the declared game type unless sort button 5 is checked
        if (gameType != -1 && !sortPanel.sortButtons[5].isChecked()) {
            if (gameType == 4) {
                sortMode = 3;
            } else {
                sortMode = gameType;
            }
        }
        
        if (phase == 7) {
            GameResult res = new GameResult();
            state.gameResult(res);
            GameDeclaration gd = state.getGameDeclaration();
            // When everyone passed or a hand game was played, the two skat cards are shown
            // overlapping to the right of centre.
            if (res.passed || (gd.type != -1 && gd.hand)) {
                // The skat was not picked up, so show it at the end of the game
                double cardWidth = app.ftox(0.145);
                double cardHeight = cardWidth*app.getDeckHWRatio()*0.65;
                DrawCards.drawCard(state.getSkat1(), app.ftox(0.68)+cardWidth, app.ftoy(0.5), 
                        cardWidth, cardHeight, drawCtx);
                DrawCards.drawCard(state.getSkat0(), app.ftox(0.73), app.ftoy(0.5), 
                        cardWidth, cardHeight, drawCtx);
            }
        }
        
        ArrayList<Card> trick = state.getTrick();
        int trickSize = trick.size();
       
        // Draw the trick in the center of the display
        int trickIdx = stateIndex;
        // Walks back through the move history once per card in the trick, skipping moves that are
        // not cards. For example, with 2 cards and `stateIndex` 20, if moves 19 and 18 are cards
        // then `trickIdx` becomes 18. The state there is the one whose mover led the trick.
        for (int i = 0; i < trickSize; i++) {
            do {
                trickIdx--;
            } while (Card.fromString(moveHist.get(trickIdx).action) == null);
        }
        int trickOwner = game.getState(trickIdx).getToMove();

        // Adding 6 before taking mod 3 keeps the relative seat non-negative. For example, owner 0
        // seen from seat 2 gives (0-2+6)%3 = 1.
        DrawCards.drawTrick(trick, (trickOwner - playerView + 6)%3, app.ftox(0.5), app.ftoy(0.575), 
                app.ftox(0.15), app.ftox(0.15)*app.getDeckHWRatio()*0.63, 0.35, 0.4, drawCtx); 

        ArrayList<Card> prevTrick = new ArrayList<Card>();
        int i = stateIndex-1;
        int previousOwner = -1;
        // Collects card moves backwards until it holds the current trick's cards plus three more.
        // The earliest of those three gives `previousOwner`.
        while (i >= 0) {
            Card c = Card.fromString(moveHist.get(i).action);
            if (c != null) {
                prevTrick.add(0, c);
                if (prevTrick.size() >= trickSize+3) {
                    previousOwner = moveHist.get(i).source;
                    break;
                }
            }
            i--;
        }

        // Draw the previous trick in a smaller window
        if (i >= 0) {
            for (int j = 0; j < trick.size(); j++) {
                prevTrick.remove(prevTrick.size()-1);
            }

            DrawCards.drawTrick(prevTrick, (previousOwner - playerView + 6)%3, app.ftox(0.5), 
                    app.ftoy(0.875), app.ftox(0.13), 
                    app.ftox(0.13)*app.getDeckHWRatio()*0.5, 0.3, 0.4, drawCtx); 
        }

        for (int j = 0; j < 3; j++) {
            // Slot j maps to seat (playerView+j)%3, the same order as the hands drawn below. The
            // label shows the seat as seat+1, and a name in braces is not at the table.
            int seat = (playerView + 3 + j)%3;
            String info = game.getPlayerName(seat);
            if (table != null) {
                int k = table.playerAtTableIndex(info);
                if (k < 0) {
                    info = "{" + info + "}";
                }
            }
            info = "" + (seat + 1) + " " + info + " [" + bidRange(bidRange, seat) + "]";
           
            moveReqs[j] = "";
            playerTextPanel.gameDeclTables[j].clearChildren();
            // The declarer's slot shows the declared game, or just "Declarer" before a game type
            // is chosen.
            if (state.getDeclarer() >= 0 && state.getDeclarer() == seat) {
                if (state.getGameDeclaration().type != -1) {
                    playerTextPanel.gameDeclTables[j].add(gameDeclTable(state.getGameDeclaration(), app)); 
                } else {
                    playerTextPanel.gameDeclTables[j].add(new Label(app.i18n("Declarer"), app.skin));
                }
            }

            if (seat == toMove) {
                if (phase == 1) {
                    moveReqs[j] = app.i18n("bid?");
                } else if (phase == 2) {
                    moveReqs[j] = app.i18n("answer?");
                } else if (phase == 6) {
                    moveReqs[j] = app.i18n("card?");
                } else if (phase == 3 && handSkatIndex == 0) {
                    moveReqs[j] = app.i18n("skat or hand?");
                } else if (phase == 3 && handSkatIndex == 1) {
                    moveReqs[j] = app.i18n("hand?");
                } else if (phase == 5) {
                    moveReqs[j] = app.i18n("discard/declare?");
                }
            }

            playerTextPanel.infoLabels[j].setText(info);
        }
        for (int j = 0; j < 3; j++) {
            hand[j] = state.getHand(j);
        }

        Array<Card> mainPhaseMarked = new Array<Card>();

        // Card of the next move in the history, if any
        if (stateIndex < moveHist.size()) {
            Move m = moveHist.get(stateIndex);
            Card c = Card.fromString(m.action);
            if (c != null) {
                mainPhaseMarked.add(c);
            }
        }
        // While discarding, the skat bits are merged into the mover's hand so that the hand is
        // drawn with the skat cards included.
        if (phase == 5) {
            mainPhaseMarked.add(state.getSkat0());
            mainPhaseMarked.add(state.getSkat1());
            hand[toMove] |= state.getSkatBits(); 
        }

        // The pick info is rebuilt while drawing and used in the touchDown() handler
        drawCtx.pickInfo.clear();

        // Own cards can be picked while playing or discarding
        boolean currentlySelecting = phase == 6 || phase == 5;

        // Bottom (for playerView)
        DrawCards.drawHand(hand[playerView], state.numCards(playerView), 0, 0,
                app.ftox(1.0), app.ftoy(BOTTOM_YFRAC),
                currentlySelecting, "center", sortMode, "down", drawCtx, sr);

        // Left 
        int otherPlayer = (playerView+1)%3;
        // Hands with 9 or more cards are pushed toward the outer edge, left for the left seat and
        // right for the right seat; smaller hands are centred.
        String placement = state.numCards(otherPlayer) < 9 ? "center" : "left";

        DrawCards.drawHand(hand[otherPlayer], state.numCards(otherPlayer), 0, app.ftoy(0.74),
                app.ftox(WIDTH_2_3_FRAC), app.ftoy(TOP_YFRAC), 
                false, placement, sortMode, "up", drawCtx, sr);

        // Right 
        otherPlayer = (otherPlayer + 1)%3;
        placement = state.numCards(otherPlayer) >= 9 ? "right" : "center";
        DrawCards.drawHand(hand[otherPlayer], state.numCards(otherPlayer), app.ftox(0.6), app.ftoy(0.74),
                app.ftox(WIDTH_2_3_FRAC), app.ftoy(TOP_YFRAC), 
                false, placement, sortMode, "up", drawCtx, sr);


        // Runs after drawing every frame, so panel visibility always follows the displayed state.
        showButtons();

        playerTextPanel.updateClocks();
    }
    
    /**
     * True only for a seated player who is not party 1, while the game has not ended, when the
     * `getResigned` values of the seats other than the declarer and the owner sum to exactly 1.
     */
    private boolean shouldShowResignationPopup() {
        int myPlayerIndex = game.getOwner();
        SimpleState state = game.getCurrentState();

        if (state.getParty(myPlayerIndex) == 1) {
            return false;
        }
        if (!isPlayer) {
            return false;
        }
        if (state.getPhase() == 7) {
            return false;
        }

        int numPlayersResigned = 0;
        for (int p = 0; p < 3; p++) {
            if (p != state.getDeclarer() && p != myPlayerIndex) {
                numPlayersResigned += state.getResigned(p);
            }
        }

        if (numPlayersResigned == 1) {
            // The other player has resigned
            return true;
        }

        return false;
    }

    private void touchDown(float x, float y) {
        int idx = 0;
        PickInfo p = null;
        // Searches from the last drawn card back to the first, so where cards overlap the one
        // drawn on top wins. Boxes are centred on (mx, my) with strict edges. A miss leaves `idx`
        // at -1.
        for (idx = drawCtx.pickInfo.size()-1; idx >= 0; idx--) {
            p = drawCtx.pickInfo.get(idx);
            if ((x > p.mx - p.w/2) && (x < p.mx + p.w/2) &&
                    (y > p.my - p.h/2) && (y < p.my + p.h/2)) {
                break;
            }
        }

        if (idx >= 0) {
            SimpleState state = game.getState(stateIndex);
            int phase = state.getPhase();

            // This was a hit!
            if (phase == 6) {
                sendMove(p.card.toString());
            } else if (phase == 5) {
                // In phase 5, a click toggles a card's selection, with at most two cards selected
                // at once for the discard.
                if (drawCtx.selectedCards.contains(p.card)) {
                    drawCtx.selectedCards.remove(p.card);
                } else if (drawCtx.selectedCards.size() < 2) {
                    drawCtx.selectedCards.add(p.card);
                }
            }
        	requestRendering();
        }
    }

    public void handleTableStartMsg(ServiceClient.TableStartMsg msg) {
        roomId = msg.roomId;
        table = msg.table;
        game = (SimpleGame) DeepCloner.clone(table.getGame());
    
        isPlayer = true;
        // A viewer who is not seated in the game watches from seat 0 as a spectator.
        playerView = table.playerInGameIndex(msg.player);
        if (playerView < 0) {
            playerView = 0;
            isPlayer = false;
        }
        	
        setBid();
    
        gameChange();

        // `postRunnable` hides the dialog on the rendering thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                gameEndDialog.hide();
            }
        });
        requestRendering();
    }

    void setBid() {
    
        SimpleState s = game.getCurrentState();
    
        if (s.getPhase() == 1) {
            // During bidding, preloads the bid panel with the next legal bid above the current
            // highest bid.
            int b = SimpleState.nextLegalBid(s.getMaxBid());
            bidPanel.setBid(b);
        }
    }

    public void handleTablePlayMsg(ServiceClient.TablePlayMsg msg) {
        game = (SimpleGame) DeepCloner.clone(table.getGame());
        setBid();
        
        gameChange();
        requestRendering();
    }

    public void handleTableEndMsg(ServiceClient.TableEndMsg msg) {
        table = msg.table;
    
        game = (SimpleGame) DeepCloner.clone(table.getGame());
    
        // Declared final so the runnable below can use the room's table screen.
        final RushSkatTableScreen gotoScreen = app.tableScreenOf(msg.roomId);
    
        gameChange();
    
        // Runs on the rendering thread: it fills and shows the end dialog, then posts the summary
        // to the table screen.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                GameScreen.this.gameEndDialog.resultUpdate(game, app, gotoScreen);
                GameScreen.this.gameEndDialog.show();
    
                reportGame(gotoScreen);
            }
        });
    }

    /**
     * Builds a one-line summary in this order: all passed, then a declarer result, then a timeout;
     * if none of these applies, only the "Game N: " prefix is sent.
     */
    void reportGame(RushSkatTableScreen gotoScreen) {
        GameResult result = new GameResult();
        game.getCurrentState().gameResult(result);
    
        String msg = app.i18n("Game") + " " + table.getGameNum() + ": ";
        if (result.passed) {
            msg += app.i18n("all players passed");
        } else if (result.declarer >= 0) {
            int declPoints;
            // Points shown are 50+value for a win and 50-value for a loss. For example, value 24
            // gives "won 74" and value -48 gives "lost 98"; a value of 0 counts as a loss of 50.
            if (result.declValue > 0) {
                declPoints = 50+result.declValue;
            } else {
                declPoints = -(result.declValue-50);
            }
            if (result.declValue > 0) { 
                msg += app.i18n("{0} won {1} points", game.getPlayerName(result.declarer), declPoints);
            } else {
                msg += app.i18n("{0} lost {1} points", game.getPlayerName(result.declarer), declPoints);
            }
        } else if (result.timeout >= 0) {
            msg += app.i18n("player {0} timeout", 
                    game.getPlayerName(result.timeout));
        }
    
        gotoScreen.appendMsg(msg);
    }

    @Override
    public void show() {
        super.show();

        // Any mode other than -1 is reset to 3 whenever the screen is shown.
        int m = sortPanel.getSortMode();
        // Set the default mode when this screen opens up
        // (-1 is kept as it is)
        if (m != -1) {
            m = 3;
            sortPanel.setSortMode(m);
        }
        sortMode = m;

        setBid();
    }

    @Override
    public void deckChanged() {
        // Clearing the stage removes every actor, so `init()` rebuilds the panels and buttons, and
        // `gameChange()` resets the view to the newest state.
        stage.clear();
        init();
        gameChange();
        requestRendering();
    }

    // Updates the clocks on the UI thread.
    @Override
    protected void tick() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
                public void run() {
                playerTextPanel.updateClocks();
                Gdx.graphics.requestRendering();
            }
        });
    }

    private GameScreen getThis() {
        return this;
    }
}
