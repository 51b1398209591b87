/*
 * Drives the screen for a single game table: a title with the game count, a per-seat results grid,
 * a scrolling message history with a text input, and Ready/Last Game buttons. handleTableJoinedMsg
 * stores the room and table ids that every outgoing command embeds, so commands only address the
 * table after it has run. Yell and state handlers post their UI changes through
 * Gdx.app.postRunnable. The state handler also keeps the latest table in currentTable, which tick
 * reads to refresh the per-seat countdown labels. appendMsg and the history table's layout
 * override share the textAdded flag to scroll to the newest line.
 */
package net.milerel.milerel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import net.milerel.client.ServiceClient;
import net.milerel.common.Table;

public class RushSkatTableScreen extends MyScreen {
    /**
     * Latest table from a state message; null until the first one arrives, and tick does nothing
     * while it is null.
     */
    Table currentTable;
    String roomId;
    String tableId;
    long tableStateMsgTimeMs;
    final boolean TESTING = false;
    final double TEXT_WIDTH_FRAC = 0.9; // fraction of screen width
    final double INPUT_WIDTH_FRAC = 0.75;
    /**
     * Set by appendMsg and cleared by the history table's layout, so the view scrolls to the
     * bottom once per batch of new text.
     */
    boolean textAdded = false;

    /**
     * When true, the title reads "XSkat" instead of "RushSkat" and the Last Game button is
     * omitted.
     */
    boolean xskatVersion;
    Label  titleLabel;
    com.badlogic.gdx.scenes.scene2d.ui.Table resultTable;
    Label  msgHist;
    TextField textInput;
    ScrollPane msgScrollPane;

    /**
     * One countdown label per seat. The same instances are re-added on every results rebuild so
     * tick's updates stay visible; seat indices must stay below 4.
     */
    Label [] remReadyTimeLabels;
	
