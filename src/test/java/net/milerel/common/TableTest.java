package net.milerel.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import net.milerel.client.ServiceClient;

public class TableTest
{
   /** Stands in for the server: the rooms' lines are queued and fed to each client's ServiceClient. */
   static class Net implements RoomCallbacks
   {
      Room room;
      final Map<String, ServiceClient> clients = new TreeMap<>();
      final Map<String, List<ServiceClient.ServiceMsg>> got = new TreeMap<>();
      final ArrayDeque<String[]> queue = new ArrayDeque<>();
      int invites;
      long ids;

      Net(boolean rush)
      {
         room = rush ? new RushSkatRoom(this, "RushSkat", 100, new BetterRNG(1, 2))
                     : new BotSkatRoom(this, "BotSkat", 100, new BetterRNG(1, 2));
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

      void deliver()
      {
         while (!queue.isEmpty())
         {
            String[] l = queue.poll();
            got.get(l[0]).add(clients.get(l[0]).received(l[1]));
         }
      }

      /** The client's first joined (else observed) table. */
      Table table(String id)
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

      public void send(String to, String msg) { queue.add(new String[] { to, msg }); }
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
      public long nextGameId() { return ++ids; }
      public long nextSeriesId() { return ++ids; }
      public boolean isShuttingDown() { return false; }
      public Object getMutex() { return this; }
   }

   /** hugo at a RushSkat table topped up with xskat:1 and xskat:2, the bots on rand (the server plays for them). */
   static Table rushTable(Net net)
   {
      net.connect("hugo", "xskat:1", "xskat:2");
      assertNull(net.exec("hugo", "assign"));
      Table t = net.room.id2Table.values().iterator().next();
      for (String c : List.of("xskat:1", "xskat:2"))
         assertNull(net.exec(c, "table " + t.getId() + " " + c + " rand"));
      return t;
   }

   static void ready(Net net, Table t, String... ids)
   {
      for (String id : ids)
         assertNull(net.exec(id, "table " + t.getId() + " " + id + " ready"));
   }

   /** hugo plays the first legal move of its view, the others play by rand, until the game ends. */
   static void play(Net net, Table t, int maxMoves)
   {
      for (int k = 0; k < 400 && t.getInProgress() && t.getGame().getStateNum() <= maxMoves; k++)
      {
         Table mine = net.table("hugo");
         SimpleGame g = mine.getGame();
         if (g.getToMove() == mine.playerInGameIndex("hugo"))
            assertNull(net.exec("hugo", "table " + t.getId() + " hugo play " + g.legalMoves().get(0)));
         else
            net.tick();
      }
   }

   static GameResult res(SimpleGame g)
   {
      GameResult r = new GameResult();
      g.getCurrentState().gameResult(r);
      return r;
   }

   static String result(SimpleGame g)
   {
      GameResult r = res(g);
      return r.passed + " " + r.declarer + " " + r.declValue + " " + r.declCardPoints + " " + r.matadors +
         " " + r.schneider + " " + r.schwarz + " " + r.overbid + " " + r.timeout + " " + r.resigned;
   }

   @Test
   public void rushSkatGameOverTheLinesEndsAlikeEverywhereAndIsScored()
   {
      Net net = new Net(true);
      Table t = rushTable(net);
      assertArrayEquals(new String[] { "hugo", "xskat:1", "xskat:2" }, t.getPlayersAtTable());
      assertEquals(1, net.msgs("xskat:2", ServiceClient.TableJoinedMsg.class).size());

      ready(net, t, "hugo", "xskat:1");
      assertFalse(t.getInProgress());
      assertTrue(net.table("hugo").getReady(0));
      ready(net, t, "xskat:2");
      assertTrue(t.getInProgress());

      play(net, t, 6);
      net.connect("otto");
      assertNull(net.exec("otto", "observe " + t.getId()));
      assertEquals(t.getGame().getStateNum(), net.table("otto").getGame().getStateNum());
      play(net, t, 100);
      assertFalse(t.getInProgress());

      String res = result(t.getGame());
      GameResult r = res(t.getGame());
      int[] row = new int[3];
      if (r.declarer >= 0)
      {
         row[r.declarer] = r.declValue > 0 ? r.declValue + 50 : r.declValue - 50;
         for (int i = 0; i < 3; i++)
            if (i != r.declarer && r.declValue < 0)
               row[i] = 40;
      }
      assertEquals(1, t.getScoreSheet().size());
      assertArrayEquals(row, t.getScoreSheet().get(0));
      for (String c : List.of("hugo", "xskat:1", "xskat:2", "otto"))
      {
         Table ct = net.table(c);
         assertEquals(res, result(ct.getGame()));
         assertEquals(t.getGame().getStateNum(), ct.getGame().getStateNum());
         assertArrayEquals(row, ct.getScoreSheet().get(0));
         assertEquals(row[0], ct.getScore(0));
         assertEquals(1, ct.getGameNum());
      }
   }

   @Test
   public void botSkatAssignXxSeatsTheClientWithTwoBots()
   {
      Net net = new Net(false);
      net.connect("hugo", "xskat:1", "xskat:2");
      assertNull(net.exec("hugo", "assign_xx"));
      Table t = net.table("hugo");
      assertArrayEquals(new String[] { "hugo", "xskat:1", "xskat:2" }, t.getPlayersAtTable());
      assertTrue(t.notReadyTimeMs(0) > 50000);
      assertNotNull(net.table("xskat:1"));
   }

