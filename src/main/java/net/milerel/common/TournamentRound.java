package net.milerel.common;

import java.util.ArrayList;

/**
 * One round of a tournament: its tables, with the players seated in the order given (the
 * TournamentData passes them best first). Seats the players cannot fill go to bots named
 * "xskat:1", "xskat:2", ... (a name with ':' is a bot for TournamentRoom), spread one per table
 * from the first table on. Tables are named "tour1", "tour2", ... by a counter shared by all
 * tournaments (up to "tour9999", then "tour1" again), so a new round never reuses the name of a
 * table that may still stand in the room; these names pass MiscSrv.validId.
 */
public class TournamentRound {
    private static int tableCounter = 0;

    public ArrayList<TournamentTable> tables;

    TournamentRound(ArrayList<TournamentPlayer> players, boolean only3tables)
    {
        tables = new TournamentTableGenerator(players.size(), only3tables).generateTables();
        int seatNum = 0;
        for (TournamentTable table : tables) {
            seatNum += Integer.parseInt(table.type);
        }
        int[] botNum = new int[tables.size()];
        for (int i = 0; i < seatNum - players.size(); i++) {
            botNum[i % tables.size()]++;
        }
        int next = 0, bot = 0;
        for (int i = 0; i < tables.size(); i++) {
            TournamentTable table = tables.get(i);
            tableCounter = tableCounter % 9999 + 1;
            table.name = "tour" + tableCounter;
            int seats = Integer.parseInt(table.type);
            for (int k = 0; k < seats; k++) {
                if (k < seats - botNum[i]) {
                    table.players[k] = players.get(next++);
                } else {
                    table.players[k] = new TournamentPlayer("xskat:" + (++bot));
                }
            }
        }
    }
}
