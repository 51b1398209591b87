/*
 * Splits a player count into 3- and 4-seat tables so that seats match players where possible, with
 * 3-seat tables listed first.
 */
package net.milerel.common;

import java.util.ArrayList;

public class TournamentTableGenerator {
    private int numPlayers;
    private boolean only3tables;

    public TournamentTableGenerator(int numPlayers, boolean only3tables) {
        this.numPlayers = numPlayers;
        this.only3tables = only3tables;
    }

    /**
     * Each 3-table absorbs one missing seat. Example: 10 players give num4 2 and remainder 2, so
     * num3 is 2 and num4 becomes 1, seating 6+4. With 1 to 3 players there is one 3-table. Five
     * players drive num4 to -1 and end up as two 3-tables. only3tables uses ceil(n/3), so 7
     * players need 3 tables.
     */
    public ArrayList<TournamentTable> generateTables() {
        int num3 = 0;
        int num4 = 0;
        if (numPlayers == 0) throw new RuntimeException("Cannot seat 0 players");
        if (numPlayers <=3) {
          num3 = 1;
        } else {
            if (!only3tables) {
                num4 = numPlayers / 4;
                if ( numPlayers % 4 != 0) {
                    num3 = 4 - numPlayers % 4;
                    num4 -= num3 - 1;
                    if (num4 < 0) { // five players
                        num3 = 2;
                        num4 = 0;
                    }
                }
            } else {
                num3 = (int)Math.ceil( numPlayers / (double)3);
            }
        }
        ArrayList<TournamentTable> tournamentTables = new ArrayList<TournamentTable>();
        for (int i=0; i<num3; i++) {
            tournamentTables.add(new TournamentTable(3));
        }
        for (int i=0; i<num4; i++) {
            tournamentTables.add(new TournamentTable(4));
        }
        return tournamentTables;
    }
}
