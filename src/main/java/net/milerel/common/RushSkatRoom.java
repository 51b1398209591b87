/*
 * Runs a room that groups human players at three-seat tables and fills empty seats with bot
 * clients, meaning clients whose group name equals botName. fillSeats runs on every checkTime and
 * on each assign command. It collects idle tables holding one or two humans and moves humans
 * between them to merge small groups. An assigning client left alone gets a new table. When a bot
 * is in the room, open seats are then filled with bots, and tables without humans are removed.
 * checkTime also makes humans leave after five minutes without a command.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class RushSkatRoom extends Room
{
   public static final String TABLE_TYPE_3 = "3";
   public static final String TABLE_TYPE_4 = "4";

   /**
    * Turns on trace messages in fillSeats and moveClient.
    */
   final boolean DBG = false;
   final String botName = "xskat";
   /**
    * Seat count used by the regrouping logic; new tables are created with TABLE_TYPE_3.
    */
   final int SEAT_NUM = 3;
   /**
    * A full table whose game count is below this value is left out of the regrouping.
    */
   final int MIN_GAMES = 0; 

   public RushSkatRoom(RoomCallbacks rcb, String roomId, int maxOccupancy, BetterRNG rng)
   {
      // Summaries are off, so members get no user or table add or remove notices.
      super(rcb, roomId, "rush", false, maxOccupancy, rng);
   }
   
   @Override
   public boolean leave(String client)
   {
      if (!super.leave(client))
         return false;
      
      return true;
   }
   
   /**
    * Clears both lists, then fills them from the occupied seats in seat order. A seat whose client
    * group is botName goes to bots, any other to clients.
    */
   void getPlayers(Table t, List<String> bots, List<String> clients)
   {
      bots.clear();
      clients.clear();
      
      for (short j = 0; j < t.getSeatNum(); j++)
      {
         String clientId = t.getPlayerAtTable(j); 
         if (clientId != null)
         {
            String group = Misc.groupName(clientId);
            if (group.equals(botName))
               bots.add(clientId);
            else
               clients.add(clientId);
         }
      }      
   }

   /**
    * Moves the last human of fromTable to toTable. If toTable already has SEAT_NUM players, its
    * last bot leaves first to free a seat. fromTable.table is null for an assigning client who
    * sits nowhere yet. Both IdleTable lists are updated, and a change in the total human count is
    * reported through Misc.err.
    */
   void moveClient(IdleTable fromTable, IdleTable toTable)
   {
      if (fromTable.clients.size() == 0)
         Misc.err("no client left to move");
      
      if (DBG) Misc.msg("move one");
      int cnt = fromTable.clients.size() + toTable.clients.size();

      String clientId = fromTable.clients.remove(fromTable.clients.size()-1);

      if (fromTable.table != null) 
      {
         String errMsg = fromTable.table.leaveTable(clientId, true);
         if (errMsg != null)
            Misc.err("client can't leave: " + clientId + " : " + errMsg);
      }
      
      if (toTable.bots.size() + toTable.clients.size() == SEAT_NUM)
      {
         if (toTable.bots.size() == 0)
            Misc.err("can't remove bot");
         
         String bot = toTable.bots.remove(toTable.bots.size()-1);
      
         String errMsg = toTable.table.leaveTable(bot, true);
         if (errMsg != null)
            Misc.err("bot can't leave: " + bot + " : " + errMsg);
      }
      
      if (!toTable.table.join(clientId))
         Misc.err("client can't join: " + clientId);
      toTable.clients.add(clientId);
      
      if (cnt != fromTable.clients.size() + toTable.clients.size())
         Misc.err("move failed");
   }
   
   /**
    * A table with its bots and humans as found by fillSeats; table is null for the assigning
    * client's placeholder.
    */
   class IdleTable
   {
      Table table;
      List<String> bots = new ArrayList<>();
      List<String> clients = new ArrayList<>();
   }
   
   private void fillSeats(String addClientId)
   {
      // bots are only added if a bot is in the room
      
      boolean botInRoom = false;
      for (String clientId : clients.keySet())
      {
         if (Misc.groupName(clientId).equals(botName))
         {
            botInRoom = true;
            break;
         }
      }
      
      // Holds tables with exactly one or two humans. Running tables and tables with a disconnected
      // client are skipped.
      Stack<IdleTable> idleTables_1 = new Stack<>();
      Stack<IdleTable> idleTables_2 = new Stack<>();
      List<Table> emptyTables = new ArrayList<>();
      
      for (Table t : id2Table.values())
      {
         if (t.getInProgress() || t.hasDisconnectedClient())  // in progress or with disconnected clients
            continue;
         
         IdleTable other = new IdleTable();
         other.table = t;
         
         getPlayers(t, other.bots, other.clients);
         int bot_s = other.bots.size();
         int client_s = other.clients.size();
         if (bot_s + client_s == SEAT_NUM && t.getGameNum() < MIN_GAMES)
            continue;
         
         if (client_s == 1)
            idleTables_1.push(other);
         if (client_s == 2) // 1 + 1 and 0 + 2
            idleTables_2.push(other);
      }
      
      if (DBG) Misc.msg("idle tables 1:" + idleTables_1.size() + " 2: " + idleTables_2.size());

      // Shuffling picks the tables to merge at random. The assigning client is pushed after the
      // shuffle, so it is popped first and is always the one moved out, never a target.
      Collections.shuffle(idleTables_1, rng);
      Collections.shuffle(idleTables_2, rng);
      
      if (addClientId != null)
      {
         IdleTable other = new IdleTable();
         other.table = null;  // empty table
         other.clients.add(addClientId);
         idleTables_1.push(other);
      }

      // Three one-human tables: the humans of the first two move to the third, giving it three
      // humans, with bots leaving as needed.
      while (idleTables_1.size() >= 3)
      {
         IdleTable other1 = idleTables_1.pop();
         IdleTable other2 = idleTables_1.pop();
         IdleTable other3 = idleTables_1.pop();

         if (DBG) Misc.msg("three one");

         moveClient(other1, other3);
         moveClient(other2, other3);
      }
      
      // Three two-human tables: the first gives one human to the second and one to the third, so
      // both reach three humans and the first is left with none.
      while (idleTables_2.size() >= 3)
      {
         IdleTable other1 = idleTables_2.pop();
         IdleTable other2 = idleTables_2.pop();
         IdleTable other3 = idleTables_2.pop();
         
         if (DBG) Misc.msg("move two to one");

         moveClient(other1, other2);
         moveClient(other1, other3);
      }
      
      // One human moves to a two-human table, which then seats three humans.
      while (idleTables_1.size() > 0 && idleTables_2.size() > 0)
      {
         if (DBG) Misc.msg("move one to two");
         moveClient(idleTables_1.pop(), idleTables_2.pop());
      }
      
      // Leftover one-human tables are joined in pairs, two humans each.
      while (idleTables_1.size() >= 2)
      {
         IdleTable other1 = idleTables_1.pop();
         IdleTable other2 = idleTables_1.pop();

         if (DBG) Misc.msg("move one to one");
         moveClient(other1, other2);
      }

      // The placeholder is still on top only if the assigning client was not moved; it then gets a
      // new visitable three-seat table.
      if (idleTables_1.size() > 0 && idleTables_1.peek().table == null)
      {
         if (DBG) Misc.msg("*** move one to empty");

         Table t = createTable(null, null, TABLE_TYPE_3, null, true);
         if (!t.join(addClientId))
            Misc.err("can't add client");
      }

      // This second pass covers every table not in progress, including new and rearranged ones and
      // those with disconnected clients. Tables without humans are collected for removal, and when
      // a bot is in the room, open seats are offered to bots.
      for (Table t : id2Table.values())
      {
         if (t.getInProgress())
            continue;
         
         IdleTable other = new IdleTable();
         getPlayers(t, other.bots, other.clients);
         int bot_s = other.bots.size();
         int client_s = other.clients.size();
         int total = bot_s + client_s;
         if (total == SEAT_NUM && t.getGameNum() < MIN_GAMES)
            continue;
         
         if (client_s == 0)
         {
            emptyTables.add(t);
            continue;
         }
            
         if (total < SEAT_NUM && botInRoom)
         {
            if (DBG) Misc.msg("add bot");
            // One invitation per open seat. A seat stays open if no bot is available or the join
            // fails, and is tried again on the next fillSeats call.
            for (; bot_s + client_s < SEAT_NUM; bot_s++)
            {
               String cl = t.clientToInvite(botName, Integer.MAX_VALUE);
               if (cl == null)
                  Misc.msg("!!! bot not available!");
               else
               {
                  if (!t.join(cl))
                     Misc.msg("!!! can't add bot");
               }
            }
         }
      }
      
      // Removed after the loop because removeTables changes id2Table.
      removeTables(emptyTables);

   }
   
   @Override
   public void gameFinished(Table t)
   {
   }
   
   @Override
   public void checkTime()
   {
      // Order: table cleanup, then removal of idle humans, then regrouping of the players who
      // remain.
      super.checkTime();
      
      kickOutIdleClients();
      
      fillSeats(null);
   }
   
   /**
    * A human whose last command is older than ROOM_INACTIVE_SECS * 1000 ms (300000) is made to
    * leave; bots never are. Leaves happen after the loop because leave removes entries from
    * clients. A client whose tables refuse the leave stays in the room.
    */
   void kickOutIdleClients()
   {
      long now = System.currentTimeMillis();
      
      ArrayList<String>  toRemove = new ArrayList<>();
      for (String clientId : clients.keySet())
      {
         String group = Misc.groupName(clientId);
         if (group.equals(botName))
            continue;
         ClientInfo ci = clients.get(clientId);
         
         if (ci.lastActionTimeStamp < now - ROOM_INACTIVE_SECS * 1000)
            toRemove.add(clientId);
      }

      for (String c : toRemove)
      {
         Misc.msg("!!! remove idle client " + c + " from room " + roomId);

         leave(c);
      }
   }

   /**
    * super.getSvcCmds() returns the base array, which is set during Room construction before this
    * initialiser runs.
    */
   private ExecData[] svcCmds = Misc.combine(super.getSvcCmds(),
      new ExecData[]
      {
         new ExecData("assign", "a", new ExecAssign()),
      });
         
   /**
    * Refused for a client who already holds a player seat at any table; otherwise fillSeats places
    * the client.
    */
   class ExecAssign extends ExecCmd
   {
      @Override
      String exec(String clientId, SReader sr)
      {
         if (joinNumber(clientId) > 0)
            return MiscSrv.i18n.jsonTr("you are playing already");
         fillSeats(clientId);
         return null;
      }
   }

   @Override
   protected ExecData[] getSvcCmds()
   {
      return svcCmds;
   }   
}
