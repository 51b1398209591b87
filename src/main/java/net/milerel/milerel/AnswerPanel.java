/*
 * Shows a prompt label above two buttons, Yes and Pass, which send the moves "y" and "p" through
 * the game screen's sendMove. The label starts as "20?" and callers replace it with setText. The
 * table sits at a fixed screen position anchored at its bottom left.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.*;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class AnswerPanel extends PanelBase
{
	Label			label      		;

	TextButton      yesButton,
					passButton;
	
	public void setText(String s)
	{
		label.setText(s);
	}
	
	public AnswerPanel(String tag, final GameScreen gs)
	{
		super(tag, gs);
		
		float buttonwidth = ftox(0.15);
		
		Table table = new Table();	
		table.bottom().left();	

		table.setPosition(ftox(0.65), ftoy(0.4));
		addActor(table);
				
		// The label spans both button columns so it stays centred above the two buttons.
		table.add(label = new Label("20?", gs.app.skin)).colspan(2).center();					
		table.row();			
		
		table.add(yesButton = gs.app.newPaddedTextButton(gs.app.i18n("Yes"),
								new ClickListener() 
								{
	    							public void clicked(InputEvent e, float x, float y)
	    							{    								
	    								// Sends only the move text, and what happens next depends
	    								// on the game screen's handling of it.
	    								gs.sendMove("y");
	    							}
		                    	},
			                    buttonwidth, 0, false)
						 ).pad(PAD*2);

		table.add(passButton = gs.app.newPaddedTextButton(gs.app.i18n("Pass"),		
								new ClickListener() 
								{
	    							public void clicked(InputEvent e, float x, float y)
	    							{
	    								gs.sendMove("p");
	    							}
			                    },
			                    buttonwidth, 0, false)
						 ).pad(PAD*2);
	}
}
