package net.milerel.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BiFunction;

/**
 * A Skat table, one class for both sides.
 *
 * Server (init with an rng, from Room.createTable): seats players and observers, deals, referees
 * (SimpleGame), times and scores games, and writes every line through callbacks.send. Client (init
 * without rng, viewer = the name the client joined under, Table.NO_NAME for an observer): rebuilds
 * the same state from those lines in the clientHandle*Msg methods.
 *
 * Seats 0..seatNum-1. With 3 seats all play; with 4 the dealer sits out. Game n (1-based): dealer
 * seat (n+seatNum-2) % seatNum, game player i (0 forehand) at seat (dealer+1+i) % seatNum, so
 * forehand rotates from seat 0.
 *
 * Views: a game player sees its own view (SimpleGame owner = its index in the game); observers and
 * a seated player who sits the game out see everything (owner 4).
 *
 * Lines (after "table <id> <viewer> "; Room adds "room <roomId> " in front):
 *   start  <gameNum> <gameId> <name0> <name1> <name2> <ms0> <ms1> <ms2> [<src>:<move> ...]
 *          (ms = clock left per game player; the moves so far as the viewer sees them, when a
 *          client joins a running game)
 *   play   <move> <src> <ms0> <ms1> <ms2>
 *   end    <gameId> <name0> <name1> <name2> <src>:<move> ...   (every move, nothing hidden)
 *   series <seriesId> <seatNum> <games> <points per seat, per game ...> <wins per seat> <losses per seat>
 *   state  <gameNum> <inProgress 0|1> <seatNum> {<name> <ready 0|1> <notReadyMs> <disconnected 0|1>
 *          <previousName>} per seat, then four lists <n> <names...>: joined, reconnected,
 *          disconnected, left (an empty seat or missing name is NO_NAME)
 *   yell   <from> <text>
 * and "joined_table <id> <name> <type> [tournamentRoomNum]", "left_table <id> <name>". A game's
 * end sends series (the sheet with this game), end, then state (ready flags reset); a joiner or an
 * observer gets joined_table, series (once a game started), start (while a game runs), then state
 * goes to all. A different player sitting down (not at a tournament table) clears the seat's wins,
 * losses and points, and series goes to all.
 *
 * Clocks: a player not ready within NOT_READY_TIME_SEC leaves the table (not at tournament
 * tables); each game player has GAME_TIME_SEC per game plus MOVE_INC_SEC per own move; a clock at 0
 * makes the world play "TO". Score per game: declarer value+50 on a win, value-50 on a loss, then
 * each defender +40 (3 seats) or +30 (4 seats); passed or no declarer: 0.
 */
public class Table
{
   public static final String NO_NAME = "-";
   public int NOT_READY_TIME_SEC;
   public int GAME_TIME_SEC;
   public int MOVE_INC_SEC;

   private TableCallbacks cb;
   private Random rng;          // server only
   private String id;
   private String type;
   private String viewer;       // client only
   private int seatNum;
   private int tournyRoomNum;

   private String[] users, names, prevUsers, prevNames;
   private String[] sheetNames;      // whose results each seat holds
   private boolean[] ready, rand, disconnected;
   private long[] notReadySince;     // 0: no ready clock running
   private ArrayList<String> observers = new ArrayList<>();

   private SimpleGame game;
   private int[] gameSeats = { -1, -1, -1 };
   private long[] clockMs = new long[3];
   private long turnStart;
   private boolean inProgress;
   private int gameNum;
   private long lastTouched = System.currentTimeMillis();

   private long seriesId;
   private ArrayList<int[]> scoreSheet = new ArrayList<>();
   private int[] wins, losses;

   public Table(TableCallbacks cb)
   {
      this.cb = cb;
   }

   public static String getTableViewerId(String tableId, String player)
   {
      return tableId + " " + player;
   }