   @Test
   public void observeYellLeaveAndReconnect()
   {
      Net net = new Net(true);
      Table t = rushTable(net);
      String tb = "table " + t.getId() + " ";
      net.connect("otto");
      assertNull(net.exec("otto", "observe " + t.getId()));
      assertEquals(Table.NO_NAME, net.msgs("otto", ServiceClient.TableJoinedMsg.class).get(0).table.getViewerName());
      assertNotNull(net.exec("otto", "observe " + t.getId()));

      assertNull(net.exec("otto", tb + "- yell hi all"));
      ServiceClient.TableYellMsg y = net.msgs("hugo", ServiceClient.TableYellMsg.class).get(0);
      assertEquals("otto hi all", y.from + " " + y.text);

      ready(net, t, "hugo", "xskat:1", "xskat:2");
      assertNotNull(net.exec("hugo", tb + "hugo leave"));
      assertFalse(net.room.leave("hugo"));

      net.room.disconnectFromTables("hugo");
      net.deliver();
      assertTrue(t.getDisconnectedAtTable(0) && net.table("otto").getDisconnectedAtTable(0));
      assertEquals(List.of("hugo"), net.msgs("otto", ServiceClient.TableStateMsg.class).get(0).disconnected);
      assertTrue(net.room.leave("hugo"));
      net.deliver();
      net.clients.put("hugo", new ServiceClient("test", "hugo"));
      net.room.enterIfPlaying("hugo");
      net.deliver();
      assertEquals("hugo", t.getPlayerAtTable(0));
      assertEquals(t.getGame().getStateNum(), net.table("hugo").getGame().getStateNum());
      assertEquals(t.getGame().moveView(0, 0), net.table("hugo").getGame().getMove(0).action);

      play(net, t, 100);
      assertEquals(result(t.getGame()), result(net.table("hugo").getGame()));
      assertNull(net.exec("hugo", tb + "hugo leave"));
      assertNull(net.table("hugo"));
      assertEquals(1, net.msgs("hugo", ServiceClient.TableLeftMsg.class).size());
      assertNull(net.exec("otto", tb + "- leave"));
      assertNull(net.table("otto"));
   }

   @Test
   public void clocksTimeOutTheGameAndRemoveWhoIsNotReady()
   {
      Net net = new Net(true);
      Table t = rushTable(net);
      t.GAME_TIME_SEC = 0;
      ready(net, t, "hugo", "xskat:1", "xskat:2");
      net.tick();
      assertFalse(t.getInProgress());
      assertEquals("TO", t.getGame().getMove(t.getGame().getStateNum() - 2).action);
      assertEquals(1, res(net.table("hugo").getGame()).timeout);
      assertArrayEquals(new int[3], net.table("hugo").getScoreSheet().get(0));

      assertTrue(net.table("hugo").notReadyTimeMs(0) > 25000);
      t.NOT_READY_TIME_SEC = 0;
      net.tick();
      assertEquals(0, net.room.tableNum());
      assertNull(net.table("hugo"));
   }

   @Test
   public void fourSeatsTheDealerSitsOutAndSeesAll()
   {
      Net net = new Net(true);
      net.connect("a", "b", "c", "d");
      Table t = net.room.createTable(null, null, "4", null, true);
      for (String c : List.of("a", "b", "c", "d"))
         assertTrue(t.join(c));
      assertFalse(t.join("a"));
      net.deliver();
      t.GAME_TIME_SEC = 0;
      ready(net, t, "a", "b", "c", "d");
      assertEquals(1, t.playerInGameIndex("b"));
      assertEquals(-1, t.playerInGameIndex("d"));
      assertEquals(4, net.table("d").getGame().getOwner());
      assertEquals(0, net.table("a").getGame().getOwner());
      net.tick();
      assertEquals(4, t.getScoreSheet().get(0).length);
      ready(net, t, "a", "b", "c", "d");
      assertEquals(1, t.playerInGameIndex("c"));
      assertEquals(-1, t.playerInGameIndex("a"));
   }

   @Test
   public void errors()
   {
      Net net = new Net(true);
      Table t = rushTable(net);
      String tb = "table " + t.getId() + " ";
      net.connect("otto");
      assertTrue(net.exec("hugo", tb + "hugo dance").contains("unknown command"));
      assertTrue(net.exec("hugo", "table .9 hugo ready").contains("exist"));
      assertTrue(net.exec("otto", tb + "otto ready").contains("joined table"));
      assertTrue(net.exec("hugo", tb + "hugo play 18").contains("game"));
      ready(net, t, "hugo", "xskat:1", "xskat:2");
      assertTrue(net.exec("hugo", tb + "hugo play 18").contains("turn"));
      assertNull(net.exec("xskat:1", tb + "xskat:1 play p"));
      assertNull(net.exec("xskat:2", tb + "xskat:2 play p"));
      assertEquals(0, t.getGame().getToMove());
      assertNotNull(net.exec("hugo", tb + "hugo play CJ"));
      assertEquals(4, t.getGame().getStateNum());
   }

   @Test
   public void anObserverSeesTheSeatsAndANewPlayerInASeatStartsWithHisOwnResults()
   {
      Net net = new Net(true);
      Table t = rushTable(net);
      net.connect("otto");
      assertNull(net.exec("otto", "observe " + t.getId()));
      assertArrayEquals(t.getPlayersAtTable(), net.table("otto").getPlayersAtTable());
      ready(net, t, "hugo", "xskat:1", "xskat:2");
      play(net, t, 100);
      assertEquals(1, t.getWins(0) + t.getLosses(0));   // hugo declared
      int kept = t.getScore(1);
      assertNull(net.exec("hugo", "table " + t.getId() + " hugo leave"));
      assertTrue(t.join("otto"));
      net.deliver();
      for (Table v : List.of(t, net.table("xskat:1"), net.table("otto")))
         assertEquals("otto 0 0 0 " + kept, v.getPlayerAtTable(0) + " " + v.getWins(0) + " " + v.getLosses(0) + " " +
            v.getScore(0) + " " + v.getScore(1));
   }
}
