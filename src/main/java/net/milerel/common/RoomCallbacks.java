/*
 * Declares what a room needs from its owner: sending messages, client data, invitation lookup,
 * game and table storage, game and series ids, shutdown state and a mutex object.
 */
package net.milerel.common;

public interface RoomCallbacks
{
   void send(String to, String msg);
   void fillInGameData(SimpleGame game); 
   ClientData getClientData(String clientId, boolean detailed);

   String clientToInvite(String group, Room room, int maxTables);
   boolean communicationAllowed(String clientId);

   long saveGame(SimpleGame game);
   void saveTable(String table, StringBuffer sbTable);
   String archive(Table table, StringBuffer sbTable);
   
   long nextGameId();
   long nextSeriesId();
   
   boolean isShuttingDown();
   Object getMutex();

}