   /** Types "3", "4" (RushSkat), "XSkat3", "XSkat4" (BotSkat). Returns null or an error. */
   public String init(Random rng, String id, String password, String type, String viewer, String options)
   {
      this.rng = rng;
      this.id = id;
      this.type = type;
      this.viewer = viewer;

      if (type.equals(RushSkatRoom.TABLE_TYPE_3) || type.equals(RushSkatRoom.TABLE_TYPE_4))
      {
         NOT_READY_TIME_SEC = 30;
         GAME_TIME_SEC = 60;
         MOVE_INC_SEC = 2;
      }
      else if (type.equals(BotSkatRoom.TABLE_TYPE_3) || type.equals(BotSkatRoom.TABLE_TYPE_4))
      {
         NOT_READY_TIME_SEC = 60;
         GAME_TIME_SEC = 120;
         MOVE_INC_SEC = 0;
      }
      else
         return "unknown table type " + type;

      seatNum = type.endsWith("4") ? 4 : 3;
      users = new String[seatNum];
      names = new String[seatNum];
      prevUsers = new String[seatNum];
      prevNames = new String[seatNum];
      sheetNames = new String[seatNum];
      ready = new boolean[seatNum];
      rand = new boolean[seatNum];
      disconnected = new boolean[seatNum];
      notReadySince = new long[seatNum];
      wins = new int[seatNum];
      losses = new int[seatNum];
      return null;
   }

   public String getId() { return id; }

   /** As ServiceClient reads a table record: id, seat count, games, a name per seat, max games (0: no limit), visibility. */
   public String summary()
   {
      StringBuilder sb = new StringBuilder(id + " " + seatNum + " " + gameNum);
      for (int s = 0; s < seatNum; s++)
         sb.append(" ").append(nameOrNone(names[s]));
      return sb + " 0 public";
   }

   public boolean getInProgress() { return inProgress; }
   public int getGameNum() { return gameNum; }
   public int getSeatNum() { return seatNum; }
   public String getUserAtTable(int seat) { return users[seat]; }
   public String getPlayerAtTable(int seat) { return names[seat]; }
   public String[] getPlayersAtTable() { return names.clone(); }

   /** The first seat whose player name or user is name, else -1. */
   public int playerAtTableIndex(String name)
   {
      for (int s = 0; s < seatNum; s++)
         if (name != null && (name.equals(names[s]) || name.equals(users[s])))
            return s;
      return -1;
   }

   public boolean playsAtTable(String client)
   {
      return playerAtTableIndex(client) >= 0;
   }

   /** Seated players plus seats waiting for a disconnected player. */
   public int playersAtTableNum()
   {
      int n = 0;
      for (int s = 0; s < seatNum; s++)
         if (names[s] != null || disconnected[s])
            n++;
      return n;
   }

   public int observerIndex(String client)
   {
      return observers.indexOf(client);
   }

   //--- server: seats

   public boolean observe(String client)
   {
      if (observers.contains(client))
         return false;
      observers.add(client);
      touch();
      cb.send(client, "joined_table " + id + " " + NO_NAME + " " + type + tournySuffix());
      sendTableTo(client, NO_NAME, 4);
      sendState(List.of(), List.of(), List.of(), List.of());
      return true;
   }

   public boolean join(String client)
   {
      return join(client, client);
   }

   /** Seats user as player name at the first free seat; false if name is seated or no seat is free. */
   public boolean join(String user, String name)
   {
      int free = -1;
      for (int s = seatNum - 1; s >= 0; s--)
      {
         if (name.equals(names[s]) || (disconnected[s] && name.equals(prevNames[s])))
            return false;
         if (names[s] == null && !disconnected[s] && !(inProgress && gameIndexOfSeat(s) >= 0))
            free = s;
      }
      if (free < 0)
         return false;

      if (observers.remove(user))
         cb.send(user, "left_table " + id + " " + NO_NAME);
      if (seriesId != 0 && !getTourny() && !name.equals(sheetNames[free]))
      {
         wins[free] = losses[free] = 0;
         for (int[] row : scoreSheet)
            row[free] = 0;
         sendAll((n, o) -> "series " + seriesPayload());
      }
      sheetNames[free] = name;

      users[free] = user;
      names[free] = name;
      ready[free] = rand[free] = false;
      notReadySince[free] = inProgress ? 0 : System.currentTimeMillis();
      touch();
      cb.send(user, "joined_table " + id + " " + name + " " + type + tournySuffix());
      sendTableTo(user, name, ownerOfSeat(free));
      sendState(List.of(name), List.of(), List.of(), List.of());
      return true;
   }

