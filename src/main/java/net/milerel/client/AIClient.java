package net.milerel.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.milerel.common.Misc;
import net.milerel.common.SimpleGame;
import net.milerel.common.Table;

/**
 * A bot client: logs in, enters the bot rooms BotSkat and RushSkat and the tournament rooms that
 * the room_summary line at login lists, says ready at each table it joins and after each game,
 * and sends its Player's move whenever its seat is to move. It serves any number of tables at
 * once, one Player per joined table (a seat under one viewer name).
 *
 * Arguments (init): host port id password [library playerType params], e.g.
 * `127.0.0.1 7102 xskat:1 pw` (sampleClient) or `127.0.0.1 7102 kermit:1 pw xskat 0 ""`
 * (jniClient: library name, then the player type and parameters handed to the library;
 * missing ones are null, "" and "").
 *
 * init connects (TCP, one text line per message each way) and reads until the connection closes.
 * handleLine takes one server line and send writes one line, so both run without a socket too.
 */
public abstract class AIClient {
    static final String[] ROOMS = { "BotSkat", "RushSkat" };

    protected String library;
    protected String playerType;
    protected String params;
    protected String id;
    protected ServiceClient serviceClient;

    /** One Seat per joined table; the Table objects are ServiceClient's. */
    private final Map<Table, Seat> seats = new HashMap<>();
    private PrintWriter out;

    public abstract Player newPlayer();

    public void init(String[] args) {
        if (args.length < 4) {
            Misc.err("usage: host port id password [library playerType params]");
            return;
        }
        library = args.length > 4 ? args[4] : null;
        playerType = args.length > 5 ? args[5] : "";
        params = args.length > 6 ? args[6] : "";
        try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            login(args[2], args[3]);
            String line;
            while ((line = in.readLine()) != null)
                handleLine(line);
        } catch (IOException e) {
            Misc.err("connection to " + args[0] + ":" + args[1] + " failed: " + e);
        }
        Misc.msg("connection closed, " + id + " exits");
    }

    /** Starts the session: the rooms are entered once the server welcomes us. */
    public void login(String id, String password) {
        this.id = id;
        serviceClient = new ServiceClient("bot", id);
        send("login " + id + " " + password);
    }

    /** Writes one line to the server; tests override it. */
    protected void send(String line) {
        out.println(line);
    }

    /** Handles one line from the server. */
    public synchronized void handleLine(String line) {
        ServiceClient.ServiceMsg msg;
        try {
            msg = serviceClient.received(line);
        } catch (RuntimeException e) {
            Misc.err(id + " can't handle: " + line + " : " + e);
            return;
        }
        if (msg instanceof ServiceClient.LoginOkMsg) {
            id = serviceClient.getClientId();
            for (String room : ROOMS)
                send("enter_room " + room);
        } else if (msg instanceof ServiceClient.RoomSummaryMsg) {
            for (ServiceClient.RoomSummary room : serviceClient.id2RoomSummary.values())
                if (room.type.equals("tour"))
                    send("enter_room " + room.roomId);
        } else if (msg instanceof ServiceClient.LoginErrorMsg) {
            Misc.err("login failed: " + line);
        } else if (msg instanceof ServiceClient.TableJoinedMsg) {
            ServiceClient.TableJoinedMsg m = (ServiceClient.TableJoinedMsg) msg;
            if (m.isPlayer) {
                seats.put(m.table, new Seat(newPlayer()));
                send(tablePrefix(m.roomId, m.table) + "ready");
            }
        } else if (msg instanceof ServiceClient.TableLeftMsg) {
            seats.remove(((ServiceClient.TableLeftMsg) msg).table);
        } else if (msg instanceof ServiceClient.TableEndMsg) {
            ServiceClient.TableEndMsg m = (ServiceClient.TableEndMsg) msg;
            if (seats.containsKey(m.table))
                send(tablePrefix(m.roomId, m.table) + "ready");
        } else if (msg instanceof ServiceClient.ErrorMsg
                   || msg instanceof ServiceClient.TableErrorMsg) {
            Misc.err(id + ": " + line);
        } else if (msg instanceof ServiceClient.TableStartMsg
                   || msg instanceof ServiceClient.TablePlayMsg
                   || msg instanceof ServiceClient.TableStateMsg) {
            moveWhereToMove();
        }
    }

    /** Sends a move at every joined table where this client's seat is to move. */
    private void moveWhereToMove() {
        for (ServiceClient.EnteredRoom room : serviceClient.id2EnteredRoom.values()) {
            for (Table table : room.id2JoinedTable.values()) {
                Seat seat = seats.get(table);
                SimpleGame game = table.getGame();
                if (seat == null || game == null || game.getCurrentState().isFinished()
                    || game.getToMove() != table.playerInGameIndex(table.getViewerName())
                    || (game == seat.sentGame && game.getStateNum() == seat.sentStateNum))
                    continue;
                String move = seat.player.chooseMove(game);
                if (move == null) {
                    Misc.err(id + ": no move at table " + table.getId());
                    continue;
                }
                seat.sentGame = game;
                seat.sentStateNum = game.getStateNum();
                send(tablePrefix(room.getId(), table) + "play " + move);
            }
        }
    }

    /** A joined table's Player, and the game and state number of the last move sent (sent once). */
    private static class Seat {
        final Player player;
        SimpleGame sentGame;
        int sentStateNum;

        Seat(Player player) {
            this.player = player;
        }
    }

    private static String tablePrefix(String roomId, Table table) {
        return "room " + roomId + " table " + table.getId() + " " + table.getViewerName() + " ";
    }
}
