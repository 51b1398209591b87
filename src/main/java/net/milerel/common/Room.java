/*
 * Keeps the members and tables of one room: clients enter and leave, tables are created, listed
 * and removed, and when summaries are enabled each of these changes is broadcast to all members.
 * Text commands from a member arrive through execInService, which looks up a handler by long or
 * short name in the array returned by getSvcCmds; subclasses return a longer array to add
 * commands. Each checkTime call runs the time service of every table and drops tables that are
 * idle, empty or finished. As the TableCallbacks of its tables, the room prefixes table messages
 * with its id and forwards storage, id and client lookups to its RoomCallbacks.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;

public abstract class Room implements TableCallbacks
{
   static final boolean THREAD_TEST = false;
   /**
    * Limits are in seconds: 2*60 is two minutes for a table, 2*3600 two hours for a tournament
    * table and 5*60 five minutes for an idle client. THREAD_TEST replaces all three with a value
    * so large that nothing times out.
    */
   static final long TABLE_INACTIVE_SECS = THREAD_TEST ? 99999999 : 2*60;
   static final long TOUR_INACTIVE_SECS = THREAD_TEST ? 99999999 : 2*3600;
   static final long ROOM_INACTIVE_SECS = THREAD_TEST ? 99999999 : 5*60;

   protected String roomId;  
   protected String type; 
   protected int maxOccupancy; 
   protected RoomCallbacks rcb; 
   protected BetterRNG rng; 
   /**
    * TreeMap keeps iteration in sorted id order, so roomInfo lists members and sendToAll reaches
    * them in that order. The value records the time of the member's last command.
    */
   protected TreeMap<String, ClientInfo> clients = new TreeMap<>(); // client ids

   /**
    * A named table can only be added under an unused id, because checkPrivateTableRequirements
    * rejects a duplicate.
    */
   protected TreeMap<String, Table> id2Table = new TreeMap<>(); 

   /**
    * Supplies ids for unnamed tables; removeTables gives ids that start with a dot back to it.
    */
   protected IdFactory tableIdFactory = new IdFactory("."); 

   /**
    * When false, roomInfo holds only the summary, and no add or remove notices for users or tables
    * are broadcast.
    */
   protected boolean sendClientsAndTableSummaries;
   
   public String getId()
   {
      return roomId;
   }

   public Room(RoomCallbacks rcb, String roomId, String type, boolean sendClientsAndTableSummaries, int maxOccupancy, BetterRNG rng)
   {
      this.rcb = rcb;
      this.roomId = roomId;
      this.type = type;
      this.maxOccupancy = maxOccupancy;
      this.rng = rng;
      this.sendClientsAndTableSummaries = sendClientsAndTableSummaries;
   }
   
   /**
    * Space-separated fields: id, permission, language, game count and rating with one decimal,
    * then the disconnect, timeout and group values. Locale.US fixes the decimal point, so a rating
    * of 1234.56 becomes "1234.6" on any server locale.
    */
   String clientData2Str(String clientId, ClientData cd)
   {
      return clientId + " " + cd.getPermission() + " " + 
         cd.languageString() + " " + cd.totalGames() + " " + String.format(Locale.US, "%.1f ", cd.rating()) + 
         cd.getDisconnect() + " " + cd.getTimeout() + " " + cd.getGroup();
   }
   
   /**
    * Starts with summary(), then, if summaries are enabled, appends one clientData2Str entry per
    * member in id order and one summary per table. The member and table counts at the end of
    * summary() match the number of entries that follow.
    */
   String roomInfo()
   {
      String res = summary();
      
      if (sendClientsAndTableSummaries)
      {
         for (String clientId : clients.keySet())
         {
            ClientData cd = rcb.getClientData(clientId, true);
            res += " " + clientData2Str(clientId, cd);
         }
         
         for (Table table : id2Table.values())
            res += " " + table.summary(); 
         
      }
      
      return res;
   }
   
   public int clientNum()
   {
      return clients.size();
   }
   
   public int tableNum()
   {
      return id2Table.size();
   }

   
   /**
    * True when no table has a game in progress, and also when the room has no tables.
    */
   public boolean allGamesDone()
   {
      boolean done = true;
      for (Table t : id2Table.values())
         done &= !t.getInProgress();
      return done;
   }
   
   /**
    * Tells every table that the client disconnected; the client stays a room member.
    */
   public void disconnectFromTables(String cl)
   {
      for (Table t : id2Table.values())
         t.disconnected(cl);
   }

   /**
    * Returns false without sending anything if the client is already a member. Otherwise the
    * client is added first, so the roomInfo it receives already lists it, and with summaries on
    * every member, the newcomer included, then gets the add notice.
    */
   public boolean enter(String clientId, boolean withTables)
   {
      if (isInRoom(clientId))
         return false;
      clients.put(clientId, new ClientInfo());

      rcb.send(clientId, "entered_room " + roomInfo());

      if (sendClientsAndTableSummaries)
      {
         ClientData cd = rcb.getClientData(clientId, true);
         sendToAll(String.format("room %s users add %s", roomId, clientData2Str(clientId, cd))); 
      }
      
      return true;
   }
   
   /**
    * Asks each table in turn to let the client go; the first refusal stops the whole operation,
    * sends an error to the client and returns false, with the client still a member. Tables
    * visited before the refusal have already been left.
    */
   public boolean leave(String client)
   {
      if (!isInRoom(client))
         return false;
      
      for (Table t : id2Table.values())
      {
         String errMsg = t.leaveTable(client, false);
         
         if (errMsg != null)
         {
            Misc.msg("ERROR: client can't leave room " + errMsg);
            rcb.send(client, "error unable to leave room: unable to leave table, " + errMsg);
            return false;
         }
      }

      // Removed before the broadcast, so the leaving client gets only left_room and not the remove
      // notice.
      clients.remove(client);

      rcb.send(client, "left_room " + roomId); 
      
      if (sendClientsAndTableSummaries)
         sendToAll(String.format("room %s users remove %s", roomId, client));

      return true;
   }

   //--- tables
   
   // table can be private or auto create
   protected Table createTable(String tableId, String password, String type, 
                               String options, boolean canBeVisited)
   {
      // Visitable tables always get a random password from "000000" to "065535", replacing the
      // argument; six digits pass the password check of named tables.
      if (canBeVisited)
         password = String.format("%06d", rng.nextInt(65536));
      
      // An unnamed table gets a generated id; a named one must pass the id, password and
      // uniqueness checks, each of which throws on failure.
      if (tableId == null)
         tableId = tableIdFactory.newId();
      else    // private table
         checkPrivateTableRequirements(tableId, password);

      Table table = new Table(getThis()); 
      // An init error is thrown as a RuntimeException before the table is put in id2Table, so a
      // failed table is never listed or announced.
      String error = table.init(getRand(), tableId, password, type, null, options);
      if (error != null)
         throw new RuntimeException(error);
      
      id2Table.put(tableId, table);

      if (sendClientsAndTableSummaries)
         sendToAll(String.format("room %s tables add %s", roomId, table.summary()));
      
      return table;
   }

   /**
    * Checks in order: id syntax, password present, password syntax, id not already in use. Each
    * failure throws a RuntimeException carrying the translated or validator message.
    */
   private void checkPrivateTableRequirements(String tableId, String password)
   {
      String errMsg;
      
      if ((errMsg = MiscSrv.validId(tableId)) != null) 
         throw new RuntimeException(errMsg);
      
      if (password == null)
         throw new RuntimeException(MiscSrv.i18n.jsonTr("missing table password"));

      if ((errMsg = MiscSrv.validPassword(password)) != null)
         throw new RuntimeException(errMsg);
      
      if (id2Table.get(tableId) != null)
         throw new RuntimeException(MiscSrv.i18n.jsonTr("table {0} already exists", tableId));
   }
   
   /**
    * Counts tables that give the client a player index; observing a table does not count.
    */
   public int joinNumber(String clientId)
   {
      int cnt = 0;
      
      for (Table t : id2Table.values())
         if (t.playerAtTableIndex(clientId) >= 0)
            ++cnt;
      
      return cnt;
   }
   
   @Override
   public boolean communicationAllowed(String clientId)
   {
      for (Table t : id2Table.values())
         if (t.getInProgress() && t.playsAtTable(clientId))
            return false;
      return true; 
   }
   
   /**
    * Counts tables with the client on at least one seat. The break keeps a table from counting
    * twice if the client holds several of its seats.
    */
   public int playingOnTableCount(String cl)
   {
      int cnt = 0;
      for (Table t : id2Table.values())
         for (short k = 0; k < t.getSeatNum(); k++)
         {
            String clientId = t.getUserAtTable(k);
            if (clientId != null && clientId.equals(cl))
            {
               ++cnt;
               break;
            }
         }
               
      return cnt;
   }
   
   public String summary() // not the full info
   {
      // Six fields: id, type, 1 or 0 for the summaries flag, capacity, member count and table
      // count. For example, "r1 rush 0 50 3 2".
      return roomId + " " + type + " " + (sendClientsAndTableSummaries ? 1 : 0) + " " + 
             maxOccupancy + " " + clients.size() + " " + id2Table.size();
   }
   
   public String getRoomId() { return roomId; }
   public String getType() { return type; }
   public int getMaxOccupancy() { return maxOccupancy; }
   public int getCurrentOccupancy() { return clients.size(); }

   public boolean isInRoom(String clientId) { return clients.containsKey(clientId); }
   
   /**
    * Acts only for tables that still hold a disconnected seat for this client. The client enters
    * the room once, at the first such table, then rejoins every such table. A client with no such
    * seat is not entered.
    */
   public void enterIfPlaying(String clientId)
   {
      boolean entered = false;

      for (Table t : id2Table.values())
      {
         if (t.disconnectedPlayerSeats(clientId) > 0)  
         {
            if (!entered)
            {
               entered = true;
               enter(clientId, true);
            }
            
            t.joinIfDisconnected(clientId);
         }
      }
   }
   
   /**
    * The timestamp is set on entering and refreshed by each service command. RushSkatRoom compares
    * it with ROOM_INACTIVE_SECS.
    */
   static class ClientInfo
   {
      long lastActionTimeStamp;
      
      public ClientInfo()
      {
         stamp();
      }
      
      public void stamp()
      {
         lastActionTimeStamp = System.currentTimeMillis();
      }
      
   }
   
   //--- time

   public void checkTime()
   {
      cleanUpTables();      
   }
   
   /**
    * Tables are collected first and removed afterwards, because removeTables changes id2Table,
    * which must not change while it is being iterated. A tournament table goes when canBeRemoved
    * is true or after two idle hours, or, once finished, when it is empty or idle for two minutes.
    * Any other table goes when it is empty or idle for two minutes.
    */
   private void cleanUpTables()
   {
      // remove idle tables
      List<Table> toRemove = new ArrayList<>();
      for (Table t : id2Table.values())
      {
         // Every table gets its time service before the removal checks, whether or not it is then
         // removed.
         t.checkTimeService();
         
         boolean remove = false;
         if (t.getTourny())
         {
            if (t.canBeRemoved() || t.notTouchedTime() >= TOUR_INACTIVE_SECS)
               remove = true;
            else 
               if (t.isFinished())
               {
                  if (t.playersAtTableNum() == 0 || t.notTouchedTime() >= TABLE_INACTIVE_SECS)
                     remove = true;
               }
         }
         else
            if (t.playersAtTableNum() == 0 || t.notTouchedTime() >= TABLE_INACTIVE_SECS)
               remove = true;
                  
         if (remove)
            toRemove.add(t);
      }
      
      removeTables(toRemove);
   }
   
   /**
    * For each table, in this order: clean it up, announce the removal if summaries are on, return
    * a dot-prefixed id to tableIdFactory, then drop the table from id2Table.
    */
   public void removeTables(List<Table> toRemove)
   {
      for (Table t : toRemove)
      {
         String id = t.getId();
         
         t.cleanUp();
         
         if (sendClientsAndTableSummaries)
            sendToAll(String.format("room %s tables remove %s", roomId, id)); 
         
         if (id.startsWith(".")) // temporary table
            tableIdFactory.releaseId(id);

         id2Table.remove(id);

         Misc.msg("room " + roomId + " table " + id + " removed", true);
      }
   }
   
   //--- simple service requests
   
   abstract class ExecCmd
   {
      /**
       * sr is positioned after the command word. A non-null result is an error message that
       * execInService passes back.
       */
      abstract String exec(String clientId, SReader sr);
   }
   
   class ExecData
   {
      public String longName;
      public String shortName;
      public ExecCmd exec;
      
      public ExecData(String longName, String shortName, ExecCmd exec)
      {
         this.longName = longName;
         this.shortName = shortName;
         this.exec = exec;
      }
   }
   
   
   /**
    * Refreshes the caller's activity time, reads the command word and runs the first handler whose
    * long or short name matches it, returning that handler's result (null on success). A missing
    * or unmatched word gives the translated unknown-command message.
    */
   public String execInService(String clientId, SReader sr) // return null if no error
   {
      ClientInfo ci = clients.get(clientId);
      if (ci == null)
         Misc.err("ERROR: client not in room: " + clientId);
      ci.stamp();

      // getSvcCmds is overridable, so a subclass's extended array is the one searched.
      ExecData[] sc = getSvcCmds();
      
      String cmd = sr.nextWord();
      for (ExecData execData : sc)
      {
         if (execData.longName.equals(cmd) || execData.shortName.equals(cmd))
         {
            String errMsg;
            if ((errMsg = execData.exec.exec(clientId, sr)) != null)
               return errMsg;
            
            return null;                 
         }            
      }
      
      return MiscSrv.i18n.jsonTr("unknown command : {0}", cmd);
   }
   
   
   // default commands

   
   private ExecData[] svcCmds = new ExecData[]
   {
      new ExecData("yell", "y", new ExecYell()),
      new ExecData("info", "i", new ExecInfo()),
      new ExecData("observe", "o", new ExecObserve()),
      new ExecData("table", "tb", new ExecTable())
   };
   
   /**
    * Sends the rest of the line to every member as "room <id> yell <sender> <text>" when
    * YellTrafficController allows it. On refusal only the sender gets an error. The handler always
    * returns null, so a refusal is not reported as a command error.
    */
   class ExecYell extends ExecCmd
   {
      @Override
      String exec(String clientId, SReader sr)
      {
         String msg = sr.rest();
         String errMsg;
         if ((errMsg = canSend(clientId, msg)) != null)
            rcb.send(clientId, "error unable to send message: " + errMsg);
         else
            yellMessage(clientId, msg);

         return null;
      }

      private String canSend(String clientId, String message)
      {
         if (!YellTrafficController.canSend(clientId))
            return "you must wait to send more messages";
         
         return null;
      }
      
      private void yellMessage(String sender, String what)
      {
         YellTrafficController.registerSend(sender);         
         sendToAll("room " + roomId + " yell " + sender + " " + what);
      }
   }

   
   class ExecInfo extends ExecCmd
   {
      @Override
      String exec(String clientId, SReader sr)
      {
         // Goes through send, so the reply reads "room <id> info " followed by roomInfo.
         send(clientId, "info " + roomInfo()); 
         return null;
      }
   }
   

   class ExecObserve extends ExecCmd
   {
      @Override
      String exec(String clientId, SReader sr)
      {
         // Fails if the id is missing or unknown, if the caller already plays at that table, or if
         // observe returns false because the caller already observes it.
         String tableId = sr.nextWord();
         
         if (tableId == null)
            return MiscSrv.i18n.jsonTr("missing table name");
         
         Table t = id2Table.get(tableId);
         if (t == null)            
            return MiscSrv.i18n.jsonTr("table {0} doesn''t exist", tableId);
         if (t.playerAtTableIndex(clientId) >= 0)
            return MiscSrv.i18n.jsonTr("you already play at table {0}", tableId);
         if (!t.observe(clientId))
            return MiscSrv.i18n.jsonTr("you already observe table {0}", tableId);
         
         return null;
      }
   }
   

   // for table service commands
   class ExecTable extends ExecCmd
   {
      @Override
      String exec(String clientId, SReader sr)
      {
         // Expects "<table> <user> ..."; the caller must be a player or an observer at that table.
         // The user word and the remaining words go to the table's execInService.
         String tableId = sr.nextWord();
         String user = sr.nextWord();
         
         if (tableId == null)
            return MiscSrv.i18n.jsonTr("table-id missing");
         if (user == null)
            return MiscSrv.i18n.jsonTr("user missing");

         Table t = id2Table.get(tableId);
         if (t == null)
            return MiscSrv.i18n.jsonTr("table {0} doesn''t exist", tableId);
         
         if (t.playerAtTableIndex(clientId) < 0 && t.observerIndex(clientId) < 0)
            return MiscSrv.i18n.jsonTr("you haven''t joined table {0}", tableId);
         
         return t.execInService(clientId, user, sr);
      }
   }         
   
   // end commands
   
   protected ExecData[] getSvcCmds() // subclasses may extend the command list
   {
      return svcCmds;
   }

   /**
    * createTable passes this generator to Table.init, and it also draws the random password of
    * visitable tables.
    */
   public Random getRand()
   {
      return rng;
   }

   /**
    * Sends the message unchanged to every member, unlike send, which adds the room prefix.
    */
   public void sendToAll(String msg)
   {
      for (String clientId : clients.keySet())
         rcb.send(clientId, msg);
   }

   // -- TableCallbacks impl
   
   @Override
   public void send(String client, String data)
   {
      // Table messages go out as "room <id> " followed by data, for example "room r1 " + data.
      rcb.send(client, "room " + roomId + " " + data);
   }

   // callbacks
   
   @Override
   public void fillInGameData(SimpleGame game)
   {
      // This and the callbacks below forward their arguments unchanged to the RoomCallbacks,
      // except clientToInvite, which also passes this room.
      rcb.fillInGameData(game);
   }

   @Override
   public ClientData getClientData(String clientId, boolean detailed)
   {
      return rcb.getClientData(clientId, detailed);
   }
   
   @Override
   public String clientToInvite(String group, int maxTables)
   {
      return rcb.clientToInvite(group, this, maxTables);
   }

   /**
    * Server-wide check from RoomCallbacks, unlike communicationAllowed, which only looks at this
    * room's tables.
    */
   public boolean communicationAllowedOnServer(String clientId)
   {
      return rcb.communicationAllowed(clientId);
   }


   @Override
   public long saveGame(SimpleGame game)
   {
      return rcb.saveGame(game);
   }

   
   @Override
   public void saveTable(String table, StringBuffer sb)
   {
      rcb.saveTable(table, sb);
   }

   
   @Override
   public String archive(Table table, StringBuffer sbTable)
   {
      return rcb.archive(table, sbTable);
   }

   @Override
   public long nextGameId()
   {
      return rcb.nextGameId();
   }

   
   @Override
   public long nextSeriesId()
   {
      return rcb.nextSeriesId();
   }
   
   @Override
   public boolean isShuttingDown()
   {
      return rcb.isShuttingDown();
   }
   
   public Room getThis()
   {
      // createTable passes this to the Table constructor as the table's callbacks.
      return this;
   }   

   /**
    * Does nothing here; a subclass can override it.
    */
   public void tableEnd(Table table)
   {
   }
}