   /**
    * Leaves every seat of client (user or player name) and its observer place. A non-forced leave
    * of a player of the running game is refused. Null when done or when client isn't here.
    */
   public String leaveTable(String client, boolean force)
   {
      List<Integer> seats = new ArrayList<>();
      for (int s = 0; s < seatNum; s++)
         if (client.equals(users[s]) || client.equals(names[s]))
            seats.add(s);

      if (!force && inProgress)
         for (int s : seats)
            if (gameIndexOfSeat(s) >= 0)
               return MiscSrv.i18n.jsonTr("you can''t leave table {0} during a game", id);

      List<String> left = new ArrayList<>();
      for (int s : seats)
      {
         left.add(names[s]);
         cb.send(users[s], "left_table " + id + " " + names[s]);
         clearSeat(s);
      }
      if (observers.remove(client))
         cb.send(client, "left_table " + id + " " + NO_NAME);
      if (!left.isEmpty())
      {
         touch();
         sendState(List.of(), List.of(), List.of(), left);
      }
      return null;
   }

   /**
    * A player of the running game keeps the seat until the game ends, a player at a tournament
    * table until he comes back or a bot replaces him; other places are freed.
    */
   public void disconnected(String client)
   {
      List<String> disc = new ArrayList<>(), left = new ArrayList<>();
      for (int s = 0; s < seatNum; s++)
      {
         if (!client.equals(users[s]))
            continue;
         if (getTourny() || inProgress && gameIndexOfSeat(s) >= 0)
         {
            disconnected[s] = true;
            prevUsers[s] = users[s];
            prevNames[s] = names[s];
            users[s] = names[s] = null;
            disc.add(prevNames[s]);
         }
         else
         {
            left.add(names[s]);
            clearSeat(s);
         }
      }
      observers.remove(client);
      if (!disc.isEmpty() || !left.isEmpty())
         sendState(List.of(), List.of(), disc, left);
   }

   public int disconnectedPlayerSeats(String client)
   {
      int n = 0;
      for (int s = 0; s < seatNum; s++)
         if (disconnected[s] && client.equals(prevUsers[s]))
            n++;
      return n;
   }

   /** Gives client its seats back: joined_table, the series and the game so far, then state to all. */
   public void joinIfDisconnected(String client)
   {
      List<String> back = new ArrayList<>();
      for (int s = 0; s < seatNum; s++)
      {
         if (!disconnected[s] || !client.equals(prevUsers[s]))
            continue;
         disconnected[s] = false;
         users[s] = client;
         names[s] = prevNames[s];
         prevUsers[s] = prevNames[s] = null;
         back.add(names[s]);
         cb.send(client, "joined_table " + id + " " + names[s] + " " + type + tournySuffix());
         sendTableTo(client, names[s], ownerOfSeat(s));
      }
      if (!back.isEmpty())
         sendState(List.of(), back, List.of(), List.of());
   }

   public boolean hasDisconnectedClient()
   {
      for (int s = 0; s < seatNum; s++)
         if (disconnected[s])
            return true;
      return false;
   }

   /** True if every seated or disconnected player belongs to one of groups. */
   public boolean onlyGroupsLeft(String[] groups)
   {
      for (int s = 0; s < seatNum; s++)
      {
         String u = disconnected[s] ? prevUsers[s] : users[s];
         if (u != null && !Arrays.asList(groups).contains(Misc.groupName(u)))
            return false;
      }
      return true;
   }

