/*
 * Holds one tournament table: its name, the live Table once it is created (null before that and
 * after it is destroyed), up to four player slots, its games, and its size as the text "3" or "4".
 */
package net.milerel.common;

import java.util.ArrayList;

public class TournamentTable
{
    /**
     * Milliseconds; a player at or below this much game clock is replaced.
     */
    public static final int MINIMUM_REMAINING_TIME = 5000;

    String          name;
    Table           table;

    TournamentPlayer[] players = {null, null, null, null};  // max 4 players
    ArrayList<SimpleGame> games = new ArrayList<SimpleGame>();
    String type; // 3 or 4
    
    TournamentTable(int _numPlayersPerTable)
    {
        // Any size other than 3 or 4 is rejected with an exception.
        if ( _numPlayersPerTable != 3 && _numPlayersPerTable != 4)
        {
            throw new RuntimeException("Tables can only have a size of 3 or 4");
        }
        type = String.valueOf(_numPlayersPerTable);
    }

    /**
     * Returns the first slot whose name matches exactly, or null.
     */
    public TournamentPlayer getPlayerByName(String name) {
        for (int i=0; i<players.length; i++) {
            if ( players[i] != null && players[i].name.equals(name) ) {
                return players[i];
            }
        }
        return null;
    }
}
