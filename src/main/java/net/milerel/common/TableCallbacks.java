/*
 * Declares what a table calls back into: a shutdown check, saving and archiving table text,
 * messages to users, game and series id allocation, saving and filling in game data, client lookup
 * and picking a client to invite.
 */
package net.milerel.common;

public interface TableCallbacks {

    boolean isShuttingDown();

    void gameFinished(Table table);

    void saveTable(String tableId, StringBuffer sbTable);

    String archive(Table table, StringBuffer sbTable);

    void send(String userName, String msg);

    long nextGameId();

    long nextSeriesId();

    long saveGame(SimpleGame game);

    boolean communicationAllowed(String userName);

    void fillInGameData(SimpleGame game);

    ClientData getClientData(String userName, boolean registeredOnly);

    String clientToInvite(String group, int maxTables);
}
