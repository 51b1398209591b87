package net.milerel.common;

import java.util.ArrayList;

/** SKELETON. One round of a tournament: its tables. */
public class TournamentRound {
    public ArrayList<TournamentTable> tables = new ArrayList<>();
}
