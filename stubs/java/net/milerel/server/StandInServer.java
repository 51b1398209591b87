package net.milerel.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import net.milerel.common.BetterRNG;
import net.milerel.common.BotSkatRoom;
import net.milerel.common.ClientData;
import net.milerel.common.MajorVersion;
import net.milerel.common.MinorVersion;
import net.milerel.common.Misc;
import net.milerel.common.MiscSrv;
import net.milerel.common.Room;
import net.milerel.common.RoomCallbacks;
import net.milerel.common.RushSkatRoom;
import net.milerel.common.SReader;
import net.milerel.common.SimpleGame;
import net.milerel.common.Table;
import net.milerel.common.TournamentRoom;

/**
 * Stand-in for the game server, which is not part of this code and is not rebuilt. It hosts the
 * project's own rooms (RushSkat, BotSkat, Tournament) over TCP on 127.0.0.1, one text line per
 * message both ways, a thread per connection. Accounts, games and tables live in memory only; the
 * mails of register, retrieve and email change are not sent, their *_complete lines follow at once.
 * Every line is handled, and every room is called, under one mutex.
 * Start: java net.milerel.server.StandInServer [port] (default MiscSrv.issPort + issTcpOffset).
 */
public class StandInServer implements RoomCallbacks {

    static class Account {
        String password, email, lang;

        Account(String password, String email, String lang) {
            this.password = password;
            this.email = email;
            this.lang = lang;
        }
    }

    static final int MAX_OCCUPANCY = 100;
    static final String NEWS = "Welcome to MileRel.\n"
        + "This server is a stand-in: accounts and games are kept in memory only.";

    final Object mutex = new Object();
    final Random rnd = new SecureRandom();
    final Map<String, Account> accounts = new TreeMap<>();
    /** Logged-in clients by id, sorted, so that clientToInvite can take them in turn. */
    final Map<String, Connection> connected = new TreeMap<>();
    final Map<String, String> lastInvited = new TreeMap<>();
    final List<Room> rooms = new ArrayList<>();
    final List<SimpleGame> games = new ArrayList<>();
    final Map<String, String> tables = new TreeMap<>();
    final List<String> archived = new ArrayList<>();
    final long newsModified = System.currentTimeMillis();
    long gameId, seriesId;

    public StandInServer() {
        rooms.add(new RushSkatRoom(this, "RushSkat", MAX_OCCUPANCY, new BetterRNG()));
        rooms.add(new BotSkatRoom(this, "BotSkat", MAX_OCCUPANCY, new BetterRNG()));
        rooms.add(new TournamentRoom(this, "Tournament", MAX_OCCUPANCY, new BetterRNG()));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : MiscSrv.issPort + MiscSrv.issTcpOffset;
        StandInServer server = new StandInServer();
        server.startTimer();
        try (ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            Misc.msg("stand-in server listening on 127.0.0.1:" + port, true);
            for (;;)
                new Connection(server, ss.accept()).start();
        }
    }

