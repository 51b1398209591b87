package net.milerel.milerel;

import net.milerel.common.Card;

/** Where DrawCards drew a pickable card: its centre and size, for GameScreen.touchDown. */
public class PickInfo {
    public Card card;
    public double mx;
    public double my;
    public double w;
    public double h;

    public PickInfo(Card card, double mx, double my, double w, double h) {
        this.card = card;
        this.mx = mx;
        this.my = my;
        this.w = w;
        this.h = h;
    }
}
