/*
 * Builds a static about screen as three stacked rows in one full-screen table: a header with a
 * back button and a versioned title, a wrapped description paragraph, and a row of two buttons.
 * The back button returns to the app's launch screen. The News button only sends a news request
 * with the current language to the server, and this screen does not handle any reply. The
 * home-page button opens a language-specific web page. All layout is done once in the constructor,
 * and the per-frame hook does no work of its own.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class AboutScreen extends MyScreen
{
    /**
     * When true, each of the three tables on this screen draws its layout debug lines.
     */
    final boolean TESTING = false;
	
	public AboutScreen(final MileRel app)
	{
        super(app);

		// The outer table fills the stage, and each block below adds one row to it. Calling row()
		// ends the current row, so the next block starts beneath it.
		Table allRoot = new Table();
		allRoot.setDebug(TESTING);
	    allRoot.setFillParent(true);

	    {
	    	Table root = new Table();
	    	root.setDebug(TESTING);
	    	float pad = PAD*2;

	    	Button back = app.newPaddedImageButton(new Texture("images/icons/ic_arrow_back_black_48dp.png"), 
	    						new ClickListener()
	    						{
	    							public void clicked(InputEvent e, float x, float y)
	    							{
	    								app.mySetScreen(app.launchScreen);
	    							}			
	                            },
	                             0, ftoy(0.1052631), false);

	    	// Left alignment pins the back button to the left edge, while the title cell's
	    	// expandX/fillX takes the remaining width and centres the title text in it.
	    	root.left().pad(pad);
	    	root.add(back);
	    	// Only the fixed phrase goes through i18n. The version is appended afterwards, so a
	    	// versionCode of 5 shows "About MileRel 2.5".
	    	Label title = new Label(app.i18n("About MileRel") + " 2." + versionCode, app.skin);
	    	title.setAlignment(Align.center);
			root.add(title).center().expandX().fillX();
			allRoot.add(root).fillX().expandX();

			allRoot.row();
		}
	    {
			float pady = 5*PAD;

			double frac = 0.95;

			Label text = new Label(app.i18n("" +
					"MileRel is an app that allows you to play Skat online with other players or Skat programs. " +
					"Skat is a popular 3-player trick based card game. Before playing here you are encouraged " +
					"to make yourself familiar with the game rules (see link below).\n\n" +
					"MileRel requires internet connectivity. For fluid play the ping value reported on the launch screen " +
					"should be less than 300.\n\n" +
					"MileRel was written by Jan Muster in 2015-2016. Please send bug reports to jan.muster@mail.example ."), app.skin);
			// A wrapped label can only break lines if its cell has a set width. Here that width
			// comes from ftox(frac), and expand() lets this row take the spare vertical space.
			text.setWrap(true);
			text.setFontScale(0.85f);
			allRoot.add(text).pad(pady).center().width(ftox(frac)).fillY().expand();
			allRoot.row();
		}
	    
	    {
	    	Table newsTable = new Table();
	    	newsTable.setDebug(TESTING);

	    	newsTable.add(app.newPaddedTextButton(app.i18n("News"), new ClickListener()
					{
		    			public void clicked(InputEvent e, float x, float y)
						{
		    				// Asks for news starting at 0 in the current language, and nothing on
		    				// this screen consumes the answer.
		    				app.send("news " + app.getLanguage() + " 0");
						}			
	                }, 0, ftoy(0.1052631), false)).padRight(8*PAD).padBottom(4*PAD);
	    	
	    	newsTable.add(app.newPaddedTextButton(app.i18n("MileRel Home Page"), new ClickListener()
					{
		    			public void clicked(InputEvent e, float x, float y)
						{
		    				// Any Throwable from opening the browser is caught and dropped, so a
		    				// failed launch just leaves the app on this screen.
		    				try
                            {
                                Gdx.net.openURI("http://www.cardgame.example/app/index-" + app.language + ".html");
                            }
		    				catch(Throwable t)
                            {
                            }
                        }
	                }, 0, ftoy(0.1052631), false)).padBottom(4*PAD);
	    	
	    	allRoot.add(newsTable);
	    }
	    
	    stage.addActor(allRoot);
	}

	/**
	 * There is no per-frame work, because every widget is created once in the constructor.
	 */
	protected void myRender(float delta)
	{
	}
}