    /** Calls checkTime() on every room once a second. */
    void startTimer() {
        new Timer("checkTime", true).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (mutex) {
                    for (Room r : rooms) {
                        try {
                            r.checkTime();
                        } catch (RuntimeException e) {
                            Misc.err("checkTime " + r.getId() + ": " + e);
                        }
                    }
                }
            }
        }, 1000, 1000);
    }

    //--- lines from clients

    /** Handles one line; false when the connection is to be closed. */
    boolean handle(Connection c, String line) {
        SReader sr = new SReader(line);
        String cmd = sr.nextWord();
        if (cmd == null)
            return true;
        synchronized (mutex) {
            try {
                switch (cmd) {
                case "logout":
                    return false;
                case "login":
                    login(c, arg(sr), arg(sr));
                    break;
                case "ping":
                    c.send("ping " + arg(sr) + " 1 0 0 0");
                    break;
                case "register":
                    register(c, arg(sr), arg(sr), sr.nextWord());
                    break;
                case "retrieve":
                    retrieve(c, arg(sr));
                    break;
                case "news":
                    c.send("text news 1 " + newsModified + " " + encodeCRLF(NEWS));
                    break;
                default:
                    if (c.id == null)
                        c.send("error " + MiscSrv.i18n.jsonTr("not logged in"));
                    else
                        loggedIn(c, cmd, sr);
                }
            } catch (RuntimeException e) {
                c.send("error " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        }
        return true;
    }

    static String arg(SReader sr) {
        String w = sr.nextWord();
        if (w == null)
            throw new IllegalArgumentException(MiscSrv.i18n.jsonTr("missing argument"));
        return w;
    }

    /** the one-line form of a text: backslash -> two backslashes, newline -> backslash+n, CR dropped */
    static String encodeCRLF(String s) {
        return s.replace("\\", "\\\\").replace("\r", "").replace("\n", "\\n");
    }

    void loggedIn(Connection c, String cmd, SReader sr) {
        switch (cmd) {
        case "enter_room": {
            Room r = room(arg(sr));
            if (!r.enter(c.id, true)) // already in (e.g. by enterIfPlaying): answer all the same
                c.send("entered_room " + r.summary());
            break;
        }
        case "leave_rooms":
            for (Room r : rooms)
                r.leave(c.id);
            break;
        case "room": {
            Room r = room(arg(sr));
            if (!r.isInRoom(c.id))
                throw new IllegalArgumentException(MiscSrv.i18n.jsonTr("you are not in room {0}", r.getId()));
            String err = r.execInService(c.id, new SReader(sr.rest()));
            if (err != null)
                c.send("error " + err);
            break;
        }
        case "email":
            changeEmail(c, arg(sr));
            break;
        default:
            c.send("error " + MiscSrv.i18n.jsonTr("unknown command : {0}", cmd));
        }
    }

    Room room(String id) {
        for (Room r : rooms)
            if (r.getId().equals(id))
                return r;
        throw new IllegalArgumentException(MiscSrv.i18n.jsonTr("unknown room {0}", id));
    }

    static boolean isBot(String id) {
        return id.matches("[A-Za-z]+:[0-9]+");
    }

    void login(Connection c, String id, String pw) {
        if (id.equals(MiscSrv.DEFAULT_ID) && pw.equals(MiscSrv.DEFAULT_PW)) {
            do
                id = randomWord(MiscSrv.MAX_ID_LENGTH);
            while (accounts.containsKey(id));
            pw = randomWord(10);
            accounts.put(id, new Account(pw, null, "en"));
        } else if (!isBot(id)) {
            Account a = accounts.get(id);
            if (a == null || !a.password.equals(pw)) {
                c.send("loginError " + id + " " + pw);
                return;
            }
        }
        dropped(c); // a second login on this connection
        Connection old = connected.get(id);
        if (old != null) { // logged in elsewhere: that connection goes
            dropped(old);
            old.send("logout");
            old.close();
        }
        c.id = id;
        connected.put(id, c);
        Misc.msg("login " + id, true);
        c.send("welcome " + id + " " + pw + " " + c.ip() + " " + MajorVersion.major + "." + MinorVersion.minor);
        StringBuilder sb = new StringBuilder("room_summary " + rooms.size());
        for (Room r : rooms)
            sb.append(' ').append(r.summary());
        c.send(sb.toString());
        for (Room r : rooms)
            r.enterIfPlaying(id);
    }

    /**
     * Called when a connection ends or its client logs in anew. Seats in a running game are kept
     * for the client (Table.disconnected), so it can leave the rooms; at its next login
     * enterIfPlaying enters them again and gives the seats back.
     */
    void dropped(Connection c) {
        synchronized (mutex) {
            if (c.id == null || connected.get(c.id) != c)
                return;
            connected.remove(c.id);
            Misc.msg("disconnected " + c.id, true);
            for (Room r : rooms) {
                r.disconnectFromTables(c.id);
                r.leave(c.id);
            }
            c.id = null;
        }
    }

    void register(Connection c, String id, String email, String lang) {
        String err = accounts.containsKey(id) ? MiscSrv.i18n.jsonTr("ID {0} is taken", id) : MiscSrv.validId(id);
        if (err == null)
            err = MiscSrv.validEmail(email);
        if (err != null) {
            c.send("error " + err);
            return;
        }
        String pw = randomWord(10);
        accounts.put(id, new Account(pw, email, lang != null ? lang : "en"));
        c.send("register_email_sent " + id + " " + email);
        c.send("register_complete " + id + " " + pw);
    }

    void retrieve(Connection c, String email) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            if (email.equals(e.getValue().email)) {
                n++;
                sb.append(' ').append(e.getKey()).append(' ').append(e.getValue().password);
            }
        }
        if (n == 0) {
            c.send("error " + MiscSrv.i18n.jsonTr("no account with email {0}", email));
            return;
        }
        c.send("retrieve_email_sent " + email);
        c.send("retrieve_complete " + email + " " + n + sb);
    }

    void changeEmail(Connection c, String email) {
        Account a = accounts.get(c.id);
        String err = MiscSrv.validEmail(email);
        if (err == null && a == null)
            err = MiscSrv.i18n.jsonTr("no account {0}", c.id);
        if (err == null && email.equals(a.email))
            err = MiscSrv.i18n.jsonTr("email unchanged");
        if (err != null) {
            c.send("error " + err);
            return;
        }
        a.email = email;
        c.send("email_change_email_sent " + email);
        c.send("email_change_complete " + email);
    }

    /** A letter, then letters and digits: valid as an id (MiscSrv.validId) and as a password. */
    String randomWord(int len) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        sb.append(chars.charAt(rnd.nextInt(26)));
        while (sb.length() < len)
            sb.append(chars.charAt(rnd.nextInt(chars.length())));
        return sb.toString();
    }

    //--- RoomCallbacks, called under the mutex

    @Override
    public void send(String to, String msg) {
        Connection c = connected.get(to);
        if (c != null)
            c.send(msg);
    }

    @Override
    public void fillInGameData(SimpleGame game) {
    }

    @Override
    public ClientData getClientData(String clientId, boolean detailed) {
        if (!connected.containsKey(clientId))
            return null;
        Account a = accounts.get(clientId);
        ClientData cd = new ClientData();
        cd.init(); // permission, games, rating, disconnects, timeouts and group stay 0
        cd.setUserName(clientId);
        cd.setLang1(a != null ? a.lang : "en");
        return cd;
    }

    /**
     * A logged-in client of the group seated at fewer than max tables of the room; of several,
     * the one after the last returned for this group (in id order), so that consecutive calls
     * give different clients.
     */
    @Override
    public String clientToInvite(String group, Room room, int max) {
        group = Misc.groupName(group); // TournamentRoom passes "kermit:1"
        String last = lastInvited.get(group), pick = null;
        for (String id : connected.keySet()) {
            if (!Misc.groupName(id).equals(group) || room.playingOnTableCount(id) >= max)
                continue;
            if (pick == null || (last != null && pick.compareTo(last) <= 0 && id.compareTo(last) > 0))
                pick = id;
        }
        if (pick != null)
            lastInvited.put(group, pick);
        return pick;
    }

    @Override
    public boolean communicationAllowed(String clientId) {
        return true;
    }

    @Override
    public long saveGame(SimpleGame game) {
        games.add(game);
        return games.size();
    }

    @Override
    public void saveTable(String table, StringBuffer sbTable) {
        tables.put(table, sbTable.toString());
    }

    @Override
    public String archive(Table table, StringBuffer sbTable) {
        archived.add(sbTable.toString());
        return null;
    }

    @Override
    public long nextGameId() {
        return ++gameId;
    }

    @Override
    public long nextSeriesId() {
        return ++seriesId;
    }

    @Override
    public boolean isShuttingDown() {
        return false;
    }

    @Override
    public Object getMutex() {
        return mutex;
    }
}
