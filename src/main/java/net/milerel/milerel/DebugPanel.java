/*
 * Shows Prev and Next buttons near the bottom left that step the game screen's displayed state
 * backwards or forwards through prevStateDraw and nextStateDraw.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.*;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class DebugPanel extends PanelBase
{
	TextButton		prevButton,
					nextButton;
	
	public DebugPanel(String tag, final GameScreen gs)
	{
		super(tag, gs);
		
		float buttonwidth = ftox(0.15);
		
		Table table = new Table();	
		table.bottom().left();	

		// The table's bottom-left alignment anchors its buttons at this fixed point.
		table.setPosition(ftox(0.02), ftoy(0.1));
		addActor(table);
		
		// Both captions are fixed strings and are not passed through i18n, unlike the labels on
		// the other panels.
		table.add(prevButton = gs.app.newPaddedTextButton("Prev",
								new ClickListener() 
								{
	    							public void clicked(InputEvent e, float x, float y)
	    							{
	    								gs.prevStateDraw();
	    							}
	                    	 	},
			                    buttonwidth, 0, false)
						 ).pad(PAD*2);

		table.add(nextButton = gs.app.newPaddedTextButton("Next",
								new ClickListener() 
								{
	    							public void clicked(InputEvent e, float x, float y)
	    							{
	    								gs.nextStateDraw();
	    							}
	                    	 	},
			                    buttonwidth, 0, false)
						 ).pad(PAD*2);
	}
}
