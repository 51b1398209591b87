/*
 * Builds a two-button panel positioned at fractions 0.66 and 0.47 through MileRel.ftox and
 * MileRel.ftoy. The "Skat" button passes the move string "s" to screen.sendMove. The localised
 * "Hand Game" button sends nothing and only sets the screen's handSkatIndex to 1. Both handlers
 * then call GameScreen.requestRendering so the change is drawn.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class PickupPanel extends PanelBase
{
    TextButton pickupPanelPickup;
    TextButton pickupPanelHand;

    public PickupPanel(String name, final GameScreen screen)
    {
        super(name, screen);

        Table pickupTable = new Table();
        // bottom().left() anchors the table's contents at its lower-left corner, so the
        // setPosition point fixes where the buttons start.
        pickupTable.bottom().left();
        pickupTable.setPosition(MileRel.ftox(0.66),MileRel.ftoy(0.47));
        this.addActor(pickupTable);

        Cell pickupCell1 = pickupTable.add(
                pickupPanelPickup=screen.app.newPaddedTextButton("Skat",new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y)
                    {
                        screen.sendMove("s");
                        GameScreen.requestRendering();
                    }
                },0.0f,0.0f,false));
        // Only the first cell is padded, by six times PAD, which also spaces it from the hand
        // button in the next cell.
        pickupCell1.pad(MileRel.PAD * 6f);

        pickupTable.add(
                pickupPanelHand=screen.app.newPaddedTextButton(
                        screen.app.i18n("Hand Game"),new ClickListener(){
                            @Override
                            public void clicked(InputEvent event, float x, float y)
                            {
                                screen.handSkatIndex=1;
                                GameScreen.requestRendering();
                            }
                        },0.0f,0.0f,false));
    }
}
