/*
 * Checks how ServiceClient.received turns single server lines into typed messages and updates its
 * room, table and client maps. The rx helper parses one line, asserts the message class and
 * returns the message cast. This lets each test feed lines in order and inspect sc between them.
 * Lines with the wrong word count, or for a room that was not entered, come back as CatchAllMsg.
 */
package net.milerel.client;

import static org.junit.Assert.*;

import java.util.Arrays;
import net.milerel.client.ServiceClient.*;
import net.milerel.common.ClientData;
import org.junit.Test;

public class ServiceClientTest {

    ServiceClient sc = new ServiceClient("test", "me");

    <T> T rx(String line, Class<T> c) {
        ServiceClient.ServiceMsg m = sc.received(line);
        assertTrue(line + " -> " + m, c.isInstance(m));
        return c.cast(m);
    }

    @Test
    public void roomSummaries() {
        // With a count of 2, each room has an id, a type, a flag and three numbers. RushSkat's 0
        // becomes sendClientsAndTableSummaries false, 40 becomes maxOccupancy, 3 occupancy and 1
        // tableNumber.
        rx("room_summary 2 RushSkat rush 0 40 3 1 Tour tour 0 20 4 0 7", RoomSummaryMsg.class);
        RoomSummary r = sc.id2RoomSummary.get("RushSkat");
        assertEquals("rush 40 3 1 false", r.type + " " + r.maxOccupancy + " " + r.occupancy
                + " " + r.tableNumber + " " + r.sendClientsAndTableSummaries);
        assertEquals(20, sc.id2RoomSummary.get("Tour").maxOccupancy);
        rx("room_summary 1 BotSkat botskat 0 3 1 0", RoomSummaryMsg.class);
        assertEquals("[BotSkat]", sc.id2RoomSummary.keySet().toString());  // replaced, not merged
        // A count that is not a number throws out of received instead of giving CatchAllMsg.
        assertThrows(NumberFormatException.class, () -> sc.received("room_summary x"));
    }

    @Test
    public void enteredRoomAndTables() {
        // The flag 0 after the type means no client or table records follow.
        assertEquals("R", rx("entered_room R rush 0 40 1 0", RoomEnteredMsg.class).roomId);
        EnteredRoom room = sc.id2EnteredRoom.get("R");
        assertEquals("[me]", room.id2Client.keySet().toString());  // no member list: only me
        rx("room R tables add .0 3 5 alice bob carol 36 public", RoomTableSummaryUpdateMsg.class);
        // After the id, the fields are a player count, the game number, that many names, the max
        // game number and the visibility. So 4 and 0 give four players at game 0.
        TableSummary t = rx("room R tables add .1 4 0 a b c d 12 private",
                RoomTableSummaryUpdateMsg.class).tableSummary;
        assertEquals("R .1 0 [a, b, c, d] 12 private", t.roomId + " " + t.tableId + " " + t.gameNum
                + " " + t.players + " " + t.maxGameNum + " " + t.visibility);
        assertEquals(".1", rx("room R tables remove .1", RoomTableSummaryRemovedMsg.class).tableId);
        assertEquals("[.0]", room.id2TableSummary.keySet().toString());
        // The extra word makes the line unhandled, so table .0 stays with game number 5.
        rx("room R tables remove .0 x", CatchAllMsg.class);  // wrong length: not handled
        assertEquals(5, room.id2TableSummary.get(".0").gameNum);
        // The text keeps its double space, so it is the rest of the line rather than words joined
        // again.
        RoomYellMsg y = rx("room R yell alice hi  there", RoomYellMsg.class);
        assertEquals("alice: hi  there", y.from + ": " + y.text);
    }

    @Test
    public void linesForRoomNotEntered() {
        rx("room X tables add .0 3 5 alice bob carol 36 public", CatchAllMsg.class);
        rx("room X tables remove .0", CatchAllMsg.class);
        rx("room X users add carol 1 de,en 0 1000.0 0 0 2", CatchAllMsg.class);
        rx("room X users remove bob", CatchAllMsg.class);
        rx("room X joined_table .0 me 3", CatchAllMsg.class);
        rx("room X left_table .0 me", CatchAllMsg.class);
    }