    public RushSkatTableScreen (final MileRel skg, boolean xskatVersion) {
		super(skg);
        // Stored before the layout is built because it decides below whether the Last Game button
        // exists.
        this.xskatVersion = xskatVersion;
        com.badlogic.gdx.scenes.scene2d.ui.Table root = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        root.setDebug(skg.DEBUG_LAYOUT);
        root.setFillParent(true);
		com.badlogic.gdx.scenes.scene2d.ui.Table titleTab = new com.badlogic.gdx.scenes.scene2d.ui.Table ();
        titleTab.left().pad(skg.PAD * 2);
        ImageButton backButton = 
			skg.newPaddedImageButton(new Texture("images/icons/ic_arrow_back_black_48dp.png"), 
					new ClickListener()
					{
						public void clicked(InputEvent event, float x, float y) {
                            // The leave command identifies this client by its service-client id
                            // together with the stored room and table ids.
                            skg.send("room "+roomId+" table "+tableId+" "+skg.getServiceClient().getClientId()+" leave");
						}
					}, 0, MileRel.ftoy(0.1052631), false);
        titleTab.add(backButton);				 
        titleLabel = new Label("", skg.skin);
        titleLabel.setAlignment(Align.center);
        titleTab.add(titleLabel)
            .center().expandX().fillX();
        root.add(titleTab).fillX().expandX();
        root.row();

        // Left empty here; handleTableStateMsg clears and refills this grid on every state
        // message.
        root.add(resultTable = new com.badlogic.gdx.scenes.scene2d.ui.Table());
        root.row();        

        
        com.badlogic.gdx.scenes.scene2d.ui.Table histTable = new com.badlogic.gdx.scenes.scene2d.ui.Table() {
                // Scrolling runs after super.layout() because the scroll pane only knows the new
                // content height once layout has run; setting the percentage earlier would scroll
                // to the old bottom.
                @Override public void layout () {
                    super.layout();
                    if (textAdded) {
                        // scroll to the newest message
                        textAdded = false;
                        msgScrollPane.setScrollPercentY(1.0f);
                        msgScrollPane.setScrollPercentX(0.0f);
                    }
                }};
        textInput = new TextField("", skg.skin);

        textInput.setTextFieldListener(new TextField.TextFieldListener()
            {public void keyTyped (TextField textField, char key) {
                    // Only Enter submits the line; other keys just edit the field.
                    if (key == '\r' || key == '\n') {
                        String text = textField.getText();
                        // The exact text "@" sends the rand command and is echoed as a readable
                        // note instead of the bare symbol. Any other text is only appended to the
                        // local history.
                        if (text.equals("@")) {
                            // "@" toggles random play
                            skg.send("room "+roomId+" table "+tableId+" "+
                                     skg.getServiceClient().getClientId()+" rand");
                            text = "toggle random play";
                        }
                        // An empty line is turned into a single space, so pressing Enter on an
                        // empty field still adds a line.
                        if (text.length() == 0) {
                            text = " ";
                        }
                        appendMsg(text);
                        textField.setText("");
                    }
                }});
        com.badlogic.gdx.scenes.scene2d.ui.Table msgTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        msgHist = new Label("", skg.skin);
        msgHist.setWrap(true);
        // The style is copied before its background is changed, so the skin's shared label style
        // stays untouched while the history takes the text field's background.
        Label.LabelStyle lstyle = new Label.LabelStyle(msgHist.getStyle());
        lstyle.background = textInput.getStyle().background;
        msgHist.setStyle(lstyle);

        msgTable.add(msgHist).width(MileRel.ftox(0.93));
        msgScrollPane = new ScrollPane(msgTable, skg.skin);
        // The vertical bar is always shown, with the scroll bars positioned so the vertical one
        // sits on the right.
        msgScrollPane.setForceScroll(false, true);
        msgScrollPane.setScrollBarPositions(false, true);
        ScrollPane.ScrollPaneStyle pstyle = new ScrollPane.ScrollPaneStyle (msgScrollPane.getStyle());
        pstyle.background = textInput.getStyle().background;
        msgScrollPane.setStyle(pstyle);
        histTable.add(msgScrollPane).pad(skg.PAD * 2).fill().expand()
            .padTop(skg.PAD * 2).padBottom(skg.PAD * 2);
        root.add(histTable).expandY().fillY().expandX().fillX();
        root.row();        
        root.add(textInput).width(MileRel.ftox(INPUT_WIDTH_FRAC)).padBottom(skg.PAD * 2);
        root.row();
        com.badlogic.gdx.scenes.scene2d.ui.Table butTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        if (!xskatVersion) {
            butTable.add(skg.newPaddedTextButton(skg.i18n("Last Game"),
                                                 new ClickListener()
                                                 { public void clicked(InputEvent ev, float x, float y) {
                                                         // Sends a fixed token as a table yell;
                                                         // handleTableYellMsg turns it into a localized
                                                         // sentence when it comes back.
                                                         skg.send("room "+roomId+" table "+tableId+" "+
                                                                  skg.getServiceClient().getClientId()+" yell @@@_Last_Game_Msg");
                                                     }}, 0, 0, false))
                .padRight(skg.PAD * 8);
        }
        butTable.add(skg.newPaddedTextButton(skg.i18n("Ready"),
                                             new ClickListener()
                                             { public void clicked(InputEvent ev, float x, float y) {
                                                     skg.send("room "+roomId+" table "+tableId+" "+
                                                              skg.getServiceClient().getClientId()+" ready");
                                                 }}, 0, 0, false));
        root.add(butTable).padBottom(skg.PAD * 2);
        stage.addActor(root);
        // Gives the history pane scroll focus so scroll-wheel input moves the messages.
        stage.setScrollFocus(msgScrollPane);
        
        this.remReadyTimeLabels = new Label[4];
        for (int seat = 0; seat < 4; seat++) {
            remReadyTimeLabels[seat] = new Label("", skg.skin);
        }
    }
    void appendMsg (String msg) {
        this.textAdded = true;	               
        // Each message is preceded by a newline. After welcomeMsg clears the history, the text
        // therefore starts with an empty first line.
        msgHist.setText(msgHist.getText() + "\n" + msg);	               
    }