   public String clientToInvite(String group, int maxTables)
   {
      return cb.clientToInvite(group, maxTables);
   }

   /** The seat of player oldName (also while disconnected) now holds newUser as newName. */
   public void swapInNewUser(String oldName, String newUser, String newName)
   {
      int seat = -1;
      for (int s = 0; s < seatNum; s++)
         if (oldName.equals(names[s]) || (disconnected[s] && oldName.equals(prevNames[s])))
            seat = s;
      if (seat < 0)
      {
         Misc.err("table " + id + ": no player " + oldName + " to swap out");
         return;
      }
      if (users[seat] != null)
         cb.send(users[seat], "left_table " + id + " " + oldName);
      users[seat] = newUser;
      names[seat] = newName;
      prevUsers[seat] = prevNames[seat] = null;
      disconnected[seat] = false;
      int i = gameIndexOfSeat(seat);
      if (inProgress && i >= 0)
         game.setPlayerName(i, newName);
      cb.send(newUser, "joined_table " + id + " " + newName + " " + type + tournySuffix());
      sendTableTo(newUser, newName, ownerOfSeat(seat));
      sendState(List.of(newName), List.of(), List.of(), List.of(oldName));
   }

   //--- server: commands and time

   /** "play <move>", "leave", "ready", "rand", "yell <text>" from client as user; null or an error. */
   public String execInService(String client, String user, SReader sr)
   {
      touch();
      String cmd = sr.nextWord();
      int seat = -1;
      for (int s = 0; s < seatNum; s++)
         if (user.equals(names[s]) && client.equals(users[s]))
            seat = s;

      if ("yell".equals(cmd))
      {
         String from = seat >= 0 ? names[seat] : client;
         String text = sr.rest();
         sendAll((name, owner) -> "yell " + from + " " + text);
         return null;
      }
      if ("leave".equals(cmd))
      {
         if (seat < 0)
         {
            if (observers.remove(client))
               cb.send(client, "left_table " + id + " " + NO_NAME);
            return null;
         }
         if (inProgress && gameIndexOfSeat(seat) >= 0)
            return MiscSrv.i18n.jsonTr("you can''t leave table {0} during a game", id);
         cb.send(client, "left_table " + id + " " + user);
         clearSeat(seat);
         sendState(List.of(), List.of(), List.of(), List.of(user));
         return null;
      }
      if (!"play".equals(cmd) && !"ready".equals(cmd) && !"rand".equals(cmd))
         return MiscSrv.i18n.jsonTr("unknown command : {0}", cmd);
      if (seat < 0)
         return MiscSrv.i18n.jsonTr("you don''t play at table {0}", id);

      if (cmd.equals("ready"))
      {
         if (!inProgress && !ready[seat])
         {
            ready[seat] = true;
            notReadySince[seat] = 0;
            sendState(List.of(), List.of(), List.of(), List.of());
            tryStart();
         }
         return null;
      }
      if (cmd.equals("rand"))
      {
         rand[seat] = !rand[seat];
         return null;
      }
      String move = sr.nextWord();
      int i = gameIndexOfSeat(seat);
      if (move == null)
         return MiscSrv.i18n.jsonTr("missing move");
      if (!inProgress || i < 0)
         return MiscSrv.i18n.jsonTr("you don''t play a game at table {0}", id);
      if (i != game.getToMove() && !move.equals("SC") && !move.equals("RE"))
         return MiscSrv.i18n.jsonTr("it''s not your turn");
      return move(i, move);
   }