    @Test
    public void enteredRoomWithClientsAndUsers() {
        // With flag 1, occupancy 2 gives two client records, each an id plus seven fields, and
        // tableNumber 1 gives one table summary.
        rx("entered_room R rush 1 40 2 1 alice 0 en,de 12 1500.0 0 1 0 bob 2 de 3 1200.5 1 0 0"
                + " .0 3 5 alice bob carol 36 public", RoomEnteredMsg.class);
        EnteredRoom room = sc.id2EnteredRoom.get("R");
        ClientData a = room.id2Client.get("alice"), b = room.id2Client.get("bob");
        // The seven client fields in order are permission, languages, total games, rating,
        // disconnect, timeout and group.
        assertEquals("0 en,de 12 1500.0 0 1 0", a.getPermission() + " " + a.languageString() + " "
                + a.totalGames() + " " + a.csRating + " " + a.getDisconnect() + " " + a.getTimeout()
                + " " + a.getGroup());
        assertEquals(2, b.getPermission());
        assertEquals(Arrays.asList("alice", "bob", "carol"), room.id2TableSummary.get(".0").players);

        RoomUserAddedMsg add = rx("room R users add carol 1 de,en 0 1000.0 0 0 2", RoomUserAddedMsg.class);
        assertEquals("carol", add.clientId);
        assertEquals(2, room.id2Client.get("carol").getGroup());
        assertEquals("bob", rx("room R users remove bob", RoomUserRemovedMsg.class).clientId);
        rx("room R users remove zed", RoomUserRemovedMsg.class);  // not in room: logged
        assertEquals("[alice, carol]", room.id2Client.keySet().toString());
        // getClientData returns the same object held in the room's client map.
        assertSame(a, sc.getClientData("alice", false));
    }

    @Test
    public void accountMails() {
        RegisterEmailSentMsg r = rx("register_email_sent alice a@b.de", RegisterEmailSentMsg.class);
        assertEquals("alice a@b.de", r.clientId + " " + r.email);
        RegisterCompleteMsg c = rx("register_complete alice pw1234", RegisterCompleteMsg.class);
        assertEquals("alice pw1234", c.clientId + " " + c.password);
        // A missing password gives CatchAllMsg.
        rx("register_complete alice", CatchAllMsg.class);
        assertEquals("a@b.de", rx("retrieve_email_sent a@b.de", RetrieveEmailSentMsg.class).email);
        // The count 2 is followed by id and password pairs, which are split into parallel arrays.
        RetrieveCompleteMsg rc = rx("retrieve_complete a@b.de 2 al p1 bo p2", RetrieveCompleteMsg.class);
        assertEquals("a@b.de [al, bo] [p1, p2]", rc.email + " " + Arrays.toString(rc.ids) + " "
                + Arrays.toString(rc.passwords));
        assertEquals(0, rx("retrieve_complete a@b.de 0", RetrieveCompleteMsg.class).ids.length);
        assertEquals("x@y.z", rx("email_change_email_sent x@y.z", EmailChangeEmailSentMsg.class).email);
        assertEquals("x@y.z", rx("email_change_complete x@y.z", EmailChangeCompleteMsg.class).email);
        // A CatchAllMsg carries the whole line as its text.
        assertEquals("email_change_complete", rx("email_change_complete", CatchAllMsg.class).text);
    }

    @Test
    public void retrieveCompleteLengthCorrupt() {
        // The count of 1 limits parsing to one pair, so the trailing word is ignored.
        RetrieveCompleteMsg rc = rx("retrieve_complete a@b.de 1 al p1 extra", RetrieveCompleteMsg.class);
        assertEquals("[al] [p1]", Arrays.toString(rc.ids) + " " + Arrays.toString(rc.passwords));
    }
}
