/*
 * A bot room where a caller asks for a new XSkat3 table and is seated with two bots: two xskat
 * bots, one xskat bot and a muppet, or two muppets. The three assign commands are merged with the
 * base room's service commands in the constructor and handed out by getSvcCmds. On each checkTime,
 * after the base room's own work, idle clients outside the bot groups are made to leave, then
 * tables where only bot groups remain are removed.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BotSkatRoom extends Room {

    public static final String TABLE_TYPE_3 = "XSkat3";
    public static final String TABLE_TYPE_4 = "XSkat4";

    final boolean DBG = false;
    final String fastBotName = "xskat";
    /**
     * randomMuppet indexes this array, so its order sets which group each shuffled index picks.
     */
    final String[] muppetNames = { "kermit", "zoot", "theCount" };

    final int SEAT_NUM = 3;
    final int MIN_GAMES = 0;
    /**
     * Passed to clientToInvite together with the muppet group name.
     */
    final int MUPPET_MAX_GAMES = 4;
    /**
     * Passed to clientToInvite together with the xskat group name.
     */
    final int FAST_BOT_MAX_GAMES = 10000;

    public BotSkatRoom(RoomCallbacks rcb, String roomId, int maxOccupancy, BetterRNG rng) {
        super(rcb, roomId, "botskat", false, maxOccupancy, rng);

        // The three assign_* commands are appended to the base room's commands.
        svcCmds = Misc.combine(super.getSvcCmds(),
                new ExecData[] { new ExecData("assign_xx", "a", new ExecAssignXSkatXSkat()),
                        new ExecData("assign_xm", "a", new ExecAssignXSkatMuppet()),
                        new ExecData("assign_mm", "a", new ExecAssignMuppetMuppet())
                });
    }

    @Override
    public boolean leave(String clientId) {
        return super.leave(clientId);
    }

    @Override
    public void gameFinished(Table t) {
    }

    @Override
    public void checkTime() {
        super.checkTime();
        // Idle clients leave before the abandoned-table scan, so that scan sees the room after
        // this pass's leaves.
        kickOutIdleClients();
        removeAbandonedTables();
    }

    void removeAbandonedTables() {
        List<Table> theAbandoned = new ArrayList<Table>();
        // The same names as fastBotName and muppetNames; a table counts as abandoned when
        // onlyGroupsLeft reports that only these groups remain.
        String[] groups = { "xskat", "kermit", "zoot", "theCount" };
        for (Table t : id2Table.values()) {
            if (t.onlyGroupsLeft(groups))
                theAbandoned.add(t);
        }
        // Removal runs after the loop, so id2Table is not changed while it is being iterated.
        removeTables(theAbandoned);
    }

    void kickOutIdleClients() {
        long now = System.currentTimeMillis();
        ArrayList<String> theIdle = new ArrayList<String>();
        // Clients in the xskat or muppet groups are skipped and never removed for idleness.
        outer: for (String clientId : clients.keySet()) {
            if (Misc.groupName(clientId).equals(fastBotName))
                continue;
            for (String muppet : muppetNames) {
                if (Misc.groupName(clientId).equals(muppet))
                    continue outer;
            }
            // A client is idle once its last action is older than ROOM_INACTIVE_SECS seconds; with
            // 600 seconds, a client last seen 601 seconds ago is removed.
            if (clients.get(clientId).lastActionTimeStamp < now - ROOM_INACTIVE_SECS * 1000)
                theIdle.add(clientId);
        }
        // Idle clients are collected first, so leave() is not called while iterating over
        // clients.keySet().
        for (String c : theIdle) {
            Misc.msg("!!! remove idle client " + c + " from room " + roomId);
            leave(c);
        }
    }

    /**
     * Tries the muppet groups in random order and returns the first client clientToInvite yields,
     * or null if every group yields none.
     */
    String randomMuppet() {
        Integer[] array = new Integer[muppetNames.length];
        for (int i = 0; i < muppetNames.length; i++)
            array[i] = i;
        // Arrays.asList is backed by the array, so shuffling the list reorders array in place.
        Collections.shuffle(Arrays.asList(array));
        for (int i = 0; i < muppetNames.length; i++) {
            String c = clientToInvite(muppetNames[array[i]], MUPPET_MAX_GAMES);
            if (c != null)
                return c;
        }
        return null;
    }

    class ExecAssignXSkatXSkat extends ExecCmd {
        /**
         * A null return means the caller was seated; any other return is the error message.
         */
        public String exec(String clientId, SReader in) {
            if (joinNumber(clientId) > 0)
                return MiscSrv.i18n.jsonTr("you are playing already");
            // Both bots are found before a table is created, so a missing bot returns an error
            // without creating a table.
            String bot1 = clientToInvite(fastBotName, FAST_BOT_MAX_GAMES);
            if (bot1 == null)
                return MiscSrv.i18n.jsonTr("{0} unavailable", "xskat");
            String bot2 = clientToInvite(fastBotName, FAST_BOT_MAX_GAMES);
            if (bot2 == null)
                return MiscSrv.i18n.jsonTr("{0} unavailable", "xskat");
            // The caller joins first, then the bots; the first failed join returns its message.
            Table t = createTable(null, null, TABLE_TYPE_3, null, true);
            if (!t.join(clientId))
                return MiscSrv.i18n.jsonTr("you can''t join");
            if (!t.join(bot1))
                return MiscSrv.i18n.jsonTr("{0} unavailable", "xskat");
            if (!t.join(bot2))
                return MiscSrv.i18n.jsonTr("{0} unavailable", "xskat");
            return null;
        }
    }

    class ExecAssignXSkatMuppet extends ExecCmd {
        /**
         * Same steps as the xskat-xskat command, but the second opponent comes from randomMuppet.
         */
        public String exec(String clientId, SReader in) {
            if (joinNumber(clientId) > 0)
                return MiscSrv.i18n.jsonTr("you are playing already");
            String bot1 = clientToInvite(fastBotName, FAST_BOT_MAX_GAMES);
            if (bot1 == null)
                return MiscSrv.i18n.jsonTr("{0} unavailable", "xskat");
            String muppet = randomMuppet();
            if (muppet == null)
                return MiscSrv.i18n.jsonTr("{0} unavailable", "muppet");
            Table t = createTable(null, null, TABLE_TYPE_3, null, true);
            if (!t.join(clientId))
                return MiscSrv.i18n.jsonTr("you can''t join");
            if (!t.join(bot1))
                return MiscSrv.i18n.jsonTr("{0} unavailable", "xskat");
            if (!t.join(muppet))
                return MiscSrv.i18n.jsonTr("{0} unavailable", "muppet");
            return null;
        }
    }

    class ExecAssignMuppetMuppet extends ExecCmd {
        public String exec(String clientId, SReader in) {
            if (joinNumber(clientId) > 0)
                return MiscSrv.i18n.jsonTr("you are playing already");
            // Each randomMuppet call reshuffles, so the two muppets are picked independently.
            String muppet1 = randomMuppet();
            if (muppet1 == null)
                return MiscSrv.i18n.jsonTr("{0} unavailable", "muppet");
            String muppet2 = randomMuppet();
            if (muppet2 == null)
                return MiscSrv.i18n.jsonTr("{0} unavailable", "muppet");
            Table t = createTable(null, null, TABLE_TYPE_3, null, true);
            if (!t.join(clientId))
                return MiscSrv.i18n.jsonTr("you can''t join");
            if (!t.join(muppet1))
                return MiscSrv.i18n.jsonTr("{0} unavailable", "muppet");
            if (!t.join(muppet2))
                return MiscSrv.i18n.jsonTr("{0} unavailable", "muppet");
            return null;
        }
    }

    private ExecData[] svcCmds;

    /**
     * Returns the merged array, so the base commands and the three assign commands are all
     * available in this room.
     */
    @Override
    protected ExecData[] getSvcCmds() {
        return svcCmds;
    }
}
