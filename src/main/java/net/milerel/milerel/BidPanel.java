/*
 * Lets the player choose a bid with + and - buttons, then send it or pass. The current value is
 * kept in bid, and setBid updates it together with the bid button's caption so the two always
 * match. The + button steps to SimpleState.nextLegalBid. The - button steps to prevLegalBid, but
 * only while the result stays above the current state's highest bid. The bid button sends the
 * value as the move text.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.*;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.milerel.common.SimpleState;

class BidPanel extends PanelBase
{
	int             bid;

	TextButton      bidPanelPlus,
					bidPanelMinus,
					bidPanelBid,
					bidPanelPass;
	
	public BidPanel(String tag, final GameScreen gs)
	{
		super(tag, gs);

		float buttonwidth = ftox(0.15);
		
		Table table = new Table();	
		table.bottom().left();	
	
		addActor(table);
				
		table.add(bidPanelPlus = gs.app.newPaddedTextButton("+",		
								new ClickListener() 
								{
	    							public void clicked(InputEvent e, float x, float y)
	    							{
	    								// A result of zero or less is ignored, so bid keeps its
	    								// value when no higher legal bid exists.
	    								int mb = SimpleState.nextLegalBid(bid);
	    								
	    								if(mb > 0) setBid(mb);
	    							}
			                    },
			                    buttonwidth, 0, false)
						 ).pad(PAD*2);

		table.add(bidPanelMinus = gs.app.newPaddedTextButton("-",		
								new ClickListener() 
								{
	    							public void clicked(InputEvent e, float x, float y)
	    							{    								
	    								// The limit is strict: a previous bid equal to the current
	    								// maximum is refused, so the chosen bid never falls to or
	    								// below what was already bid.
	    								int mb = SimpleState.prevLegalBid(bid);
	    								
	    								if(mb > gs.game.getCurrentState().getMaxBid())
	    									setBid(mb);
	    							}
			                    },
			                    buttonwidth, 0, false)
						 ).pad(PAD*2);
			
		table.row();
		table.add(bidPanelBid = gs.app.newPaddedTextButton("18",
								new ClickListener() 
								{
	    							public void clicked(InputEvent e, float x, float y)
	    							{    								
	    								// Sends the number as plain text, so a bid of 20 goes out
	    								// as the move "20".
	    								gs.sendMove("" + bid);
	    							}
		                    	},
			                    buttonwidth, 0, false)
						 ).pad(PAD*2);

		table.add(bidPanelPass = gs.app.newPaddedTextButton(gs.app.i18n("Pass"),		
								new ClickListener() 
								{
	    							public void clicked(InputEvent e, float x, float y)
	    							{
	    								gs.sendMove("p");
	    							}
			                    },
			                    buttonwidth, 0, false)
						 ).pad(PAD*2);

		table.setPosition(ftox(0.67), ftoy(0.4));
}
	
	/**
	 * Change the bid only through this method, otherwise the button caption would show an
	 * out-of-date number.
	 */
	void setBid(int b)
	{
	    bid = b;
	    bidPanelBid.getLabel().setText("" + bid);
	}
}