   /** Called every second: game clocks, random play for players on "rand", not-ready removal. */
   public void checkTimeService()
   {
      if (inProgress)
      {
         int p = game.getToMove();
         if (p < 0 || p > 2)
            return;
         if (remainingMs(p) <= 0)
            move(4, "TO");
         else if (rand[gameSeats[p]] && names[gameSeats[p]] != null)
         {
            List<String> moves = game.legalMoves();
            if (!moves.isEmpty())
               move(p, moves.get(rng.nextInt(moves.size())));
         }
         return;
      }

      if (!getTourny())
      {
         List<String> left = new ArrayList<>();
         for (int s = 0; s < seatNum; s++)
         {
            if (names[s] != null && !ready[s] && notReadySince[s] != 0 && notReadyTimeMs(s) <= 0)
            {
               left.add(names[s]);
               cb.send(users[s], "left_table " + id + " " + names[s]);
               clearSeat(s);
            }
         }
         if (!left.isEmpty())
            sendState(List.of(), List.of(), List.of(), left);
      }
      tryStart();
   }

   public boolean getTourny() { return tournyRoomNum > 0; }
   public void setTourny(int roomNum) { tournyRoomNum = roomNum; }

   /** No game running and nobody seated. */
   public boolean canBeRemoved()
   {
      return !inProgress && playersAtTableNum() == 0;
   }

   /** Seconds since the last command, join or move; 0 while a game runs (its clocks end it). */
   public long notTouchedTime()
   {
      return inProgress ? 0 : (System.currentTimeMillis() - lastTouched) / 1000;
   }

   /** At least one game played, none running and nobody seated (not between two tournament games). */
   public boolean isFinished()
   {
      return !inProgress && gameNum > 0 && playersAtTableNum() == 0;
   }

   /** The table goes away: everybody still here gets left_table. */
   public void cleanUp()
   {
      sendAll(null);
      for (int s = 0; s < seatNum; s++)
         clearSeat(s);
      observers.clear();
      inProgress = false;
   }

   //--- both sides: state

   public boolean getReady(int seat) { return ready[seat]; }

   /** Time left for seat to get ready (0 when no ready clock runs). */
   public long notReadyTimeMs(int seat)
   {
      if (notReadySince[seat] == 0)
         return 0;
      return Math.max(0, NOT_READY_TIME_SEC * 1000L - (System.currentTimeMillis() - notReadySince[seat]));
   }

   /** Game clock left of game player gameIndex; it runs for the player to move. */
   public double remainingTimeSec(int gameIndex)
   {
      return remainingMs(gameIndex) / 1000.0;
   }

   /** Like playerInGameIndex, but a name not in the game throws. */
   public int getIndexInGame(String name)
   {
      int i = playerInGameIndex(name);
      if (i < 0)
         throw new RuntimeException("table " + id + ": " + name + " is not in the game");
      return i;
   }

   /** Index 0..2 of the player named name in the current (or last) game, else -1. */
   public int playerInGameIndex(String name)
   {
      if (game == null || name == null)
         return -1;
      for (int i = 0; i < 3; i++)
         if (name.equals(game.getPlayerName(i)))
            return i;
      return -1;
   }

   /**
    * The current or last game, null before the first: on the server the full game; on a client the
    * viewer's view while it runs, the full game once it ended.
    */
   public SimpleGame getGame() { return game; }
   public String getViewerName() { return viewer; }

   /** One entry per finished game: the points of each seat. */
   public ArrayList<int[]> getScoreSheet() { return scoreSheet; }
   public int getWins(int seat) { return wins[seat]; }
   public int getLosses(int seat) { return losses[seat]; }

   public int getLastPts(int seat)
   {
      return scoreSheet.isEmpty() ? 0 : scoreSheet.get(scoreSheet.size() - 1)[seat];
   }

   public int getScore(int seat)
   {
      int sum = 0;
      for (int[] pts : scoreSheet)
         sum += pts[seat];
      return sum;
   }

   public boolean getDisconnectedAtTable(int seat) { return disconnected[seat]; }
   public String getPreviousNameAtTable(int seat) { return prevNames[seat]; }

   //--- client: lines from the server

