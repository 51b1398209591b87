/*
 * Builds the RushSkat room screen: a title bar with a back button that sends "leave_rooms", a
 * player/table count, a wrapped description of the room's rules and a Play button. The constructor
 * lays everything out once and reads the time limits for the description from a throwaway game
 * table. handleRoomEnteredMsg then stores the room id, fills the title and counts, and rebinds
 * Play so that it asks the server to seat the player in that room.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.milerel.client.ServiceClient;
import net.milerel.common.RushSkatRoom;

public class RushSkatScreen extends MyScreen {
    String roomId;
    final boolean TESTING = false;
    final double TEXT_WIDTH_FRAC = 0.9; // fraction of screen width
    final double INPUT_WIDTH_FRAC = 0.5;
    Label  titleLabel;
    Label  infoLabel;
    TextButton  assignButton;
	public RushSkatScreen (final MileRel skg) {
		super(skg);
        // The same horizontal and vertical padding is applied around the info label and the Play
        // button, keeping them separated from the description.
        float padX = skg.PAD* 4;
        float padY = skg.PAD* 10;

        Table root = new Table();
        root.setFillParent(true);

		Table titleTab = new Table ();
        titleTab.left().pad(skg.PAD * 2);
        ImageButton backButton = 
			skg.newPaddedImageButton(new Texture("images/icons/ic_arrow_back_black_48dp.png"), 
					new ClickListener()
					{
						public void clicked(InputEvent event, float x, float y) {
                            skg.send("leave_rooms");
						}
					}, 0, MileRel.ftoy(0.1052631), false);
        titleTab.add(backButton);				 
        titleLabel = new Label("", skg.skin);
        titleLabel.setAlignment(Align.center);
        titleTab.add(titleLabel)
            .center().expandX().fillX();
        root.add(titleTab).fillX().expandX();
        root.row();

        // Placeholder text, overwritten by handleRoomEnteredMsg.
        infoLabel = new Label("xx Players, yy Tables", skg.skin);
        infoLabel.setAlignment(Align.center);
        root.add(infoLabel).pad(padY, padX, padY, padX);
	    root.row();
        // dummy table, only used to read the time limits
        net.milerel.common.Table tab = new net.milerel.common.Table(null);
        // init is called before NOT_READY_TIME_SEC and GAME_TIME_SEC are read below; TABLE_TYPE_3
        // is the table type whose limits the text quotes.
        tab.init(null, "", "", RushSkatRoom.TABLE_TYPE_3, null, null);
        // i18n gets the two limits as extra arguments that fill the {0} and {1} placeholders of
        // the translated sentence.
        Label desc = new Label(skg.i18n("In this room players get randomly seated and "+
                                        "empty seats are filled with XSkat (a fast but not particularly strong Skat program). "+
                                        "Players have {0} seconds to start a new game and {1} seconds base time plus increments to finish the game.",
                                        tab.NOT_READY_TIME_SEC, tab.GAME_TIME_SEC), skg.skin);
        desc.setWrap(true);
        // Wrapping needs a fixed width, so the cell gets TEXT_WIDTH_FRAC of the screen width. It
        // also takes the spare vertical space, which pushes Play toward the bottom.
        root.add(desc).width(MileRel.ftox(TEXT_WIDTH_FRAC)).fillY().expandY().pad(skg.PAD * 2);
	    root.row();		
        // No listener yet; handleRoomEnteredMsg attaches the one that sends the assign command.
        assignButton = skg.newPaddedTextButton(skg.i18n("Play"), null, 0, MileRel.ftoy(0.1052631), false);
        root.add(assignButton).pad(padY, padX, padY, padX);

        stage.addActor(root);
    }
	protected void handleRoomEnteredMsg (final ServiceClient.RoomEnteredMsg roomEnteredMsg) {
        final ServiceClient.RoomSummary rs = roomEnteredMsg.room.summary;
        // The room id is kept in the field as well as captured by the listener below.
        roomId = rs.roomId;
		titleLabel. setText(rs.roomId + " " + app.i18n("Room"));
        infoLabel.setText(app.i18n("Players")+": "+rs.occupancy + "/" + rs.maxOccupancy +
                          "\n"+app.i18n("Tables")+": "+rs.tableNumber);
        // All listeners are cleared so that a second room-entered message replaces the old room's
        // sender instead of adding a second one. The button's own click listener goes with them
        // and is restored on the next line so the button still reacts visually.
        assignButton.clearListeners();
        assignButton.addListener(assignButton.getClickListener());
        assignButton.addListener(new ClickListener()
            {
                public void clicked(InputEvent event, float x, float y) {
                    app.send("room "+rs.roomId+" assign");
                }
            });
	}
	@Override
		protected void myRender(float delta) { 
    }
}
