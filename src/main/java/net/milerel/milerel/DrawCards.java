/*
 * Draws card hands, single cards and tricks with a libGDX Batch, sharing per-screen drawing state
 * through Context. drawHand turns a hand value into a card list and pads it with placeholder cards
 * up to mincards. It then sorts the list and spreads the cards across the given box, drawing each
 * one through drawCard. While drawing it records PickInfo rectangles for pickable hands and
 * overlays a small black square on marked cards. drawCard opens and closes the batch itself, so
 * callers must not already be inside batch.begin().
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import net.milerel.common.Card;
import net.milerel.common.CardComparer;
import net.milerel.common.Hand;

public class DrawCards {
    /**
     * Shared drawing state: TreeSets keep selected and marked cards ordered by Card's natural
     * ordering, pickInfo collects the rectangles of drawn pickable cards, and randomRanks is a
     * shuffled permutation used for random sorting.
     */
    public static class Context {
        public Set<Card> selectedCards;
        public Set<Card> markedCards;
        public ArrayList<PickInfo> pickInfo;
        public MileRel app;
        public Batch batch;
        public ArrayList<Integer> randomRanks;
        public Context (Batch batch, MileRel app) {
            selectedCards = new TreeSet<>();
            markedCards = new TreeSet<>();
            pickInfo = new ArrayList<>();
            randomRanks = new ArrayList<>();
            this.batch = batch;
            this.app = app;
            // Fills ranks 0..31 and shuffles them; CardRandomComparer uses this permutation when
            // drawHand is called with sort == -1.
            for (int r=0; r<32; r++)
                randomRanks.add(r);
            shuffle();
        }
        /**
         * Builds fresh collections, so adding to or clearing the copy leaves the original's sets
         * untouched; the Card and PickInfo elements themselves are shared, not cloned.
         */
        public Context(Context c) {
            selectedCards = new TreeSet<>();
            markedCards = new TreeSet<>();
            pickInfo = new ArrayList<>();
            randomRanks = new ArrayList<>(c.randomRanks);
            this.batch = c.batch;
            this.app = c.app;
            for (Card card : c.selectedCards)
                selectedCards.add(card);
            for (Card card : c.markedCards)
                markedCards.add(card);
            for (PickInfo info : c.pickInfo)
                pickInfo.add(info);
        }
        public void clearSelections() {
            selectedCards.clear();
            markedCards.clear();
            pickInfo.clear();
        }
        public void shuffle() {
            Collections.shuffle(randomRanks);
        }
    }

    public static void drawHand(int hand, int mincards, double x, double y, double width, double height,
                         boolean isPickable, String align, int sort, String moveUpDown, DrawCards.Context context, ShapeRenderer renderer)
    {
        ArrayList<Card> cards = Hand.toCardList(hand);
        // Adds placeholder cards until the list holds mincards; for example, a 3-card hand with
        // mincards 5 gets 2 placeholders, while a longer hand gets none.
        for (int i=cards.size(); i<mincards; i++)
            cards.add(Card.newCard(-1, -1));
        if (sort == -1)
            Collections.sort(cards, new CardRandomComparer(context.randomRanks));
        else
            Collections.sort(cards, new CardComparer(sort, context.app.getDeckIsTwoColor()));
        double cardWidth = height / context.app.getDeckHWRatio();
        double x0 = x + cardWidth * 0.5;
        double offset;
        // Cards overlap at a fixed step that fits 10 slots into width, or 12 slots when there are
        // more than 10 cards; with width 1000 and cardWidth 100, the step is 900/9 = 100, or
        // 900/11 ≈ 81.8.
        if (cards.size() <= 10) {
            offset = (width - cardWidth) / (10 - 1);
        } else {
            offset = (width - cardWidth) / (12 - 1);
        }
        // With 5 cards, cardWidth 100 and offset 100, totalWidth is 100 + 4*100 = 500, so "center"
        // shifts x0 by (1000-500)/2 = 250; "left" and any other string leave x0 unchanged.
        double totalWidth = cardWidth + offset * (cards.size()-1);
        if (align.equals("left"))
            ;
        else if (align.equals("center"))
            x0 += (width - totalWidth)/2;
        else if (align.equals("right"))
            x0 += (width - totalWidth);
        // Cards are positioned by their centre, so x0 and y0 are the centre of the first card.
        double y0 = y + height * 0.5;
        double yRaisedOff = 0;
        if ("down".equals(moveUpDown))
            yRaisedOff -= height * 0.2;
        else if ("up".equals(moveUpDown))
            yRaisedOff += height * 0.2;
        for (Card c : cards) {

            // Only selected cards move, by 20% of height, and only when moveUpDown is "up" or
            // "down"; any other value leaves them in line.
            double raisedOff = context.selectedCards.contains(c)? 1.0:  0.0;
            raisedOff *= yRaisedOff;

            drawCard(c, x0, y0+raisedOff, cardWidth, height, context);
            // PickInfo entries are appended in drawing order and keep the raised position, so they
            // match where the card actually appears.
            if (isPickable)
                context.pickInfo.add(new PickInfo(c, x0, y0+raisedOff, cardWidth, height));

            if (context.markedCards.contains(c)) {
                // The ShapeRenderer takes the batch's matrices so the marker lines up with the
                // card; it can run here because drawCard has already ended the batch.
                renderer.setProjectionMatrix(context.batch.getProjectionMatrix());
                renderer.setTransformMatrix(context.batch.getTransformMatrix());
                renderer.setColor(Color.BLACK);
                renderer.begin(ShapeRenderer.ShapeType.Filled);
                // The square's side is a tenth of the card width; it is centred a fifth of the
                // card width left of the card centre, and it sits just inside the top edge.
                double diameter = cardWidth/10;
                float originX = (float)(x0 - cardWidth/5 - diameter/2);
                float originY = (float)(y0 + height/2 + raisedOff - diameter);
                renderer.rect(originX, originY, (float)diameter, (float)diameter);
                renderer.end();
            }

            x0 += offset;
        }
    }
    /**
     * Draws one card centred at (x, y), showing its face when known and the deck back otherwise.
     */
    public static void drawCard(Card card, double x, double y, double width, double height, DrawCards.Context context)
    {
        context.batch.begin();
        if (card.isKnown())
            context.batch.draw(context.app.getDeckCard(card.getSuit(), card.getRank()), (float) (x - 0.5*width), (float) (y - 0.5*height), (float) width, (float) height);
        else
            context.batch.draw(context.app.getDeckBack(), (float) (x - 0.5*width), (float) (y - 0.5*height), (float) width, (float) height);
        context.batch.end();
    }

    /**
     * Places each trick card in one of three slots, chosen as (i+first)%3. Slot 0 is centred, slot
     * 1 is shifted left by rhx, and slot 2 is shifted right. With y offsets, slot 0 lands at y -
     * dhy/2, slot 1 at y + dhy/2, and slot 2 at y.
     */
    public static void drawTrick(ArrayList<Card> cards, int first, double x, double y, double width, double height,
                          double rhf, double dhf, DrawCards.Context context)
    {
        double rhx = rhf * width;  // x translation
        double dhy = dhf * height;  // y translation
        int n = cards.size();
        double[] dx = new double[] { 0, -rhx, rhx};
        double[] dy = new double[] { 0, dhy, dhy * 0.5};
        for (int i=0; i<n; i++) {
            int h = (i+first)%3;
            drawCard(cards.get(i), x + dx[h], y - dy[2] + dy[h], width, height, context);
        }
    }
}
