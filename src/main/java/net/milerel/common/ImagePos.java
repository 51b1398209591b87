package net.milerel.common;

import java.awt.Image;

/** An image to draw at a position, with the suit and rank it shows. */
public class ImagePos {
    public Image image;
    public int x;
    public int y;
    /** negative if the image is not a card. */
    public int suit;
    public int rank;

    /**
     * Suit and rank come before the x and y position.
     */
    public ImagePos(Image i0, int s0, int r0,
	int x0, int y0) {
	image = i0;
	x = x0;
	y = y0;
	suit = s0;
	rank = r0;
    }
}
