/*
 * Runs whole table sessions through FakeServer. Commands go to the room with exec, and the queued
 * lines are delivered to one ServiceClient per client. The tests then compare each client's copy
 * of the table with the server's Table. FakeServer seeds the room's random source with a fixed
 * value, so deals, bot moves and the expected scores repeat on every run. The tests cover a
 * RushSkat game through to scoring, BotSkat's assign_xx, observing, yelling, leaving and
 * reconnecting, both clocks, four-seat rotation, command errors and a new player taking over a
 * seat.
 */
package net.milerel.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import net.milerel.client.ServiceClient;

public class TableTest
{
   /** hugo at a RushSkat table topped up with xskat:1 and xskat:2, the bots on rand (the server plays for them). */
   static Table rushTable(FakeServer net)
   {
      // connect enters all three clients into the room and delivers what the room sent them.
      net.connect("hugo", "xskat:1", "xskat:2");
      // assign seats hugo at a table, and that table is taken as the first one in id2Table, since
      // the room holds no other.
      assertNull(net.exec("hugo", "assign"));
      Table t = net.room.id2Table.values().iterator().next();
      for (String c : List.of("xskat:1", "xskat:2"))
         assertNull(net.exec(c, "table " + t.getId() + " " + c + " rand"));
      return t;
   }

   static void ready(FakeServer net, Table t, String... ids)
   {
      // A game starts only once every seat has sent ready, as the first test checks.
      for (String id : ids)
         assertNull(net.exec(id, "table " + t.getId() + " " + id + " ready"));
   }

