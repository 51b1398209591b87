/*
 * Shows three kinds of per-seat text: an info label, a game-declaration table and a clock label
 * for each seat. Each is kept in an array indexed by seat 0–2, counted from the viewing player's
 * perspective. The constructor places info labels and tables at fixed fractional positions. Clock
 * labels are sized and placed on every updateClocks call through adjustClockLabel, which measures
 * the trimmed text so the right-hand clocks stay flush with the edge. updateClocks maps each seat
 * to a game player with (seat + gs.playerView) % 3 and colours each clock gray, green or red
 * according to whose turn it is or who is not ready.
 */
package net.milerel.milerel;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import net.milerel.common.SimpleState;

class PlayerTextPanel extends PanelBase
{
    /**
     * The X inset puts seat 1's clock near the left edge in adjustClockLabel.
     */
    final static double CLOCK_INSET_XFRAC=0.002;
    final static double CLOCK_INSET_YFRAC=0.002;

    Label[] infoLabels=new Label[3];

    Label[] clockLabels=new Label[3];

    Table[] gameDeclTables=new Table[3];
        // seats 0, 1 and 2 ; i.e., [0] relative to current player's perspective, etc.

    public PlayerTextPanel(String name, GameScreen gs)
    {
        super(name,gs);
        // One left margin is shared by the info labels and declaration tables of seats 0 and 1.
        final double XINSET=0.005;

        Label myLabel=null;

        // info label 0
        myLabel=new Label("1 MMMMMMMM", this.gs.app.skin);
        myLabel.setPosition(
          MileRel.ftox(XINSET), MileRel.ftoy(0.3869));
        infoLabels[0]=myLabel;
        this.addActor(myLabel);

        // game decl table 0
        // player 0 is on left; hence align left
        Table myTable=new Table();
        myTable.setPosition(
          MileRel.ftox(XINSET), MileRel.ftoy(0.4889));
        myTable.setWidth(MileRel.ftox(0.2));
        myTable.align(Align.left);
        myTable.setDebug(false);
        gameDeclTables[0]=myTable;
        this.addActor(myTable);

        // clock label 0 bottom right
        myLabel=new Label("clock", this.gs.app.skin);
        myLabel.setAlignment(Align.right);
        clockLabels[0]=myLabel;
        myLabel.setTouchable(Touchable.disabled);
        this.addActor(myLabel);


        // info label 1
        myLabel=new Label("2 MMMMMMMM", this.gs.app.skin);
        myLabel.setPosition(
          MileRel.ftox(XINSET), MileRel.ftoy(0.6749));
        infoLabels[1]=myLabel;
        this.addActor(myLabel);

        // game decl table 1
        // player 1 is on left; hence align left
        myTable=new Table();
        myTable.setPosition(
          MileRel.ftox(XINSET), MileRel.ftoy(0.6529));
        myTable.setWidth(MileRel.ftox(0.2));
        myTable.align(Align.left);
        gameDeclTables[1]=myTable;
        myTable.setDebug(false);
        this.addActor(myTable);

        // clock label 1 top left
        myLabel=new Label("clock", this.gs.app.skin);
        myLabel.setAlignment(Align.left);
        clockLabels[1]=myLabel;
        this.addActor(myLabel);


        // info label 2
        // set initial pos
        myLabel=new Label("3 MMMMMMMM", this.gs.app.skin);
        myLabel.setPosition(
          MileRel.ftox(0.6), MileRel.ftoy(0.6749));
        // Right alignment within width 0.395 starting at 0.6 makes the text end at 0.995,
        // mirroring the 0.005 left inset of seats 0 and 1.
        myLabel.setWidth(MileRel.ftox(0.395));
        myLabel.setAlignment(Align.right);
        infoLabels[2]=myLabel;
        this.addActor(myLabel);

        // game decl table 2
        // player 2 is on right; hence align right
        myTable=new Table();
        // Starting at 0.795 with width 0.2, this table's right edge also lands at 0.995, matching
        // info label 2.
        myTable.setPosition(
          MileRel.ftox(0.795),
          MileRel.ftoy(0.6529));
        myTable.setWidth(MileRel.ftox(0.2));
        myTable.align(Align.right);
        myTable.setDebug(false);
        gameDeclTables[2]=myTable;
        this.addActor(myTable);

        // clock label 2 top right
        myLabel=new Label("clock", this.gs.app.skin);
        myLabel.setAlignment(Align.right);
        clockLabels[2]=myLabel;
        this.addActor(myLabel);
    }

