package net.milerel.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import net.milerel.client.ServiceClient;

/**
 * Stands in for the server in tests: one room; its lines are queued and handed to the clients,
 * by default to each one's ServiceClient, the messages kept in got.
 */
public class FakeServer implements RoomCallbacks
{
   public final Room room;
   public final Map<String, ServiceClient> clients = new TreeMap<>();
   final Map<String, List<ServiceClient.ServiceMsg>> got = new TreeMap<>();
   public final ArrayDeque<String[]> lines = new ArrayDeque<>();
   int invites;
   long lastId;

   public FakeServer(boolean rush)
   {
      // BetterRNG's SecureRandom adds its seed to the system's: a seeded Random deals the same games each run
      BetterRNG rng = new BetterRNG()
      {
         final Random r = new Random(1);
         protected int next(int bits) { return r.nextInt() >>> (32 - bits); }
      };
      room = rush ? new RushSkatRoom(this, "RushSkat", 100, rng) : new BotSkatRoom(this, "BotSkat", 100, rng);
   }

   void connect(String... ids)
   {
      for (String id : ids)
      {
         clients.put(id, new ServiceClient("test", id));
         got.put(id, new ArrayList<>());
         room.enter(id, true);
      }
      deliver();
   }

   /** A client's line: login, enter_room R or room R cmd (an error is sent back). */
   public void fromClient(String id, String line)
   {
      SReader sr = new SReader(line);
      String cmd = sr.nextWord();
      String arg = sr.nextWord();
      if (cmd.equals("login"))
         send(id, "welcome " + arg + " pw 127.0.0.1 2.31");
      else if (cmd.equals("enter_room") && arg.equals(room.getId()))
         room.enter(id, true);
      else if (cmd.equals("room"))
      {
         String err = room.execInService(id, sr);
         if (err != null)
            send(id, "error " + err);
      }
   }

   String exec(String id, String cmd)
   {
      String err = room.execInService(id, new SReader(cmd));
      deliver();
      return err;
   }

   void tick()
   {
      room.checkTime();
      deliver();
   }

   public void deliver()
   {
      while (!lines.isEmpty())
         deliverOne();
   }

   public void deliverOne()
   {
      String[] l = lines.poll();
      toClient(l[0], l[1]);
   }

   public void toClient(String id, String line)
   {
      got.get(id).add(clients.get(id).received(line));
   }

   /** The client's first joined (else observed) table. */
   public Table table(String id)
   {
      ServiceClient.EnteredRoom r = clients.get(id).id2EnteredRoom.get(room.getId());
      Map<String, Table> m = r.id2JoinedTable.isEmpty() ? r.id2ObservedTable : r.id2JoinedTable;
      return m.isEmpty() ? null : m.values().iterator().next();
   }

   <T> List<T> msgs(String id, Class<T> c)
   {
      List<T> l = new ArrayList<>();
      for (ServiceClient.ServiceMsg m : got.get(id))
         if (c.isInstance(m))
            l.add(c.cast(m));
      return l;
   }

   public void send(String to, String msg) { lines.add(new String[] { to, msg }); }
   public void fillInGameData(SimpleGame game) { }
   public ClientData getClientData(String id, boolean detailed) { return null; }

   /** Bots of the group in the room, taken in turn. */
   public String clientToInvite(String group, Room r, int max)
   {
      List<String> bots = new ArrayList<>();
      for (String c : clients.keySet())
         if (Misc.groupName(c).equals(group) && r.isInRoom(c) && r.playingOnTableCount(c) < max)
            bots.add(c);
      return bots.isEmpty() ? null : bots.get(invites++ % bots.size());
   }

   public boolean communicationAllowed(String id) { return true; }
   public long saveGame(SimpleGame game) { return game.getId(); }
   public void saveTable(String table, StringBuffer sb) { }
   public String archive(Table table, StringBuffer sb) { return ""; }
   public long nextGameId() { return ++lastId; }
   public long nextSeriesId() { return ++lastId; }
   public boolean isShuttingDown() { return false; }
   public Object getMutex() { return this; }
}