   public void clientHandleStartMsg(SReader sr)
   {
      gameNum = sr.nextInt();
      long gameId = Long.parseLong(sr.nextWord());
      String[] pn = { sr.nextWord(), sr.nextWord(), sr.nextWord() };
      int owner = Arrays.asList(pn).indexOf(viewer);
      game = newGame(owner < 0 ? 4 : owner, gameId, pn);
      readClocks(sr);
      inProgress = true;
      readMoves(sr);
   }

   public void clientHandlePlayMsg(SReader sr)
   {
      String move = sr.nextWord();
      int source = sr.nextInt();
      String err = game.makeMove(source, move, null);
      if (err != null)
         Misc.err("table " + id + ": move " + move + " rejected: " + err);
      readClocks(sr);
   }

   /** The whole game, every card shown: a full view (owner 4) with the server's result. */
   public void clientHandleEndMsg(long gameId, String gameHist)
   {
      SReader sr = new SReader(gameHist);
      String[] pn = { sr.nextWord(), sr.nextWord(), sr.nextWord() };
      game = newGame(4, gameId, pn);
      readMoves(sr);
      inProgress = false;
   }

   public void clientHandleSeriesMsg(SReader sr)
   {
      seriesId = Long.parseLong(sr.nextWord());
      int n = sr.nextInt();
      int games = sr.nextInt();
      scoreSheet = new ArrayList<>();
      for (int g = 0; g < games; g++)
      {
         int[] pts = new int[n];
         for (int s = 0; s < n; s++)
            pts[s] = sr.nextInt();
         scoreSheet.add(pts);
      }
      for (int s = 0; s < n; s++)
         wins[s] = sr.nextInt();
      for (int s = 0; s < n; s++)
         losses[s] = sr.nextInt();
   }

   public void clientHandleStateMsg(SReader sr, List<String> joined, List<String> reconnected, List<String> disconnected, List<String> left)
   {
      long now = System.currentTimeMillis();
      gameNum = sr.nextInt();
      inProgress = sr.nextInt() == 1;
      int n = sr.nextInt();
      for (int s = 0; s < n; s++)
      {
         names[s] = nameOrNull(sr.nextWord());
         ready[s] = sr.nextInt() == 1;
         long ms = Long.parseLong(sr.nextWord());
         notReadySince[s] = ms > 0 ? now - (NOT_READY_TIME_SEC * 1000L - ms) : 0;
         this.disconnected[s] = sr.nextInt() == 1;
         prevNames[s] = nameOrNull(sr.nextWord());
      }
      for (List<String> list : List.of(joined, reconnected, disconnected, left))
      {
         list.clear();
         int k = sr.nextInt();
         for (int j = 0; j < k; j++)
            list.add(sr.nextWord());
      }
   }

   //--- server: games

   private void tryStart()
   {
      if (inProgress || cb.isShuttingDown())
         return;
      for (int s = 0; s < seatNum; s++)
         if (names[s] == null || disconnected[s] || !ready[s])
            return;

      int dealer = (gameNum + seatNum - 1) % seatNum;
      String[] pn = new String[3];
      for (int i = 0; i < 3; i++)
      {
         gameSeats[i] = (dealer + 1 + i) % seatNum;
         pn[i] = names[gameSeats[i]];
      }
      gameNum++;
      if (seriesId == 0)
         seriesId = cb.nextSeriesId();
      game = newGame(4, cb.nextGameId(), pn);
      Arrays.fill(clockMs, GAME_TIME_SEC * 1000L);
      turnStart = System.currentTimeMillis();
      inProgress = true;
      touch();

      sendAll((name, owner) -> "start " + startPayload(owner));
      worldMoves();
   }

