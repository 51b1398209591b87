/*
 * Shows the accounts linked to one email address as a scrolling column of buttons, one per account
 * id, with a back button to the settings screen. The constructor builds a fixed layout with a
 * placeholder email label and an empty account table inside a vertical scroll pane. setAccounts
 * pairs ids with passwords, sorts them by id and hands the result to an AccountRunnable posted to
 * the render thread. That runnable rewrites the label and rebuilds the table. Clicking an account
 * button passes the email, id and password to app.selectAccount.
 */
package net.milerel.milerel;

import static net.milerel.milerel.MileRel.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AccountsScreen extends MyScreen
{
	final double TEXT_WIDTH_FRAC = 0.9;		
	final double INPUT_WIDTH_FRAC = 0.5;	
	
	Label emailLabel;
	Table accountTable;
	
	public AccountsScreen(final MileRel app)
	{
		super(app);
		
		Table allRoot = new Table();
		allRoot.setDebug(app.TESTING);
	    allRoot.setFillParent(true);

	    float pad4x = 4*PAD;

		{
			Table root = new Table();
			float pad = PAD*2;

			Button back = app.newPaddedImageButton(new Texture("images/icons/ic_arrow_back_black_48dp.png"), 
				    			new ClickListener()
	  	            			{
									public void clicked(InputEvent e, float x, float y)
  									{
										app.mySetScreen(app.settingsScreen);
   									}			
					            },
					             0, ftoy(0.1052631), false);
			root.left().pad(pad);
			root.add(back);

			Label title = new Label(app.i18n("Select Account"), app.skin);
			title.setAlignment(Align.center);
			root.add(title).center().expandX().fillX();
			allRoot.add(root).fillX().expandX();

			allRoot.row();
		}

		{
			// Holds placeholder text until the first AccountRunnable sets the real email.
			allRoot.add(emailLabel = new Label("???", app.skin)).padBottom(pad4x);
			allRoot.row();
		}
		
		ScrollPane scrollPane;

		{
			accountTable = new Table();

			scrollPane = new ScrollPane(accountTable, app.skin);
			// Vertical scrolling stays enabled even when the list fits, and horizontal scrolling
			// is not forced.
			scrollPane.setForceScroll(false, true);

			allRoot.add(scrollPane).fillY().expand().padBottom(pad4x);
			allRoot.row();
		}
				
		stage.addActor(allRoot);
		// With scroll focus, mouse-wheel input scrolls the list without the user clicking it
		// first.
		stage.setScrollFocus(scrollPane);	
	}

    /**
     * Maps null or an empty string to "?" and returns any other string unchanged, so "" becomes
     * "?" and "abc" stays "abc".
     */
    static String quoteEmpty(String x)
    {
        return x == null || x.equals("") ? "?" : x;
    }

	/**
	 * Keeps one account's id and password together so they stay matched while the list is sorted
	 * by id.
	 */
	class Pair
	{
		String id, password;
		
		public Pair(String _id, String _password)
		{
			id = _id;
			password = _password;
		}
	}
	
	/**
	 * ids and passwords are parallel arrays matched by index, and passwords must be at least as
	 * long as ids. Sorting uses String.compareTo, which is case-sensitive by character code, so
	 * "Bob" sorts before "alice". Widgets are touched only later, inside run().
	 */
	public void setAccounts(String email, String[] ids, String[] passwords)
	{
		AccountRunnable r = new AccountRunnable();
		
		r.email = email;

		ArrayList<Pair> pairs = new ArrayList<>();
		
        for(int i = 0; i < ids.length; ++i)
            pairs.add(new Pair(ids[i], passwords[i]));

		Collections.sort(pairs, new Comparator<Pair>()
		{
    		public int compare(Pair p0, Pair p1)
    		{
    			return p0.id.compareTo(p1.id);
    		}
		});

        r.pairs = pairs;
		
		Gdx.app.postRunnable(r);
		// Requests a frame so the posted update appears even when rendering is not continuous.
		Gdx.graphics.requestRendering();		
	}

	protected void myRender(float delta)
	{
	}

	/**
	 * Runs on the render thread through postRunnable. Each run replaces the whole table, so
	 * calling setAccounts again leaves only the newest list on screen.
	 */
	class AccountRunnable implements Runnable
	{
		public String email;
		public ArrayList<Pair> pairs;

		public void run()
		{
			emailLabel.setText(app.i18n("Account Email") + ": " + email);
			float pad4x = 4*PAD;

			accountTable.clearChildren();
			
			for(final Pair pa : pairs)
			{
				// Because pa is final, each listener captures its own account, and every button
				// uses the email that was passed to setAccounts.
				Button playerButton = app.newPaddedTextButton(pa.id, new ClickListener()
				{
		  			public void clicked(InputEvent e, float x, float y)
		  			{
		  				app.selectAccount(email, pa.id, pa.password);
		  			}			
		                }, ftox(0.3), 0, false);

				accountTable.add(playerButton).padBottom(pad4x).row();
			}
		}
	}
}
