/*
 * An end-of-game dialog that lists the outcome of a finished game in resTable. The constructor
 * wires OK to switch to gotoScreen and dock to reveal the game screen's dock button. resultUpdate
 * must be called before the dialog is shown. It stores the target screen, clears earlier rows and
 * computes a GameResult from the game's current state. From that result it adds rows for the
 * declarer's outcome, the declaration with its annotations, the bid line, any timeout or
 * resignation, and the score.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import net.milerel.common.GameDeclaration;
import net.milerel.common.GameResult;
import net.milerel.common.SimpleGame;
import net.milerel.common.SimpleState;

class GameEndDialog extends InfoDialog {

    Table resTable;
    MyScreen gotoScreen;

    GameEndDialog getThis() { return this; }

    public GameEndDialog(float height, float width, final Stage S, final MileRel app) {
        super(app.i18n("Game Finished"), height, width, 1, true, null, true, null, S, app);

        // gotoScreen is read only when OK is pressed, so the screen passed to the latest
        // resultUpdate call is used.
        setOkRunnable(new Runnable() {
            @Override
            public void run() {
                app.mySetScreen(gotoScreen);
            }
        });
        setDockRunnable(new Runnable() {
            @Override
            public void run() {
                app.gameScreen.dockButton.setVisible(true);
            }
        });

        Table T = this.getContentTable();
        T.setDebug(app.DEBUG);

        resTable = new Table();

        // result part will be added later, in resultUpdate()
        T.row();
        T.add(resTable).padLeft(4*app.PAD).padRight(4*app.PAD);
    }

    public void resultUpdate(SimpleGame game, final MileRel app, MyScreen gotoScreen) {
        this.gotoScreen = gotoScreen;
        // Clearing first stops repeated calls from stacking rows from earlier games.
        resTable.clearChildren();

        GameResult res = new GameResult();
        SimpleState state = game.getCurrentState();
        state.gameResult(res);
        if (res.unknown) {
            resTable.add(new Label("Unknown game result", app.skin));
            // An unknown result is reported to the server with the game id, and no further rows
            // are added.
            String msg = "report unknown result in game " + game.getId();
            app.send(msg);
            return;
        } else if (res.passed) {
            // all players have passed
            resTable.add(new Label("All players passed", app.skin));
            return;
        } else {
            // decl has won or lost.
            if (res.declarer >= 0) {
                // A declValue of zero or less counts as lost.
                final String declWon = " " + (res.declValue > 0 ? app.i18n("won") : app.i18n("lost"));
                Label l0 = new Label(game.getPlayerName(res.declarer) + declWon, app.skin);
                resTable.add(l0).row();

                GameDeclaration decl = state.getGameDeclaration();
                if (decl.type != -1) {
                    Table declTable = GameScreen.gameDeclTable(decl, app);
                    resTable.add(declTable).row();
                    String val = "";
                    // Type 5 skips the matador text; the sign picks "with" or "w/o" and the
                    // absolute value is shown, so matadors -2 gives "w/o 2".
                    if (decl.type != 5)
                        val += " " + (res.matadors > 0 ? app.i18n("with") : app.i18n("w/o")) + " " + Math.abs(res.matadors);
                    // Schwarz takes precedence over schneider, so only one of them is appended.
                    if (res.schwarz)
                        val += " schwarz";
                    else if (res.schneider)
                        val += " schneider";
                    if (res.overbid)
                        val += " " + app.i18n("overbid");
                    Label l = new Label(val, app.skin);
                    declTable.add(l);

                    String bidLine = app.i18n("Bid") + ": " + state.getMaxBid();
                    if (decl.type != 5) {
                        // For a lost game with an announcement, the line shows party 0's points or
                        // the one-trick note instead of the declarer's card points.
                        if (res.declValue < 0 && decl.schneiderAnnounced)
                            bidLine += " " + app.i18n("Defender points") + ": " + state.getPartyPoints(0);
                        else if (res.declValue < 0 && decl.schwarzAnnounced)
                            bidLine += " " + app.i18n("Defenders got 1 trick");
                        else
                            bidLine += " " + app.i18n("Card points") + ": " + res.declCardPoints;
                    }
                    resTable.add(new Label(bidLine, app.skin)).row();

                    // timeouts and resignations
                    if (res.timeout >= 0) {
                        resTable.add(new Label(app.i18n("Timeout") + ": " + game.getPlayerName(res.timeout), app.skin)).row();
                    } else if (res.resigned){
                        String resignedNames = "";
                        // d0 and d1 are the two seats after the declarer modulo 3; declarer 2
                        // gives d0 = 0 and d1 = 1.
                        int d0 = (res.declarer+1)%3;
                        int d1 = (res.declarer+2)%3;
                        // If the declarer resigned, only the declarer is named. Otherwise the
                        // names are ordered by resign value 1, then 2; for example,
                        // getResigned(1)==1 and getResigned(0)==2 with declarer 2 yields the names
                        // of seats 1 and then 0.
                        if (state.getResigned(res.declarer) > 0)
                            resignedNames = game.getPlayerName(res.declarer);
                        else {
                            if (state.getResigned(d0) == 1)
                                resignedNames += game.getPlayerName(d0);
                            else if (state.getResigned(d1) == 1)
                                resignedNames += game.getPlayerName(d1);
                            if (state.getResigned(d0) == 2)
                                resignedNames += " " + game.getPlayerName(d0);
                            else if (state.getResigned(d1) == 2)
                                resignedNames += " " + game.getPlayerName(d1);
                        }
                        resTable.add(new Label(app.i18n("Shortcut") + ": " + resignedNames, app.skin)).row();
                    }

                    // score
                    String score = "";
                    // The score adds or subtracts 50 by sign: 24 shows "24+50=74", -48 shows
                    // "-48-50=-98", and 0 falls to the minus branch as "0-50=-50".
                    if (res.declValue > 0)
                        score = res.declValue + "+50=" + (res.declValue+50);
                    else
                        score = res.declValue + "-50=" + (res.declValue-50);
                    resTable.add(new Label(app.i18n("Score") + ": " + score, app.skin)).row();
                } else {
                    resTable.add(new Label(app.i18n("No game declared"), app.skin)).row();
                    if (res.timeout >= 0)
                        resTable.add(new Label(app.i18n("Timeout") + ": " + game.getPlayerName(res.timeout), app.skin)).row();
                }
            } else {
                resTable.add(new Label(app.i18n("No declarer"), app.skin)).row();
                if (res.timeout >= 0)
                    resTable.add(new Label(app.i18n("Timeout") + ": " + game.getPlayerName(res.timeout), app.skin)).row();
            }
        }
        // Forces the content table to recompute its size after rows were replaced.
        this.getContentTable().layout();
    }
}