	public void handleTableJoinedMsg (final ServiceClient.TableJoinedMsg joinedMsg) {
        this.roomId = joinedMsg.roomId;
        this.tableId = joinedMsg.tableId;
    }
    public void handleTableYellMsg (final ServiceClient.TableYellMsg yellMsg) {
        String trg = yellMsg.text;
        // The Last Game token is translated locally, so each client shows the sentence in its own
        // language.
        if ("@@@_Last_Game_Msg".equals(trg)) {
            trg = app.i18n("I have to leave after the next game");
        }
        final String txt = trg;
        final String from = yellMsg.from;
        // Posted to the application thread, which runs it before the next frame; txt and from are
        // final copies so the anonymous Runnable can capture them.
        Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    appendMsg(from + ": " + txt);
                }});
    }
	public void handleTableStateMsg (final ServiceClient.TableStateMsg tableStateMsg) {
        final Table table = tableStateMsg.table;
        currentTable = table;
        // The four name lists are copied into new ArrayLists before posting, so the deferred
        // runnable works on these snapshots.
        final List<String> joined = new ArrayList(tableStateMsg.joined);
        final List<String> reconnected = new ArrayList(tableStateMsg.reconnected);
        final List<String> disconnected = new ArrayList(tableStateMsg.disconnected);
        final List<String> left = new ArrayList(tableStateMsg.left);
        tableStateMsgTimeMs = System.currentTimeMillis();
        Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Removes the previous header and seat rows so the grid is rebuilt from
                    // scratch each time.
                    resultTable.clearChildren();
                    String tit = xskatVersion ? "XSkat" : "RushSkat";
                    titleLabel.setText(tit + " " + app.i18n("Table") + " : " + table.getGameNum() + " " +
                                       app.i18n("Game(s)"));

                    // Seven headers, one per cell added for each seat row below, so the columns
                    // line up.
                    String [] colNames = new String[] { app.i18n("Player"), app.i18n("Wins"),
                                                        app.i18n("Losses"), app.i18n("Last"),app.i18n("Total"),
                                                        app.i18n("Ready"), app.i18n("Time") };
                    for (int i = 0; i < 7; i++) {
                        Cell cell = resultTable.add(new Label(colNames[i], app.skin));
                        cell.padLeft(MileRel.PAD*4);
                        cell.padRight(MileRel.PAD*4);
                    }        
                    resultTable.row();
                    for (int seat = 0; seat < table.getSeatNum(); seat++) {
                        // A free seat shows ".". A disconnected seat shows the previous occupant's
                        // name in brackets, e.g. "[name]", overriding whatever getPlayerAtTable
                        // returned.
                        String dn = table.getPlayerAtTable(seat);
                        if (dn == null) dn = ".";
                        if (table.getDisconnectedAtTable(seat)) {
                            dn = "["+table.getPreviousNameAtTable(seat)+"]";
                        }
                        resultTable.add(new Label(dn, app.skin));
                        resultTable.add(new Label(""+table.getWins(seat), app.skin));
                        resultTable.add(new Label(""+table.getLosses(seat), app.skin));
                        resultTable.add(new Label(""+table.getLastPts(seat), app.skin));
                        resultTable.add(new Label(""+table.getScore(seat), app.skin));
                        resultTable.add(new Label(table.getReady(seat) ? app.i18n("yes") : app.i18n("no"), app.skin));
                        // The persistent countdown label, filled by tick, not a fresh label like
                        // the other cells.
                        resultTable.add(remReadyTimeLabels[seat]);
                        resultTable.row();
                    }
                    
                    // Each non-empty list yields one history line, e.g. joined ["a", "b"] gives
                    // "joined: a b"; empty lists add nothing.
                    if (!joined.isEmpty()) {
                        String msg = app.i18n("joined")+":";
                        for (String name: joined) {
                            msg += " " + name;
                        }
                        appendMsg(msg);
                    }
                    if (!reconnected.isEmpty()) {
                        String msg = app.i18n("reconnected")+":";
                        for (String name: reconnected) {
                            msg += " " + name;
                        }
                        appendMsg(msg);
                    }
                    if (!disconnected.isEmpty()) {
                        String msg = app.i18n("disconnected")+":";
                        for (String name: disconnected) {
                            msg += " " + name;
                        }
                        appendMsg(msg);
                    }
                    if (!left.isEmpty()) {
                        String msg = "left:";
                        for (String name: left) {
                            msg += " " + name;
                        }
                        appendMsg(msg);
                    }
                }});
    }
    protected void tick () {
        if (currentTable != null) {
            for (int seat = 0; seat < currentTable.getSeatNum(); seat++) {
                // The milliseconds are converted to whole seconds by truncation, e.g. 9999 ms
                // gives 9 and 15500 ms gives 15.
                int remSec = (int) (currentTable.notReadyTimeMs(seat) * 0.001);
                // A fresh style is built each tick so the font change affects only this label, not
                // the shared skin style.
                Label.LabelStyle newLstyle = new Label.LabelStyle (remReadyTimeLabels[seat].getStyle());
                // Ready seats use the default font. Seats not ready with under 10 seconds left
                // turn red, e.g. 9 s is red and 15 s is green.
                if (currentTable.getReady(seat)) {
                    newLstyle.font = app.defFont;
                } else if (remSec < 10) {
                    newLstyle.font = app.defFontRed;
                } else {
                    newLstyle.font = app.defFontGreen;
                }
                remReadyTimeLabels[seat].setStyle(newLstyle);
                remReadyTimeLabels[seat].setText(""+remSec);
            }
        }
    }
    public void welcomeMsg () {
        // Clears the history first, so the welcome text is the only entry when a table is entered.
        msgHist.setText("");
        appendMsg(app.i18n("Welcome to this table. Please press Ready to indicate that you are ready to play and use the Back button to leave the table when done."));
    }
	@Override
		protected void myRender(float delta) { }
}
