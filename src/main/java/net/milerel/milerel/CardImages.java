/*
 * Loads and holds the card textures for every deck style. For each deck there is a face image per
 * suit and rank, a symbol per suit and one card back, all with linear filtering. Paths are built
 * from the root, a hires or lores folder and the deck name. Static helpers map a deck name to its
 * index and report whether a deck is two-colour, and the getters look textures up by deck, suit
 * and rank index.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;

public class CardImages
{
	static final String back_name = "back";
	
	/**
	 * decks and twoColor are parallel arrays indexed by deck id.
	 */
	static final String[]   decks   = {         "G2",        "G4",         "E2",         "E4",         "GG"};
	static final boolean[]  twoColor = {        true,       false,        true,        false,        false};
	static final String[]   suit_names = { "diamonds",   "hearts",   "spades",    "clubs"};
	/**
	 * For each suit index, suits gives the number used in face-image file names and suit_names
	 * gives the symbol's file name, so index 0 pairs "diamonds" with file number 1.
	 */
	static final int[]      suits   = {         1,          2,            3,            0};
	
	// rank numbers used in the image file names
	static final int[]      ranks   = {          6,          7,            8,            9,           10,           11,          12, 0};
	
	/**
	 * Indexed as [deck][suit][rank], using positions in the arrays above rather than file numbers.
	 */
	Texture[][][]   card_imgs = new Texture[decks.length][suits.length][ranks.length];
	Texture[][]     suit_imgs = new Texture[decks.length][suits.length];
	Texture[]       back_imgs = new Texture[decks.length];
		
	CardImages(String rootpath, boolean high_res)
	{		
		for(int d = 0; d < decks.length; ++d)
		{
			String dpath = rootpath + (high_res ? "/hires/" : "/lores/") + decks[d] + "/";
			
			for(int s = 0; s < suits.length; ++s)
			{
				for(int r = 0; r < ranks.length; ++r)
				{
					// Deck 0, suit index 0, rank index 1 loads ".../G2/1_7.gif".
					Texture t = new Texture(dpath + suits[s] + "_" + ranks[r] + ".gif");
					t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
					card_imgs[d][s][r] = t;
				}

				Texture t = new Texture(dpath + suit_names[s] + ".gif");
				t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
				suit_imgs[d][s] = t;
			}				

			Texture t = new Texture(dpath + back_name + ".gif");
			t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			back_imgs[d] = t;
		}
	}

    public static int getDeckIndex(String deck_name)
	{
		for(int i = 0; i < decks.length; ++i)
			if(decks[i].equals(deck_name))
				return i;
		
		return -1;
	}	
	
	/**
	 * The name must be a known deck, because the -1 returned for an unknown name is used directly
	 * as an index.
	 */
	public static boolean isTwoColor(String deck_name)
	{
		return twoColor[getDeckIndex(deck_name)];
	}
	
	public static boolean isTwoColor(int deck_idx) { return twoColor[deck_idx]; }
	
	/**
	 * Sizes are read from deck 0 only, so they hold for the other decks only if those decks share
	 * its dimensions.
	 */
	int getCardWidth() { return back_imgs[0].getWidth(); }	
	int getCardHeight() { return back_imgs[0].getHeight(); }

	/**
	 * A back image 100 wide and 150 high gives 1.5.
	 */
	double getCardHWRatio() { return (double)getCardHeight() / getCardWidth(); }
	
	int getSuitWidth() { return suit_imgs[0][0].getWidth(); }	
	int getSuitHeight() { return suit_imgs[0][0].getHeight(); }
	
	Texture getCard(int deck_id, int suit_id, int rank_id)
	{
		return card_imgs[deck_id][suit_id][rank_id];
	}
	
	Texture getBack(int deck_id)
	{
		return back_imgs[deck_id];
	}

	Texture getSuit(int deck_id, int suit_id)
	{
		return suit_imgs[deck_id][suit_id];
	}
}
