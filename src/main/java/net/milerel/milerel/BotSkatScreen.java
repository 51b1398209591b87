/*
 * Shows a room for playing against Skat programs, with a header holding a back button and the room
 * title, an occupancy line, an explanation of the time limits, and three seating buttons. The
 * buttons start with no action. handleRoomEnteredMsg fills the title and counts from the server's
 * room summary and binds each button to an assign_mm, assign_xm or assign_xx command for that
 * room. The back button sends leave_rooms to the server rather than switching screens itself.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.*;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import net.milerel.client.ServiceClient;

public class BotSkatScreen extends MyScreen
{
	final boolean TESTING = false;
    final double TEXT_WIDTH_FRAC = 0.9;     
    final double INPUT_WIDTH_FRAC = 0.5;

	Label titleLabel, infoLabel;
	TextButton assignMMButton, assignXMButton, assignXXButton;

	/**
	 * Holds the id of the room from the latest room-entered message, and is null until one
	 * arrives.
	 */
	String roomId;

	public BotSkatScreen(final MileRel app)
	{
		super(app);

	    float pad4x = 4*PAD;
	    float pad10x = 10*PAD;
	    	    
	    {
	    	Table root = new Table();
            root.setFillParent(true);
	    	
			{
				Table titleTable = new Table();
				float pad = PAD*2;
		
				Button back = app.newPaddedImageButton(new Texture("images/icons/ic_arrow_back_black_48dp.png"),
					    			new ClickListener()
		  	            			{
										public void clicked(InputEvent e, float x, float y)
  										{
    										// Only asks the server to leave, and the screen change
    										// is not made here.
    										app.send("leave_rooms");
  										}
					               },
					               0, ftoy(0.1052631), false);

				titleTable.left().pad(pad);
				titleTable.add(back);

				titleLabel = new Label("", app.skin);
				titleLabel.setAlignment(Align.center);
				titleTable.add(titleLabel).center().expandX().fillX();
				root.add(titleTable).fillX().expandX();

				root.row();
			}
									
			// This placeholder stays until handleRoomEnteredMsg writes the real counts.
			infoLabel = new Label("xx Players, yy Tables", app.skin);
			infoLabel.setAlignment(Align.center);

			root.add(infoLabel).pad(pad10x, pad4x, pad10x, pad4x);
			root.row();
			
			// game table only used to read the time limits
			final net.milerel.common.Table t = new net.milerel.common.Table(null);
			t.init(null, "", "", "XSkat3", null, null);
			
			// The two time limits are passed after the text for its {0} and {1} placeholders, in
			// that order.
			Label text = new Label(app.i18n("In this room you can play with XSkat (a fast but not particularly strong Skat program)" +
					" and the much stronger Muppets (kermit, zoot, theCount) at your own pace. You have {0} seconds to start a new game and {1} seconds to finish the game.", 
					t.NOT_READY_TIME_SEC, t.GAME_TIME_SEC), app.skin); 
			text.setWrap(true);
			
			root.add(text).width(ftox(TEXT_WIDTH_FRAC)).fillY().expandY().pad(2*PAD);
			root.row();
			
			{
				Table buttonsRoot = new Table();
				// Each button is created with a null listener, and its real action is attached
				// once the room is known.
				buttonsRoot.add(assignMMButton = app.newPaddedTextButton(app.i18n("2 Muppets"), null, 0, ftoy(0.1052631), false)).padRight(pad10x);
				buttonsRoot.add(assignXMButton = app.newPaddedTextButton(app.i18n("XSkat+Muppet"), null, 0, ftoy(0.1052631), false)).padRight(pad10x);
				buttonsRoot.add(assignXXButton = app.newPaddedTextButton(app.i18n("2 XSkats"), null, 0, ftoy(0.1052631), false));
			
				root.add(buttonsRoot).padTop(pad4x).padBottom(2*pad4x);
			}
			
			stage.addActor(root);
	    }	    
	}
	
	/**
	 * May be called again for a later room message, which is why each button's listeners are
	 * rebuilt here rather than added on top.
	 */
	protected void handleRoomEnteredMsg(ServiceClient.RoomEnteredMsg m)
	{
		final ServiceClient.RoomSummary summary = m.room.summary;
		
		roomId = summary.roomId;
		titleLabel.setText(summary.roomId + " " + app.i18n("Room"));
		// Occupancy 3 of 12 with 2 tables gives "Players: 3/12" and, on the next line, "Tables:
		// 2", with the words translated.
		infoLabel.setText(app.i18n("Players") + ":" + " " + summary.occupancy + "/" + summary.maxOccupancy + "\n" + app.i18n("Tables") + ": " + summary.tableNumber);
		
		// clearListeners also removes the button's own ClickListener, which drives its pressed
		// look, so that listener is added back first. Without clearing, a second room message
		// would stack two send listeners and each click would send twice.
		assignXXButton.clearListeners();
		assignXXButton.addListener(assignXXButton.getClickListener());
		assignXXButton.addListener(new ClickListener()
  		{
			public void clicked(InputEvent e, float x, float y)
			{
				// summary is final and captured, so the command names the room from this message,
				// for example "room R1 assign_xx".
				app.send("room " + summary.roomId + " assign_xx");
			}
        });
		
		assignXMButton.clearListeners();
		assignXMButton.addListener(assignXMButton.getClickListener());
		assignXMButton.addListener(new ClickListener()
  		{
			public void clicked(InputEvent e, float x, float y)
			{
				app.send("room " + summary.roomId + " assign_xm");
			}
        });
		
		assignMMButton.clearListeners();
		assignMMButton.addListener(assignMMButton.getClickListener());
		assignMMButton.addListener(new ClickListener()
  		{
			public void clicked(InputEvent e, float x, float y)
			{
				app.send("room " + summary.roomId + " assign_mm");
			}
        });
}

	protected void myRender(float delta)
	{
	}
}
