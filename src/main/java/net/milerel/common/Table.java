package net.milerel.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** SKELETON. A table, on the server (rng given) and on the client (viewer given). */
public class Table {
    public static final String NO_NAME = "-";
    public int NOT_READY_TIME_SEC;
    public int GAME_TIME_SEC;
    public Table(TableCallbacks cb) { }
    public static String getTableViewerId(String tableId, String player) { throw new UnsupportedOperationException("TODO"); }
    public String init(Random rng, String id, String password, String type, String viewer, String options) { throw new UnsupportedOperationException("TODO"); }
    public String getId() { throw new UnsupportedOperationException("TODO"); }
    public String summary() { throw new UnsupportedOperationException("TODO"); }
    public boolean getInProgress() { throw new UnsupportedOperationException("TODO"); }
    public int getGameNum() { throw new UnsupportedOperationException("TODO"); }
    public int getSeatNum() { throw new UnsupportedOperationException("TODO"); }
    public String getUserAtTable(int seat) { throw new UnsupportedOperationException("TODO"); }
    public String getPlayerAtTable(int seat) { throw new UnsupportedOperationException("TODO"); }
    public String[] getPlayersAtTable() { throw new UnsupportedOperationException("TODO"); }
    public int playerAtTableIndex(String name) { throw new UnsupportedOperationException("TODO"); }
    public boolean playsAtTable(String client) { throw new UnsupportedOperationException("TODO"); }
    public int playersAtTableNum() { throw new UnsupportedOperationException("TODO"); }
    public int observerIndex(String client) { throw new UnsupportedOperationException("TODO"); }
    public boolean observe(String client) { throw new UnsupportedOperationException("TODO"); }
    public boolean join(String client) { throw new UnsupportedOperationException("TODO"); }
    public boolean join(String user, String name) { throw new UnsupportedOperationException("TODO"); }
    public String leaveTable(String client, boolean force) { throw new UnsupportedOperationException("TODO"); }
    public void disconnected(String client) { throw new UnsupportedOperationException("TODO"); }
    public int disconnectedPlayerSeats(String client) { throw new UnsupportedOperationException("TODO"); }
    public void joinIfDisconnected(String client) { throw new UnsupportedOperationException("TODO"); }
    public boolean hasDisconnectedClient() { throw new UnsupportedOperationException("TODO"); }
    public boolean onlyGroupsLeft(String[] groups) { throw new UnsupportedOperationException("TODO"); }
    public String clientToInvite(String group, int maxTables) { throw new UnsupportedOperationException("TODO"); }
    public void swapInNewUser(String oldName, String newUser, String newName) { throw new UnsupportedOperationException("TODO"); }
    public String execInService(String client, String user, SReader sr) { throw new UnsupportedOperationException("TODO"); }
    public void checkTimeService() { throw new UnsupportedOperationException("TODO"); }
    public boolean getTourny() { throw new UnsupportedOperationException("TODO"); }
    public void setTourny(int roomNum) { throw new UnsupportedOperationException("TODO"); }
    public boolean canBeRemoved() { throw new UnsupportedOperationException("TODO"); }
    public long notTouchedTime() { throw new UnsupportedOperationException("TODO"); }
    public boolean isFinished() { throw new UnsupportedOperationException("TODO"); }
    public void cleanUp() { throw new UnsupportedOperationException("TODO"); }
    public boolean getReady(int seat) { throw new UnsupportedOperationException("TODO"); }
    public long notReadyTimeMs(int seat) { throw new UnsupportedOperationException("TODO"); }
    public double remainingTimeSec(int gameIndex) { throw new UnsupportedOperationException("TODO"); }
    public int getIndexInGame(String name) { throw new UnsupportedOperationException("TODO"); }
    public int playerInGameIndex(String name) { throw new UnsupportedOperationException("TODO"); }
    public SimpleGame getGame() { throw new UnsupportedOperationException("TODO"); }
    public String getViewerName() { throw new UnsupportedOperationException("TODO"); }
    /** One entry per finished game: the points of each seat. */
    public ArrayList<int[]> getScoreSheet() { throw new UnsupportedOperationException("TODO"); }
    public int getWins(int seat) { throw new UnsupportedOperationException("TODO"); }
    public int getLosses(int seat) { throw new UnsupportedOperationException("TODO"); }
    public int getLastPts(int seat) { throw new UnsupportedOperationException("TODO"); }
    public int getScore(int seat) { throw new UnsupportedOperationException("TODO"); }
    public boolean getDisconnectedAtTable(int seat) { throw new UnsupportedOperationException("TODO"); }
    public String getPreviousNameAtTable(int seat) { throw new UnsupportedOperationException("TODO"); }
    public void clientHandleStartMsg(SReader sr) { throw new UnsupportedOperationException("TODO"); }
    public void clientHandlePlayMsg(SReader sr) { throw new UnsupportedOperationException("TODO"); }
    public void clientHandleEndMsg(long gameId, String gameHist) { throw new UnsupportedOperationException("TODO"); }
    public void clientHandleSeriesMsg(SReader sr) { throw new UnsupportedOperationException("TODO"); }
    public void clientHandleStateMsg(SReader sr, List<String> joined, List<String> reconnected, List<String> disconnected, List<String> left) { throw new UnsupportedOperationException("TODO"); }
}
