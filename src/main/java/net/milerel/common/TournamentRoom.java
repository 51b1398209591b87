/*
 * Runs one tournament inside a room, kept in the tournament field, and reacts to the periodic
 * checkTime call and to finished games. While a round is in progress, checkTime penalizes players
 * and replaces them with bots in three cases: they stay disconnected, they stay not ready too
 * long, or they run out of game clock. When tick() reports a change, checkTime either creates and
 * fills the round's tables (state 1) or moves the start 30 minutes ahead (state 2). gameFinished
 * records scores and restores reconnected players. Once a table has played all its blocks,
 * gameFinished destroys it and yells the top players when nothing remains. lastCheckTime links
 * successive checkTime calls so not-ready time accumulates by the real elapsed interval.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

public class TournamentRoom extends Room
{
    /**
     * Milliseconds, since it is compared with differences of Calendar millisecond timestamps; a
     * player must be missing across checkTime calls for at least this long before being replaced.
     */
    private static final int MAX_DISCONNECT_TIME = 60000;

    /**
     * Null means no tournament; every command, gameFinished and isPlayerRegistered test for this
     * before using it.
     */
    TournamentData tournament = null;
    /**
     * -1 until the first checkTime; afterwards the millisecond time at which the previous
     * checkTime finished, used as the start of the not-ready interval.
     */
    long lastCheckTime = -1;


    public TournamentRoom(RoomCallbacks _rcb, String _roomId, int _maxOccupancy, BetterRNG _rng)
    {
        super(_rcb, _roomId, "tour", false, _maxOccupancy, _rng);
    }


    public String summary() {
        // A room without a tournament reports 0 players.
        int n = tournament != null ? tournament.getNumPlayers() : 0;
        return super.summary() + " " + n;
    }


    String roomInfo()
    {

        if (tournament != null) {
            return super.roomInfo() + " " + tournament.getInfoString();
        }
        return super.roomInfo();
    }


    public void checkTime() {
        // Seeding the time here makes the first interval in updateNotReadyTimes close to zero
        // instead of the full epoch time.
        if (lastCheckTime == -1) { // first call: no previous check time yet
            lastCheckTime = Calendar.getInstance().getTimeInMillis();
        }
        if (tournament != null) {
            // The order matters: fresh disconnects are handled first, then not-ready time is
            // added, and only then are players over a limit replaced.
            if (tournament.inProgress()) {
                handleDisconnectedPlayers();
                updateNotReadyTimes();
                replacePlayersOverTime();
                replacePlayersOutOfGameTime();
            }
            if (tournament.tick()) {
                int tournamentStatus = tournament.getState();
                // State 1 creates tables before inviting, because invitePlayersToTables joins
                // players to the table.table objects that createTournamentTables fills in.
                if (tournamentStatus == 1) {
                    createTournamentTables();
                    invitePlayersToTables();
                } else if (tournamentStatus == 2) { //reset tournament start time
                    // State 2 rebuilds the tournament with a start 30 minutes from now and
                    // installs it through setData.
                    Calendar newStart = Calendar.getInstance();
                    newStart.add(Calendar.MINUTE, 30);
                    setData(TournamentData.fromExisting(tournament, newStart));
                }
                // Every change reported by tick is followed by fresh room info to all clients.
                sendToAll("room " + roomId + " info " + roomInfo());
            }
        }
        super.checkTime();
        // Stamped after super.checkTime so the next interval covers the time since this call
        // ended.
        lastCheckTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Skips tables that are not created or already destroyed (table.table null), and players whose
     * userName contains ':' as marked bots. A null result from getClientData counts as
     * disconnected. A connected player gets disconnectTime reset, so a later drop starts a fresh
     * 60 second window.
     */
    private void handleDisconnectedPlayers() {
        ArrayList<TournamentTable> tables = tournament.getCurrentRound().tables;
        for (TournamentTable table : tables) {
            if (table.table == null) continue;
            for (TournamentPlayer player : table.players) {
                if (player == null) continue;
                if (!player.userName.contains(":")) { // not already replaced by bot
                    if (rcb.getClientData(player.userName, true) == null) {
                        handleDisconnectedPlayer(table, player);
                    }
                    else {
                        player.disconnectTime = -1; // reset disconnectTime since we are still connected
                    }
                }
            }
        }
    }

    /**
     * Two-phase: the first call that finds the player missing only records the time, and later
     * calls compare against it. Example: the player is first missed at 1000 ms, so replacement
     * happens on the first check at or after 61000 ms.
     */
    private void handleDisconnectedPlayer(TournamentTable table, TournamentPlayer player) {
        long currTime = Calendar.getInstance().getTimeInMillis();
        if (player.disconnectTime == -1) { // we don't have a disconnect time yet for the
                                           // first iteration we can't check if we were over time. Only in next
            player.disconnectTime = currTime;
        }
        else if (currTime - player.disconnectTime >= MAX_DISCONNECT_TIME) {
            player.numPenalties++;
            replaceUserWithBot(player.name, table);
        }
    }

    /**
     * Adds the elapsed time since the last check to each seated player who is not ready while no
     * game runs. Example: lastCheckTime 10000 and now 12500 add 2500 ms to each such player.
     */
    private void updateNotReadyTimes() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long timeInterval = currentTime - lastCheckTime;
        ArrayList<TournamentTable> tables = tournament.getCurrentRound().tables;
        for (TournamentTable table : tables) {
            if (table.table == null) continue;
            String[] playersAtTable = table.table.getPlayersAtTable();
            for (int i = 0; i < (playersAtTable.length); i++) {
                if (playersAtTable[i] != null) {
                    if (!table.table.getReady(i) && !table.table.getInProgress()) {
                            // Seat names are matched against TournamentPlayer.name, which for a
                            // replaced seat is the "!" name.
                            table.getPlayerByName(playersAtTable[i]).notReadyTime += timeInterval;
                    }
                }
            }
        }
    }

    private void replacePlayersOverTime() {
        ArrayList<TournamentTable> tables = tournament.getCurrentRound().tables;
        for (TournamentTable table : tables) {
            for (TournamentPlayer player : table.players) {
                if (player != null) {
                    // Players not yet replaced by a bot whose accumulated not-ready time reached
                    // the limit get a penalty and a bot.
                    if (!player.replacedByBot() && player.notReadyTime >= TournamentPlayer.MAX_NOT_READY_TIME) {
                        player.numPenalties++;
                        replaceUserWithBot(player.name, table);
                    }
                }
            }
        }
    }

    private void replacePlayersOutOfGameTime() {
        ArrayList<TournamentTable> tables = tournament.getCurrentRound().tables;
        for (TournamentTable table : tables) {
            if (table.table == null) continue;
            // The clock check only applies while a game is running.
            if (table.table.getInProgress()) {
                for (TournamentPlayer player : table.players) {
                    if (player != null) {
                        if (!player.replacedByBot()) {
                            int indexInGame = 0;
                            try { //ignore if player not in authenticated (already replaced)
                                indexInGame = table.table.getIndexInGame(player.name);
                            } catch (RuntimeException e) { continue; }
                            // Remaining seconds are turned into truncated milliseconds and
                            // compared with MINIMUM_REMAINING_TIME. Example: 4.9 s gives 4900,
                            // which is at most 5000, so the player is replaced.
                            if ((long)(table.table.remainingTimeSec(indexInGame) * 1000.0 )
                                    <= TournamentTable.MINIMUM_REMAINING_TIME) {
                                player.numPenalties++;
                                replaceUserWithBot(player.name, table);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Asks for an "xskat" client and seats it under "!" plus the player's name, e.g. "alice"
     * becomes "!alice". The name is swapped in both the tournament data and the live table so the
     * two keep the same name. Misc.err is called when no bot is returned.
     */
    private void replaceUserWithBot(String name, TournamentTable table) {
        String swapInName = rcb.clientToInvite("xskat", this, Integer.MAX_VALUE);
        if (swapInName == null) Misc.err("xskat not available");
        String newName = String.format("!%s", name);
        tournament.swapInNewUser(name, swapInName, newName);
        table.table.swapInNewUser(name, swapInName, newName);
    }

    /**
     * Undoes replaceUserWithBot: the first "!" is removed, so "!alice" gives "alice". The bot
     * leaves first, which frees the seat the user then joins.
     */
    private void replaceBotWithUser(String botSeatName, TournamentTable table) {
        String tourUserName = botSeatName.replaceFirst("!", "");
        table.table.leaveTable(botSeatName, false);
        tournament.swapInNewUser(botSeatName, tourUserName, tourUserName);
        table.table.join(tourUserName);
    }

    private void createTournamentTables() {
        // no deep copy required, there can be no modification of tournament tables here.
        ArrayList<TournamentTable> tables = tournament.getCurrentRound().tables;
        for (TournamentTable table : tables) {
            // One live Table per TournamentTable of the current round, named and sized from it and
            // marked as a tournament table.
            table.table = createTable(table.name, null, table.type, null, true);
            table.table.setTourny(1);
        }
    }

    private void invitePlayersToTables() {
        ArrayList<TournamentTable> tables = tournament.getCurrentRound().tables;
        for (TournamentTable table : tables) {
            // type is "3" or "4", so this visits every seat of the table.
            for (int i=0; i<Integer.parseInt(table.type); i++) {
                String playerName = table.players[i].name;
                // A name containing ':' is a bot entry. The text before ':' plus ":1" is
                // requested, e.g. "xskat:a" asks for "xskat:1". The bot is seated under the
                // tournament name, and its real client name is kept in userName.
                if ( playerName.contains(":") ) {
                    String botId = playerName.split(":")[0] + ":1";
                    String swapInName = rcb.clientToInvite(botId,
                            this,
                            Integer.MAX_VALUE);
                    table.table.join(swapInName, playerName);
                    table.players[i].userName = swapInName;
                }
                 else if (      clients.containsKey(playerName) ) {
                    table.table.join(playerName);
                } else if ( rcb.getClientData(table.players[i].userName, true) != null ){
                    // enter room from other room (tour->room), e.g. client from lobby
                    enter(playerName, false);    // room server now aware of client,
                    table.table.join(playerName);   // now we can sit at table
                } else {
                    // A registered player who is connected nowhere is replaced by a bot named
                    // "!name" before the first game.
                    String newName = String.format("!%s", playerName);
                    String swapInName = rcb.clientToInvite("xskat", this, Integer.MAX_VALUE);
                    if (swapInName == null) Misc.err("xskat not available");
                    tournament.swapInNewUser(playerName, swapInName, newName);
                    table.table.join(swapInName, newName);
                }
            }
        }
    }

    class ExecTourCreate extends ExecCmd {
        /**
         * A successful parse replaces any current tournament. A parse error's message becomes the
         * reply, and nothing is broadcast.
         */
        public String exec(String client, SReader r) {
            try
            {
                setData( TournamentData.fromInfoString(r) );
            }
            catch (Exception e)
            {
                return e.getMessage();
            }
            sendToAll("tournament created " + tournament.getInfoString());
            return null;
        }
    }

    class ExecTourCancel extends ExecCmd {
        public String exec(String client, SReader r) {
            if (tournament == null) {
                return "there is no active tournament";
            }
            // Only the creator recorded in the tournament may cancel it.
            if (tournament.getCreator().equals(client)) {
                cancelTournament(client);
                return null;
            } else {
                return "you don't have permission to cancel tournament '" + client +
                        "'";
            }
        }
    }

    class ExecTourRegister extends ExecCmd {
        public String exec(String client, SReader r) {
            if (tournament == null) {
                return "there is no active tournament";
            }
            try
            {
               // Rejections from registerPlayer are returned as the error reply, and no
               // confirmation is sent.
               tournament.registerPlayer(client);
            }
            catch (Exception e)
            {
                return e.getMessage();
            }
            send(client, "registered");
            return null;
        }
    }

    class ExecTourUnregister extends ExecCmd {
        public String exec(String client, SReader r) {
            if (tournament == null) {
                return "there is no active tournament";
            }
            try
            {
                tournament.unregisterPlayer(client);
            }
            catch (Exception e)
            {
                return e.getMessage();
            }
            send(client, "unregistered");
            return null;
        }
    }

    /**
     * Base room commands plus the four tournament commands; each ExecData pairs a long and a short
     * command name with its handler.
     */
    private ExecData[] svcCmds = Misc.combine(super.getSvcCmds(), new ExecData[] {
            new ExecData("t_create", "tcr", new ExecTourCreate()),
            new ExecData("t_cancel", "tca", new ExecTourCancel()),
            new ExecData("register", "r", new ExecTourRegister()),
            new ExecData("unregister", "u", new ExecTourUnregister())
    });

    @Override
    protected ExecData[] getSvcCmds() {
        return svcCmds;
    }

    @Override
    public void gameFinished(Table t) {
        if (tournament == null) { // cancelled while its tables were playing
            return;
        }
        // Scores are recorded before any seat changes, so they are credited to the names that
        // played.
        tournament.updatePlayerScores(t);
        handleReconnectedPlayers(t);
        if (isTableDone(t)) {
            resetNotReadyTimes(t);
            destroyTable(t);
            if (tournamentOver()) { yellTournamentResults(); }
        }
    }

    /**
     * Finds the TournamentTable whose live table is t. Its players of the form "<prefix>:<user>"
     * who are within the penalty limit and connected again get their seat back.
     */
    private void handleReconnectedPlayers(Table t) {
        TournamentTable tt = null;
        for (TournamentTable table : tournament.getCurrentRound().tables) {
            if (table.table == t) {
                tt = table;
                break;
            }
        }
        for (TournamentPlayer player : tt.players) {
            if (playerNeedsReconnect(player)) {
                String offendingUserName = player.name.split(":")[1];
                if (rcb.getClientData(offendingUserName, true) != null) {
                    handleReconnectedPlayer(tt, player);
                }
            }
        }
    }

    private boolean playerNeedsReconnect(TournamentPlayer player) {
        // Pattern.matches needs the whole part after ':' to be letters. So "x:alice" qualifies,
        // while "xskat:1" does not because of the digit.
        return player != null && ( player.name.contains(":") &&
                Pattern.matches("[a-zA-Z]+", player.name.split(":")[1]) && // name of the form "<prefix>:<username>"
                player.numPenalties <= TournamentPlayer.MAX_PENALTIES) ;
    }

    private void handleReconnectedPlayer(TournamentTable table, TournamentPlayer player) {
        // Cleared so a later disconnect starts a new window.
        player.disconnectTime = -1;
        replaceBotWithUser(player.name, table);
    }

    private boolean isTableDone(Table t) {
        // Done when every block of the round has been scored for every seat. Example: 3 blocks at
        // a 4-seat table need 12 score sheet entries.
        return (t.getScoreSheet().size() == tournament.getNumBlocksPerRound() * t.getSeatNum());
    }
    
    /**
     * Runs before destroyTable. It zeroes not-ready time for each seated name and seats the player
     * again on any "!" seat whose player is within the penalty limit. Without a break, the last
     * matching table wins.
     */
    private void resetNotReadyTimes(Table t) {
        TournamentTable tt = null;
        for (TournamentTable table : tournament.getCurrentRound().tables) {
            if (table.table == t) {
                tt = table;
            }
        }
        for (String s : t.getPlayersAtTable()) {
            if (s == null) continue;
            TournamentPlayer tplayer = tt.getPlayerByName(s);
            tt.getPlayerByName(s).notReadyTime = 0;
            if (s.contains("!") && tplayer.numPenalties <= TournamentPlayer.MAX_PENALTIES) replaceBotWithUser(s, tt);
        }
    }

    public void destroyTable(Table t) {
        // Iterates over a copy, so seat changes made by leaveTable do not affect the loop.
        String[] playersAtTable = t.getPlayersAtTable().clone();
        for (String s : playersAtTable) {
            if (s == null) continue; // a seat kept for a disconnected player
            t.leaveTable(s, true);
        }
        // update clients immediately so clients
        // can send join-cmd later
        for (TournamentTable table : tournament.getCurrentRound().tables) {
            if (table.table == t) {
                for (int i = 0; i < Integer.parseInt(table.type); i++) {
                    // Room info goes to each seat's userName right away so the client can send a
                    // join command later.
                    send(table.players[i].userName,
                        "info " + roomInfo());
                }
                // Null marks the table as finished for isEmptyRound and for the checkTime loops.
                table.table = null;
            }
        }
    }

    private boolean tournamentOver() {
        boolean result = false;
        boolean allTableEmpty = tournament.getCurrentRound() == null
            || isEmptyRound( tournament.getCurrentRound() );
        // Over only when no rounds remain and the current round is null or has no live tables.
        if ( tournament.numRemainingRounds() == 0 && allTableEmpty ) {
            result = true;
        }
        return result;
    }

    private boolean isEmptyRound(TournamentRound round) {
        for (TournamentTable table : round.tables) {
            if (table.table != null) {
                return false;
            }
        }

        return true;
    }

    private void yellTournamentResults() {
        TournamentPlayer[] top = tournament.getTopPlayers();
        for (int i=0; i<top.length; i++) {
            // Places are numbered from 1, e.g. "room R yell Tournament 1 place alice with 120".
            String msg = String.format("room %s yell Tournament %d place %s with %d",
                                       roomId, i+1, top[i].name, top[i].score); 
            sendToAll( msg );
        }
    }

    public boolean isPlayerRegistered(String playerName) {
        return (tournament != null) ? tournament.isPlayerRegistered(playerName) : false;
    }

    public void setData(TournamentData _tournament) {
        tournament = _tournament;
    }

    public void cancelTournament(String client){
        // Tables still playing then reach gameFinished with no tournament and are left alone.
        tournament = null;
        sendToAll("tour - " + client);
    }

}