   /** hugo plays the first legal move of its view, the others play by rand, until the game ends. */
   static void play(FakeServer net, Table t, int maxMoves)
   {
      // The limit of 400 rounds stops a game that never ends. maxMoves lets a caller stop partway,
      // for example at 6 to add an observer mid-game. The bots move only when tick runs checkTime.
      for (int k = 0; k < 400 && t.getInProgress() && t.getGame().getStateNum() <= maxMoves; k++)
      {
         Table mine = net.table("hugo");
         SimpleGame g = mine.getGame();
         // hugo decides from his own client's copy of the game, using the game seat that the table
         // gives him.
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

   /**
    * Joins every GameResult field except unknown, so that the server's copy and each client's copy
    * can be compared as one string.
    */
   static String result(SimpleGame g)
   {
      GameResult r = res(g);
      return r.passed + " " + r.declarer + " " + r.declValue + " " + r.declCardPoints + " " + r.matadors +
         " " + r.schneider + " " + r.schwarz + " " + r.overbid + " " + r.timeout + " " + r.resigned;
   }

   @Test
   public void rushSkatGameOverTheLinesEndsAlikeEverywhereAndIsScored()
   {
      FakeServer net = new FakeServer(true);
      Table t = rushTable(net);
      assertArrayEquals(new String[] { "hugo", "xskat:1", "xskat:2" }, t.getPlayersAtTable());
      // xskat:2 received exactly one joined message, even though others joined after it.
      assertEquals(1, net.msgs("xskat:2", ServiceClient.TableJoinedMsg.class).size());

      ready(net, t, "hugo", "xskat:1");
      assertFalse(t.getInProgress());
      // After delivery, hugo's client already shows seat 0 as ready.
      assertTrue(net.table("hugo").getReady(0));
      ready(net, t, "xskat:2");
      assertTrue(t.getInProgress());

      play(net, t, 6);
      net.connect("otto");
      assertNull(net.exec("otto", "observe " + t.getId()));
      // An observer that arrives mid-game receives the moves made so far, so its state count
      // matches the server's.
      assertEquals(t.getGame().getStateNum(), net.table("otto").getGame().getStateNum());
      play(net, t, 100);
      assertFalse(t.getInProgress());

      // hugo holds 20, takes the skat, plays diamonds with 1 (CJ): 2 * 9 = 18 < 20, overbid: lost at
      // 3 * 9, doubled, with 39 card points; the sheet: -54 - 50, the defenders 40 each
      String res = "false 0 -54 39 1 false false true -1 false";
      assertEquals(res, result(t.getGame()));
      int[] row = { -104, 40, 40 };
      assertEquals(1, t.getScoreSheet().size());
      assertArrayEquals(row, t.getScoreSheet().get(0));
      // Every client copy, the observer's included, must agree with the server on the result, the
      // state count, the first sheet row, the score of seat 0 (equal to the only row) and the game
      // number.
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
      FakeServer net = new FakeServer(false);
      net.connect("hugo", "xskat:1", "xskat:2");
      // assign_xx seats hugo together with both bots in one command.
      assertNull(net.exec("hugo", "assign_xx"));
      Table t = net.table("hugo");
      assertArrayEquals(new String[] { "hugo", "xskat:1", "xskat:2" }, t.getPlayersAtTable());
      // Seat 0's not-ready clock starts out above 50 seconds.
      assertTrue(t.notReadyTimeMs(0) > 50000);
      assertNotNull(net.table("xskat:1"));
   }

   @Test
   public void observeYellLeaveAndReconnect()
   {
      FakeServer net = new FakeServer(true);
      Table t = rushTable(net);
      String tb = "table " + t.getId() + " ";
      net.connect("otto");
      assertNull(net.exec("otto", "observe " + t.getId()));
      // An observer's joined table carries Table.NO_NAME as the viewer name, and a second observe
      // by the same client is refused.
      assertEquals(Table.NO_NAME, net.msgs("otto", ServiceClient.TableJoinedMsg.class).get(0).table.getViewerName());
      assertNotNull(net.exec("otto", "observe " + t.getId()));

      // An observer puts "-" where a player name would go, both here and when leaving.
      assertNull(net.exec("otto", tb + "- yell hi all"));
      ServiceClient.TableYellMsg y = net.msgs("hugo", ServiceClient.TableYellMsg.class).get(0);
      assertEquals("otto hi all", y.from + " " + y.text);

      ready(net, t, "hugo", "xskat:1", "xskat:2");
      // While the game runs, neither the table command nor room.leave lets hugo go.
      assertNotNull(net.exec("hugo", tb + "hugo leave"));
      assertFalse(net.room.leave("hugo"));

      // After disconnectFromTables, seat 0 is marked as disconnected both on the server and in
      // otto's copy, and only then does room.leave succeed.
      net.room.disconnectFromTables("hugo");
      net.deliver();
      assertTrue(t.getDisconnectedAtTable(0) && net.table("otto").getDisconnectedAtTable(0));
      assertEquals(List.of("hugo"), net.msgs("otto", ServiceClient.TableStateMsg.class).get(0).disconnected);
      assertTrue(net.room.leave("hugo"));
      net.deliver();
      // A new ServiceClient stands for a reconnect with empty state. enterIfPlaying sends the
      // table again, with hugo still in seat 0 and the moves replayed as seat 0 sees them.
      net.clients.put("hugo", new ServiceClient("test", "hugo"));
      net.room.enterIfPlaying("hugo");
      net.deliver();
      assertEquals("hugo", t.getPlayerAtTable(0));
      assertEquals(t.getGame().getStateNum(), net.table("hugo").getGame().getStateNum());
      assertEquals(t.getGame().moveView(0, 0), net.table("hugo").getGame().getMove(0).action);

      play(net, t, 100);
      assertEquals(result(t.getGame()), result(net.table("hugo").getGame()));
      // Once the game has ended, leaving works, sends one TableLeftMsg and removes the table from
      // hugo's client.
      assertNull(net.exec("hugo", tb + "hugo leave"));
      assertNull(net.table("hugo"));
      assertEquals(1, net.msgs("hugo", ServiceClient.TableLeftMsg.class).size());
      assertNull(net.exec("otto", tb + "- leave"));
      assertNull(net.table("otto"));
   }

   @Test
   public void clocksTimeOutTheGameAndRemoveWhoIsNotReady()
   {
      FakeServer net = new FakeServer(true);
      Table t = rushTable(net);
      // With a game time of zero, the next tick ends the game with a TO move, and every entry in
      // the score row is zero.
      t.GAME_TIME_SEC = 0;
      ready(net, t, "hugo", "xskat:1", "xskat:2");
      net.tick();
      assertFalse(t.getInProgress());
      assertEquals("TO", t.getGame().getMove(t.getGame().getStateNum() - 2).action);
      assertEquals(1, res(net.table("hugo").getGame()).timeout);
      assertArrayEquals(new int[3], net.table("hugo").getScoreSheet().get(0));

      // After the game, seat 0 has more than 25 seconds left to get ready. With the limit set to
      // zero, the next tick removes the players who are not ready and the table itself.
      assertTrue(net.table("hugo").notReadyTimeMs(0) > 25000);
      t.NOT_READY_TIME_SEC = 0;
      net.tick();
      assertEquals(0, net.room.tableNum());
      assertNull(net.table("hugo"));
   }

   @Test
   public void fourSeatsTheDealerSitsOutAndSeesAll()
   {
      FakeServer net = new FakeServer(true);
      net.connect("a", "b", "c", "d");
      // A four-seat table; a client that is already seated cannot join a second time.
      Table t = net.room.createTable(null, null, RushSkatRoom.TABLE_TYPE_4, null, true);
      for (String c : List.of("a", "b", "c", "d"))
         assertTrue(t.join(c));
      assertFalse(t.join("a"));
      net.deliver();
      t.GAME_TIME_SEC = 0;
      ready(net, t, "a", "b", "c", "d");
      // Seat d sits out this game with game index -1. Its copy is owned by 4 and sees all, while
      // a's copy is owned by seat 0.
      assertEquals(1, t.playerInGameIndex("b"));
      assertEquals(-1, t.playerInGameIndex("d"));
      assertEquals(4, net.table("d").getGame().getOwner());
      assertEquals(0, net.table("a").getGame().getOwner());
      net.tick();
      assertEquals(4, t.getScoreSheet().get(0).length);
      ready(net, t, "a", "b", "c", "d");
      // In the next game the seats rotate: a sits out and c moves to game seat 1.
      assertEquals(1, t.playerInGameIndex("c"));
      assertEquals(-1, t.playerInGameIndex("a"));
   }

   @Test
   public void errors()
   {
      FakeServer net = new FakeServer(true);
      Table t = rushTable(net);
      String tb = "table " + t.getId() + " ";
      net.connect("otto");
      assertTrue(net.exec("hugo", tb + "hugo dance").contains("unknown command"));
      assertTrue(net.exec("hugo", "table .9 hugo ready").contains("exist"));
      assertTrue(net.exec("otto", tb + "otto ready").contains("joined table"));
      // Each error is checked only by a fragment of its text. Here the game has not started; after
      // ready, the refusal is because it is not hugo's turn.
      assertTrue(net.exec("hugo", tb + "hugo play 18").contains("game"));
      ready(net, t, "hugo", "xskat:1", "xskat:2");
      assertTrue(net.exec("hugo", tb + "hugo play 18").contains("turn"));
      assertNull(net.exec("xskat:1", tb + "xskat:1 play p"));
      assertNull(net.exec("xskat:2", tb + "xskat:2 play p"));
      assertEquals(0, t.getGame().getToMove());
      // CJ is refused during bidding, and the state count stays at 4.
      assertNotNull(net.exec("hugo", tb + "hugo play CJ"));
      assertEquals(4, t.getGame().getStateNum());
   }

   @Test
   public void anObserverSeesTheSeatsAndANewPlayerInASeatStartsWithHisOwnResults()
   {
      FakeServer net = new FakeServer(true);
      Table t = rushTable(net);
      net.connect("otto");
      assertNull(net.exec("otto", "observe " + t.getId()));
      assertArrayEquals(t.getPlayersAtTable(), net.table("otto").getPlayersAtTable());
      ready(net, t, "hugo", "xskat:1", "xskat:2");
      play(net, t, 100);
      // hugo's game counts as a win or a loss, so he was the declarer.
      assertEquals(1, t.getWins(0) + t.getLosses(0));   // hugo declared
      int kept = t.getScore(1);
      assertNull(net.exec("hugo", "table " + t.getId() + " hugo leave"));
      // otto takes seat 0 with no wins, losses or score, while seat 1 keeps its score. The server,
      // a bot's copy and otto's own copy all agree.
      assertTrue(t.join("otto"));
      net.deliver();
      for (Table v : List.of(t, net.table("xskat:1"), net.table("otto")))
         assertEquals("otto 0 0 0 " + kept, v.getPlayerAtTable(0) + " " + v.getWins(0) + " " + v.getLosses(0) + " " +
            v.getScore(0) + " " + v.getScore(1));
   }
}