   /** Makes the move, charges the clock of the player who was to move, sends the move to all. */
   private String move(int source, String action)
   {
      int p = game.getToMove();
      long now = System.currentTimeMillis();
      String err = game.makeMove(source, action, source == 4 ? rng : null);
      if (err != null)
         return err;

      if (p >= 0 && p < 3)
      {
         clockMs[p] = Math.max(0, clockMs[p] - (now - turnStart));
         if (source == p)
            clockMs[p] += MOVE_INC_SEC * 1000L;
      }
      turnStart = now;
      touch();
      int i = game.getStateNum() - 2;
      sendAll((name, owner) -> "play " + game.moveView(i, owner) + " " + source + " " + clocks());
      worldMoves();
      return null;
   }

   /** The world's moves (deal, skat, ouvert hand) while it is to move; then the end if over. */
   private void worldMoves()
   {
      if (game.getCurrentState().isFinished())
         endGame();
      else if (game.getToMove() == 4)
      {
         String err = move(4, game.worldMove(rng));
         if (err != null)
            Misc.err("table " + id + ": world move rejected: " + err);
      }
   }

   private void endGame()
   {
      inProgress = false;
      GameResult res = new GameResult();
      game.getCurrentState().gameResult(res);
      int[] pts = new int[seatNum];
      if (!res.unknown && !res.passed && res.declarer >= 0 && res.declValue != 0)
      {
         int ds = gameSeats[res.declarer];
         if (res.declValue > 0)
         {
            pts[ds] = res.declValue + 50;
            wins[ds]++;
         }
         else
         {
            pts[ds] = res.declValue - 50;
            losses[ds]++;
            for (int i = 0; i < 3; i++)
               if (i != res.declarer)
                  pts[gameSeats[i]] = seatNum == 3 ? 40 : 30;
         }
      }
      scoreSheet.add(pts);

      cb.fillInGameData(game);
      cb.saveGame(game);
      String hist = history(4);
      sendAll((name, owner) -> "series " + seriesPayload());
      sendAll((name, owner) -> "end " + game.getId() + " " + hist);

      long now = System.currentTimeMillis();
      List<String> left = new ArrayList<>();
      for (int s = 0; s < seatNum; s++)
      {
         ready[s] = false;
         notReadySince[s] = names[s] != null ? now : 0;
         if (disconnected[s] && !getTourny())
         {
            left.add(prevNames[s]);
            clearSeat(s);
         }
      }
      sendState(List.of(), List.of(), List.of(), left);

      StringBuffer sb = new StringBuffer("table " + id + " " + type + " series " + seriesId + "\n");
      for (int[] row : scoreSheet)
         sb.append(Arrays.toString(row)).append("\n");
      cb.saveTable(id, sb);
      cb.archive(this, sb);
      cb.gameFinished(this);
   }

   //--- helpers

   private SimpleGame newGame(int owner, long gameId, String[] pn)
   {
      SimpleGame g = new SimpleGame(owner);
      g.setId(gameId);
      for (int i = 0; i < 3; i++)
         g.setPlayerName(i, pn[i]);
      return g;
   }

   private long remainingMs(int i)
   {
      long used = inProgress && game.getToMove() == i ? System.currentTimeMillis() - turnStart : 0;
      return Math.max(0, clockMs[i] - used);
   }

   private String clocks()
   {
      return remainingMs(0) + " " + remainingMs(1) + " " + remainingMs(2);
   }

   private void readClocks(SReader sr)
   {
      for (int i = 0; i < 3; i++)
         clockMs[i] = Long.parseLong(sr.nextWord());
      turnStart = System.currentTimeMillis();
   }

