/*
 * Builds a room lobby screen with a title bar, a centred info label and a seat-assignment button.
 * The back button sends the "leave_rooms" command and the settings button switches to the settings
 * screen. The layout is fixed in the constructor. handleRoomEnteredMsg later fills the labels from
 * the room summary and binds the assignment button to that room.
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

public class RoomScreen extends MyScreen {
	String roomId;
    final double TEXT_WIDTH_FRAC = 0.9; // fraction of screen width
    final double INPUT_WIDTH_FRAC = 0.5;
    Label  titleLabel;
    Label  infoLabel;
    TextButton  assignButton;
	public RoomScreen (final MileRel skg) {
		super(skg);
        // The root table fills the stage, and its rows stack from the top: title bar, info label,
        // button, bottom spacer.
        Table root = new Table();
        root.setFillParent(true);

		Table titleTab = new Table ();
        titleTab.left().pad(MileRel.PAD * 2);
        ImageButton backButton = 
			skg.newPaddedImageButton(new Texture("images/icons/ic_arrow_back_black_48dp.png"),
                    new ClickListener()
            {
                public void clicked(InputEvent event, float x, float y) {
                    skg.send("leave_rooms");
                }
            }, 0, MileRel.ftoy(0.1052631), false);
        titleTab.add(backButton);				 
        titleLabel = new Label(skg.i18n("Room"), skg.skin);
        titleLabel.setAlignment(Align.center);
        titleTab.add(titleLabel)
            .center().expandX().fillX();
        ImageButton settingsButton = 
                skg.newPaddedImageButton(new Texture("images/icons/ic_settings_black_48dp.png"),
                        new ClickListener()
            {
                public void clicked(InputEvent event, float x, float y) {
                    skg.mySetScreen(skg.settingsScreen);
                }
            }, 0, MileRel.ftoy(0.1052631), false);
        titleTab.add(settingsButton);				 
        root.add(titleTab).fillX().expandX();
        root.row();
        // Placeholder text only; handleRoomEnteredMsg replaces it once a room summary arrives.
        infoLabel = new Label("xx Players, yy Tables", skg.skin);
        infoLabel.setAlignment(Align.center);
        // expandY/fillY give the info row all spare vertical space, which pushes the button toward
        // the bottom of the screen.
        root.add(infoLabel).fillY().expandY();
	    root.row();		
        assignButton = skg.newPaddedTextButton(skg.i18n("Get Seated"), null, 0, MileRel.ftoy(0.1052631), false);
        root.add(assignButton);
	    root.row();
        // An empty, padded label acts as a bottom margin under the assignment button.
        root.add
            (new Label("", skg.skin))
            .pad(MileRel.PAD * 2);

        stage.addActor(root);

    }
    public void setId (String roomId) {
        this.roomId = roomId;        
    }
	protected void handleRoomEnteredMsg (final ServiceClient.RoomEnteredMsg roomEnteredMsg) {
        final ServiceClient.RoomSummary rs = roomEnteredMsg.room.summary;
		titleLabel. setText(app.i18n("Room")+" "+rs.roomId);
        // Occupancy is shown as current over maximum, e.g. 3 players of 12 gives "3/12", with the
        // table count two lines below.
        infoLabel.setText(app.i18n("Players")+": "+rs.occupancy + "/" + rs.maxOccupancy +
                          "\n\n"+app.i18n("Tables")+": "+rs.tableNumber);
        // Clearing first drops the listener bound to a previously entered room, so repeated
        // room-entered messages don't stack several senders. clearListeners also removes the
        // button's own click listener, which is re-added next so its pressed and hover states keep
        // working.
        assignButton.clearListeners();
        assignButton.addListener(assignButton.getClickListener());
        assignButton.addListener(new ClickListener()
            {
                public void clicked(InputEvent event, float x, float y) {
                    // rs is captured by the listener, so the command always names the room from
                    // the latest handled message.
                    app.send("room "+rs.roomId+" assign");
                }
            });
	}
	@Override
		protected void myRender(float delta) { 
    }
}