    /**
     * Sets a clock label's text, width and position. A separate Label built with the same skin is
     * never added to the stage; it is used only to read the text's width, which becomes the clock
     * label's width. Seats 0 and 2 are right-anchored: x is ftox(0.998) minus that width, so a
     * 60-unit text starts 60 units left of that point, whatever its length. Seat 1 is
     * left-anchored at the inset, and any other index is put at the origin.
     */
    void adjustClockLabel(int playerIndex, Label clockLabel, String clockText)
    {
        // Trimming keeps the measured and displayed text identical; an empty move request in " 12"
        // yields "12".
        clockText=clockText.trim();
        Label measureLabel;
        measureLabel=new Label(clockText, this.gs.app.skin);
        measureLabel.layout();

        clockLabel.setText(clockText);

        float textWidth=measureLabel.getWidth();
        clockLabel.setWidth(textWidth);

        switch (playerIndex)
        {
            case 2:
                clockLabel.setPosition(
                        gs.app.ftox(0.998)-textWidth,
                        MileRel.ftoy(0.8339));
                break;
            case 1:
                clockLabel.setPosition(
                        gs.app.ftox(CLOCK_INSET_XFRAC),
                        MileRel.ftoy(0.8339));
                break;
            case 0:
                clockLabel.setPosition(
                        gs.app.ftox(0.998)-textWidth,
                        MileRel.ftoy(0.1044));
                break;
            default:
                clockLabel.setPosition(0.0f, 0.0f);
                break;
        }
    }

    public void updateClocks()
    {
        int iseat,iplayer;
        String s;
        String playerName;
        // Without a table there are no clock times, so each seat shows the literal 123 beside its
        // move request and only the player to move turns green.
        if (gs.table==null)
        {
            SimpleState fstate=gs.game.getCurrentState();
            for (iseat=0; iseat<3; ++iseat)
            {
                Label myLabel=clockLabels[iseat];

                // With playerView 2, seat 1 maps to player (1+2)%3 = 0.
                iplayer=(iseat+gs.playerView)%3;

                // Seat 1's clock is left-anchored, so the number goes first; for seats 0 and 2 it
                // goes last, ending at the right edge.
                s=gs.moveReqs[iseat]; s=(iseat==1?("123 "+s):(s+" "+"123"));
                adjustClockLabel(iseat, myLabel, s);

                // The style is copied before its background is changed, so the skin's shared
                // LabelStyle is left unaltered.
                LabelStyle myLabelStyle=new LabelStyle(myLabel.getStyle());
                myLabelStyle.background=gs.app.trdGray;

                if (iplayer==fstate.getToMove())
                    myLabelStyle.background=gs.app.trdGreen;

                myLabel.setStyle(myLabelStyle);
            }
            return;
        }

        SimpleState fstate=gs.game.getCurrentState();
        if (!fstate.isFinished())
        {
            // game not over
            int toMove = -1;
            if (!fstate.isFinished())
            {
                toMove=fstate.getToMove();
            }

            for (iseat=0; iseat<3; ++iseat)
            {
                Label myLabel=clockLabels[iseat];

                iplayer=(iseat+gs.playerView)%3;

                // Adding 0.5 before the int cast rounds to the nearest second: 14.5 shows 15
                // (green) and 14.4 shows 14 (red).
                int shownSecs = (int) ((gs.table.remainingTimeSec(iplayer)+0.5));

                s=gs.moveReqs[iseat]; s=(iseat==1?(shownSecs+" "+s):(s+" "+shownSecs));
                adjustClockLabel(iseat, myLabel, s);

                LabelStyle myLabelStyle=new LabelStyle(myLabel.getStyle());
                myLabelStyle.background=gs.app.trdGray;

                // Only the player to move is coloured: green from 15 shown seconds up, red below.
                // Every other seat stays gray.
                if (iplayer==toMove)
                    if (shownSecs>=15)
                        myLabelStyle.background=gs.app.trdGreen;
                    else
                        myLabelStyle.background=gs.app.trdRed;

                myLabel.setStyle(myLabelStyle);
            }
        }
        else
        {
            // game is over
            int[] secs = new int[3];
            boolean[] ready = new boolean[3];

            // Table seats are walked to find each game player's not-ready time and ready flag.
            // Empty seats, and names for which playerInGameIndex returns a negative index, are
            // skipped.
            for (int itable=0; itable<gs.table.getSeatNum(); ++itable)
            {
                playerName=gs.table.getPlayerAtTable(itable);
                if (playerName==null)
                    continue;

                iplayer=gs.table.playerInGameIndex(playerName);
                if (iplayer<0)
                    continue;

                // Milliseconds are rounded to whole seconds: 9499 ms shows 9 and 9500 ms shows 10.
                secs[iplayer]=(int)((gs.table.notReadyTimeMs(itable)/1000.0)+0.5);
                ready[iplayer]=gs.table.getReady(itable);
            }

            for (iseat=0; iseat<3; ++iseat)
            {
                Label myLabel=clockLabels[iseat];
                iplayer=(iseat+gs.playerView)%3;

                int shownSecs = secs[iplayer];

                s=gs.moveReqs[iseat]; s=(iseat==1?(shownSecs+" "+s):(s+" "+shownSecs));
                adjustClockLabel(iseat, myLabel, s);

                LabelStyle myLabelStyle=new LabelStyle(myLabel.getStyle());
                myLabelStyle.background=gs.app.trdGray;

                // Players not yet ready are green while 10 or more seconds show and red below
                // that. Ready players stay gray.
                if (!ready[iplayer])
                    if (shownSecs>=10)
                        myLabelStyle.background=gs.app.trdGreen;
                    else
                        myLabelStyle.background=gs.app.trdRed;

                myLabel.setStyle(myLabelStyle);
            }
        }
    }
}