   /** "<name0> <name1> <name2> <src>:<move> ..." as owner sees the moves. */
   private String history(int owner)
   {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < 3; i++)
         sb.append(game.getPlayerName(i)).append(" ");
      return sb + moves(owner);
   }

   private String moves(int owner)
   {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i + 1 < game.getStateNum(); i++)
         sb.append(" ").append(game.getMove(i).source).append(":").append(game.moveView(i, owner));
      return sb.toString().trim();
   }

   private void readMoves(SReader sr)
   {
      String w;
      while ((w = sr.nextWord()) != null)
      {
         int k = w.indexOf(':');
         String err = game.makeMove(Integer.parseInt(w.substring(0, k)), w.substring(k + 1), null);
         if (err != null)
            Misc.err("table " + id + ": move " + w + " rejected: " + err);
      }
   }

   private String startPayload(int owner)
   {
      return (gameNum + " " + game.getId() + " " + game.getPlayerName(0) + " " + game.getPlayerName(1) + " " +
         game.getPlayerName(2) + " " + clocks() + " " + moves(owner)).trim();
   }

   private String seriesPayload()
   {
      StringBuilder sb = new StringBuilder(seriesId + " " + seatNum + " " + scoreSheet.size());
      for (int[] row : scoreSheet)
         for (int p : row)
            sb.append(" ").append(p);
      for (int w : wins)
         sb.append(" ").append(w);
      for (int l : losses)
         sb.append(" ").append(l);
      return sb.toString();
   }

   /** Sends a joining viewer the series and a running game so far. */
   private void sendTableTo(String user, String name, int owner)
   {
      if (seriesId != 0)
         cb.send(user, "table " + id + " " + name + " series " + seriesPayload());
      if (inProgress)
         cb.send(user, "table " + id + " " + name + " start " + startPayload(owner));
   }

   private void sendState(List<String> joined, List<String> reconnected, List<String> disc, List<String> left)
   {
      StringBuilder sb = new StringBuilder("state " + gameNum + " " + (inProgress ? 1 : 0) + " " + seatNum);
      for (int s = 0; s < seatNum; s++)
         sb.append(" ").append(nameOrNone(names[s])).append(ready[s] ? " 1 " : " 0 ").append(notReadyTimeMs(s))
            .append(disconnected[s] ? " 1 " : " 0 ").append(nameOrNone(prevNames[s]));
      for (List<String> list : List.of(joined, reconnected, disc, left))
      {
         sb.append(" ").append(list.size());
         for (String n : list)
            sb.append(" ").append(n);
      }
      String payload = sb.toString();
      sendAll((name, owner) -> payload);
   }

   /**
    * Sends "table <id> <name> <what(name, owner)>" to every seated player and observer (owner: the
    * SimpleGame owner of its view); with what null, "left_table <id> <name>" instead.
    */
   private void sendAll(BiFunction<String, Integer, String> what)
   {
      for (int s = 0; s < seatNum; s++)
         if (users[s] != null)
            sendTo(users[s], names[s], what, ownerOfSeat(s));
      for (String o : new ArrayList<>(observers))
         sendTo(o, NO_NAME, what, 4);
   }

   private void sendTo(String user, String name, BiFunction<String, Integer, String> what, int owner)
   {
      if (what == null)
         cb.send(user, "left_table " + id + " " + name);
      else
         cb.send(user, "table " + id + " " + name + " " + what.apply(name, owner));
   }

   private int gameIndexOfSeat(int seat)
   {
      if (game == null)
         return -1;
      for (int i = 0; i < 3; i++)
         if (gameSeats[i] == seat)
            return i;
      return -1;
   }

   private int ownerOfSeat(int seat)
   {
      int i = gameIndexOfSeat(seat);
      return i >= 0 ? i : 4;
   }

   private void clearSeat(int s)
   {
      users[s] = names[s] = prevUsers[s] = prevNames[s] = null;
      ready[s] = rand[s] = disconnected[s] = false;
      notReadySince[s] = 0;
   }

   private String tournySuffix()
   {
      return tournyRoomNum > 0 ? " " + tournyRoomNum : "";
   }

   private void touch()
   {
      lastTouched = System.currentTimeMillis();
   }

   private static String nameOrNone(String name)
   {
      return name == null ? NO_NAME : name;
   }

   private static String nameOrNull(String name)
   {
      return NO_NAME.equals(name) ? null : name;
   }
}
