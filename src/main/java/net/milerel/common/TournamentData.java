package net.milerel.common;

import java.util.Calendar;

/** SKELETON. A tournament's data. */
public class TournamentData {
    public static TournamentData fromInfoString(SReader sr) { throw new UnsupportedOperationException("TODO"); }
    public static TournamentData fromExisting(TournamentData d, Calendar start) { throw new UnsupportedOperationException("TODO"); }
    public String getInfoString() { throw new UnsupportedOperationException("TODO"); }
    public int getNumPlayers() { throw new UnsupportedOperationException("TODO"); }
    public boolean tick() { throw new UnsupportedOperationException("TODO"); }
    public int getState() { throw new UnsupportedOperationException("TODO"); }
    public boolean inProgress() { throw new UnsupportedOperationException("TODO"); }
    public TournamentRound getCurrentRound() { throw new UnsupportedOperationException("TODO"); }
    public void registerPlayer(String name) { throw new UnsupportedOperationException("TODO"); }
    public void unregisterPlayer(String name) { throw new UnsupportedOperationException("TODO"); }
    public void swapInNewUser(String oldName, String newUser, String newName) { throw new UnsupportedOperationException("TODO"); }
    public String getCreator() { throw new UnsupportedOperationException("TODO"); }
    public void updatePlayerScores(Table t) { throw new UnsupportedOperationException("TODO"); }
    public int getNumBlocksPerRound() { throw new UnsupportedOperationException("TODO"); }
    public int numRemainingRounds() { throw new UnsupportedOperationException("TODO"); }
    public TournamentPlayer[] getTopPlayers() { throw new UnsupportedOperationException("TODO"); }
    public boolean isPlayerRegistered(String name) { throw new UnsupportedOperationException("TODO"); }
}
