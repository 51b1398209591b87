/*
 * Turns text lines from a game service into typed message objects and keeps a client-side mirror
 * of rooms, their users, their table summaries and the tables this client has joined or observes.
 * The received method splits a line into words and an SReader, then offers both to each parser in
 * msgTypes in order. The first parse that returns true wins, and that shared parser instance is
 * returned with its public fields filled. Room and table parsers update id2EnteredRoom, so a room
 * must first be entered through an entered_room line before its later messages are applied;
 * otherwise they are logged through Misc.err. Lines about a table are routed to the Table that
 * findTable locates, with the reader already past the header words.
 */
package net.milerel.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.milerel.common.ClientData;
import net.milerel.common.Misc;
import net.milerel.common.MiscSrv;
import net.milerel.common.SReader;
import net.milerel.common.SimpleGame;
import net.milerel.common.Table;
import net.milerel.common.TableCallbacks;

/**
 * All mirrored state lives in this one object, and the parsers in msgTypes are inner instances
 * bound to it, so each ServiceClient has its own parser set and its own maps.
 */
public class ServiceClient implements TableCallbacks {

	/**
	 * The id may be null, leaving the client not signed in until LoginOkMsg overwrites clientId
	 * with the id confirmed by the service.
	 */
	public ServiceClient(String p, String id) {
		clientId = id;
		place = p;
	}

	public void fillInGameData(SimpleGame game) {

		Misc.err("not implemented 1");
	}

	/**
	 * Scans the entered rooms in room-id order and returns the first ClientData stored under id,
	 * or null when no room lists it; a user present in several rooms yields the entry from the
	 * lowest room id.
	 */
	public ClientData getClientData(String id, boolean withError) {
		for (EnteredRoom room : id2EnteredRoom.values()) {
			ClientData c = room.id2Client.get(id);
			if (c != null)
				return c;
		}
		return null;
	}

	public boolean communicationAllowed(String to) {
		Misc.err("not implemented 2");
		return false;
	}

	public String clientToInvite(String group, int maxTables) {
		Misc.err("not implemented 2");
		return null;
	}

	public long saveGame(SimpleGame game) {
		Misc.err("not implemented 3");
		return 0;
	}

	public void saveTable(String id, StringBuffer sb) {
		Misc.err("not implemented 99");		
	}

	public String archive(Table table, StringBuffer sbTable) {
		Misc.err("not implemented 100");
		return "";
	}

	public void send(String to, String msg) {
		Misc.err("not implemented 4");
	}

	public void gameFinished(Table table) {
	}

	/* ServiceMsg */

	ServiceClient getThis() {
		// Gives inner classes an explicit handle on the enclosing client, needed where an inner
		// field such as LoginOkMsg.clientId shadows the outer one, and when handing this client to
		// a new Table as its callbacks.
		return this;
	}

	/**
	 * Each subclass checks the split words against its own keyword layout and returns false
	 * without advancing the reader when the line is not its own, so later parsers still see the
	 * reader at the start of the line; only after accepting does it advance the reader and fill
	 * its fields.
	 */
	public abstract class ServiceMsg {

		abstract boolean parse(String[] words, SReader reader);
	}

	public ServiceMsg received(String line) {
		// Splitting on runs of spaces makes words[i] the i-th token, e.g. "tell bob  hi" gives
		// [tell, bob, hi]; a leading space would give an empty first word that matches no keyword
		// except in CatchAllMsg.
		String[] words = line.split(" +");
		SReader reader = new SReader(line);
		// Order matters because the first match wins; the returned object is the shared instance
		// from msgTypes, and its fields are overwritten the next time a line of that kind arrives,
		// so callers must read them before calling received again.
		for (ServiceMsg msg : msgTypes) {
			if (msg.parse(words, reader))
				return msg;
		}
		Misc.msg("RECEIVED BUT NOT HANDLED: " + line);
		return null;
	}

	/**
	 * Accepts any line and keeps its whole text, so it has to stay the last entry in msgTypes or
	 * it would shadow every parser after it.
	 */
	public class CatchAllMsg extends ServiceMsg {

		public String text;

		boolean parse(String[] words, SReader reader) {
			text = reader.rest();
			return true;
		}
	}

	public class LoginOkMsg extends ServiceMsg {

		public String clientId;
		public String password;
		public String ipAddr;
		public String version;

		/**
		 * Expects "welcome id password ip version"; tokens after the fifth are ignored.
		 */
		boolean parse(String[] words, SReader reader) {
			if (words.length < 5 || !words[0].equals("welcome"))
				return false;
			clientId = words[1];
			password = words[2];
			ipAddr = words[3];
			version = words[4];
			// Copies the confirmed id into the enclosing client, which makes isSignedIn true and
			// is the key RoomEnteredMsg uses for this user in rooms that send no member lists.
			getThis().clientId = clientId;
			return true;
		}
	}
	
	public class LoginErrorMsg extends ServiceMsg {

		public String name;
		public String password;

		boolean parse(String[] words, SReader reader) {
			// Expects "loginError name password"; extra tokens are ignored.
			if (words.length < 3 || !words[0].equals("loginError"))
				return false;
			name = words[1];
			password = words[2];
			return true;
		}
	}

	public class LogoutMsg extends ServiceMsg {

		boolean parse(String[] words, SReader reader) {
			// Only the bare word "logout" matches; any further token makes the line fall through
			// to later parsers.
			return (words.length == 1 && words[0].equals("logout"));
		}
	}

	public class PingMsg extends ServiceMsg {

		public long id;
		public int n;
		public long min;
		public long max;
		public long avg;

		boolean parse(String[] words, SReader reader) {
			// Requires exactly six tokens, "ping id n min max avg"; a non-numeric field throws
			// NumberFormatException out of received instead of falling through.
			if (words.length == 6 && words[0].equals("ping")) {
				id = Long.parseLong(words[1]);
				n = Integer.parseInt(words[2]);
				min = Long.parseLong(words[3]);
				max = Long.parseLong(words[4]);
				avg = Long.parseLong(words[5]);
				return true;
			}
			return false;
		}
	}

	public class TellMsg extends ServiceMsg {

		public String from;
		public String text;

		boolean parse(String[] words, SReader reader) {
			if (words.length < 2 || !words[0].equals("tell"))
				return false;
			from = words[1];
			// The two nextWord calls step over "tell" and the sender, so rest() returns the
			// message from the third token on, e.g. "tell bob hi there" gives from bob and text
			// "hi there".
			reader.nextWord();
			reader.nextWord();
			text = reader.rest();
			return true;
		}
	}

	public class TextMsg extends ServiceMsg {

		public String type;
		public String textId;
		public String lastModified;
		public String text;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 4 && words[0].equals("text") && words[3]
					.length() != 0))
				return false;
			// Layout is "text type textId lastModified body"; the four nextWord calls below pass
			// those header tokens, and the body goes through Misc.decodeCRLF before being stored.
			type = words[1];
			textId = words[2];
			lastModified = words[3];
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			text = Misc.decodeCRLF(reader.rest());
			return true;
		}
	}

	public class FingerMsg extends ServiceMsg {

		public String name;
		public String info;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 2 && words[0].equals("finger") && words[1]
					.length() != 0))
				return false;
			// Layout is "finger name info"; after the two header words the remaining info goes
			// through Misc.decodeCRLF.
			name = words[1];
			reader.nextWord();
			reader.nextWord();
			info = Misc.decodeCRLF(reader.rest());
			return true;
		}
	}

	public class TimeMsg extends ServiceMsg {

		public String date;
		public String time;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 3 && words[0].equals("time")))
				return false;
			// Date and time are kept as the raw tokens without parsing, so any format the service
			// sends is accepted.
			date = words[1];
			time = words[2];
			return true;
		}
	}

	public class ErrorMsg extends ServiceMsg {

		public String text;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 1 && words[0].equals("error")))
				return false;
			// Only the keyword is skipped, so text holds everything after "error".
			reader.nextWord();
			text = reader.rest();
			return true;
		}
	}

	public class YellMsg extends ServiceMsg {

		public String from;
		public String text;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 2 && words[0].equals("yell")))
				return false;
			// Layout is "yell from text", handled like TellMsg: two words skipped, the rest is the
			// text.
			from = words[1];
			reader.nextWord();
			reader.nextWord();
			text = reader.rest();
			return true;
		}
	}

	/**
	 * Filled by readRoomSummary; registeredPlayers starts as an empty list and nothing in this
	 * class adds to it.
	 */
	public class RoomSummary {
		public String roomId;
		public String type;
		public boolean sendClientsAndTableSummaries;
		public int maxOccupancy;
		public int occupancy;
		public int tableNumber;
		public ArrayList<String> registeredPlayers;
				
	}

	/**
	 * Consumes six words in fixed order, plus a seventh for type "tour": e.g. "lobby std 1 40 12
	 * 3" gives roomId lobby, type std, member lists sent, maxOccupancy 40, occupancy 12 and
	 * tableNumber 3. Callers rely on exactly this count because more records follow on the same
	 * reader.
	 */
	RoomSummary readRoomSummary(SReader reader) {
		RoomSummary summary = new RoomSummary();
		summary.roomId = reader.nextWord();
		summary.type = reader.nextWord();
		// Only the value 1 sets the flag; 0 or any other integer clears it.
		summary.sendClientsAndTableSummaries = Integer.parseInt(reader.nextWord()) == 1;
		summary.maxOccupancy = Integer.parseInt(reader.nextWord());
		summary.occupancy = Integer.parseInt(reader.nextWord());
		summary.tableNumber = Integer.parseInt(reader.nextWord());
		summary.registeredPlayers = new ArrayList<String>();
		// The extra tournament number is parsed and dropped, only to keep the reader aligned for
		// the records that follow.
		if (summary.type.equals("tour")) {
			// tournament rooms carry an extra number field
			Integer.parseInt(reader.nextWord());
		}	
		return summary;
	}

	/**
	 * Consumes eight words per user: name, permission, language list, games3, rating, disconnect,
	 * timeout and group. games4 is always set to 0, and the rating is kept as text.
	 */
	ClientData readClientData(SReader reader) {
		ClientData c = new ClientData();
		c.init();
		c.setUserName(reader.nextWord());
		c.setPermission(Integer.parseInt(reader.nextWord()));
		String[] langs = MiscSrv.parseLanguages(reader.nextWord());
		c.setLang1(langs[0]);
		// A second or third language that is missing becomes an empty string rather than null.
		c.setLang2("");
		if (langs.length > 1)
			c.setLang2(langs[1]);
		c.setLang3("");
		if (langs.length > 2)
			c.setLang3(langs[2]);
		c.setGames3(Integer.parseInt(reader.nextWord()));
		c.setGames4(0);
		c.csRating = reader.nextWord();
		c.setDisconnect(Integer.parseInt(reader.nextWord()));
		c.setTimeout(Integer.parseInt(reader.nextWord()));
		c.setGroup(Integer.parseInt(reader.nextWord()));
		return c;
	}

	public class RoomSummaryMsg extends ServiceMsg {

		boolean parse(String[] words, SReader reader) {

			if (!(words.length >= 2 && words[0].equals("room_summary")))
				return false;
			// For "room_summary 2 ..." num is 2; the two nextWord calls pass the keyword and the
			// count, then two summaries are read back to back.
			int num = Integer.parseInt(words[1]);
			reader.nextWord();
			reader.nextWord();
			// A fresh map replaces the old one, so rooms missing from this message disappear, and
			// a reference taken earlier still points at the old map.
			id2RoomSummary = new TreeMap<String, RoomSummary>();
			for (int i = 0; i < num; ++i) {
				RoomSummary s = readRoomSummary(reader);
				id2RoomSummary.put(s.roomId, s);
			}
			return true;
		}
	}

	public class RoomEnteredMsg extends ServiceMsg {

		public String roomId;
		public EnteredRoom room;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 6 && words[0].equals("entered_room")))
				return false;
			// Only the keyword is skipped; the room summary follows, then, when member lists are
			// sent, occupancy user records of eight words each and tableNumber table records.
			reader.nextWord();
			RoomSummary s = readRoomSummary(reader);
			roomId = s.roomId;
			// On re-entry the existing EnteredRoom and its stored summary are kept; the new
			// summary s only supplies the loop counts below, while the flag is read from the
			// stored summary.
			room = id2EnteredRoom.get(s.roomId);
			if (room == null) {
				room = new EnteredRoom();
				room.summary = s;
				id2EnteredRoom.put(s.roomId, room);
			} 
				
			if (room.summary.sendClientsAndTableSummaries) {
				// The user and table maps are rebuilt from scratch, so entries left from an
				// earlier entry into this room vanish.
				room.id2Client = new TreeMap<String, ClientData>();
				for (int i = 0; i < s.occupancy; ++i) {
					ClientData c = readClientData(reader);
					room.id2Client.put(c.getUserName(), c);
				}

				room.id2TableSummary = new TreeMap<String, TableSummary>();
				for (int i = 0; i < s.tableNumber; ++i) {
					// Each table record is "tableId playerNum gameNum players... maxGameNum
					// visibility", e.g. "t7 2 1 ann bo 5 public" takes seven words.
					TableSummary st = new TableSummary();
					st.roomId = s.roomId;
					st.tableId = reader.nextWord();
					st.playerNum = Integer.parseInt(reader.nextWord());
					st.gameNum = Integer.parseInt(reader.nextWord());
					for (int p = 0; p < st.playerNum; ++p)
						st.players.add(reader.nextWord());
					st.maxGameNum = Integer.parseInt(reader.nextWord());
					st.visibility = reader.nextWord();
					room.id2TableSummary.put(st.tableId, st);
				}
			} else {
				// Rooms without member lists record only the signed-in user, so getClientData can
				// still find this client there.
				room.id2Client.put(clientId, new ClientData());
			}
			return true;
		}
	}

	public class RoomLeftMsg extends ServiceMsg {

		public String roomId;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length == 2 && words[0].equals("left_room")))
				return false;
			// Layout is exactly "left_room roomId"; the room and every table stored under it are
			// dropped, and an unknown room is only logged while the line is still accepted.
			roomId = words[1];
			EnteredRoom room = id2EnteredRoom.get(roomId);
			if (room == null) {
				Misc.err("USER LEFT ROOM NOT ENTERED YET " + roomId);
			} 
			id2EnteredRoom.remove(roomId);
			return true;
		}
	}

	public class RoomYellMsg extends ServiceMsg {

		public String roomId;
		public String from;
		public String text;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 5 && words[0].equals("room") && words[2]
					.equals("yell")))
				return false;
			// Layout is "room R yell from text"; an unknown room is logged but the line is still
			// accepted, and the four nextWord calls pass room, id, yell and sender.
			roomId = words[1];
			from = words[3];
			EnteredRoom room = id2EnteredRoom.get(roomId);
			if (room == null) {
				Misc.err("YELL IN ROOM NOT ENTERED YET " + roomId);
			} 
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			text = reader.rest();
			return true;
		}
	}

	public class RoomTableSummaryUpdateMsg extends ServiceMsg {

		public TableSummary tableSummary;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 12 && words[0].equals("room")
					&& words[2].equals("tables") && words[3].equals("add")))
				return false;
			tableSummary = new TableSummary();
			// Example "room R tables add T 3 5 a b c 10 public": playerNum 3 and gameNum 5,
			// players from words[7] to words[9], maxGameNum from words[10] and visibility from
			// words[11].
			tableSummary.roomId = words[1];
			tableSummary.tableId = words[4];
			tableSummary.playerNum = Integer.parseInt(words[5]);
			tableSummary.gameNum = Integer.parseInt(words[6]);
			tableSummary.players = new ArrayList<String>();

			for (int p = 0; p < tableSummary.playerNum; ++p)
				tableSummary.players.add(words[p + 7]);
			tableSummary.maxGameNum = Integer
					.parseInt(words[7 + tableSummary.playerNum]);
			tableSummary.visibility = words[7 + tableSummary.playerNum + 1];
			EnteredRoom room = id2EnteredRoom.get(tableSummary.roomId);
			if (room == null) {
				Misc.err("USER ARRIVED IN ROOM NOT ENTERED YET " + tableSummary.roomId);
				// Returning false lets the line fall through to later parsers; with no other match
				// it ends in CatchAllMsg.
				return false;
			} 
			// put replaces any summary already stored under the same tableId, so an add line also
			// updates an existing table.
			room.id2TableSummary.put(tableSummary.tableId, tableSummary);
			return true;
		}
	}

	public class RoomTableSummaryRemovedMsg extends ServiceMsg {

		public String roomId;
		public String tableId;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length == 5 && words[0].equals("room")
					&& words[2].equals("tables") && words[3].equals("remove")))
				return false;
			// Layout is exactly "room R tables remove T"; an unknown room returns false and falls
			// through like the add case.
			roomId = words[1];
			tableId = words[4];
			EnteredRoom room = id2EnteredRoom.get(roomId);
			if (room == null) {
				Misc.err("TABLE REMOVED FROM ROOM NOT ENTERED YET " + tableId + " " + roomId);
				return false;
			} 
			room.id2TableSummary.remove(tableId);
			return true;
		}
	}

	public class RoomUserAddedMsg extends ServiceMsg {

		public String roomId;
		public String clientId;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 5 && words[0].equals("room")
					&& words[2].equals("users") && words[3].equals("add")))
				return false;
			roomId = words[1];
			EnteredRoom room = id2EnteredRoom.get(roomId);
			if (room == null) {
				Misc.err("received message about room not entered: " + roomId);
				return false;
			} 
			// The four nextWord calls pass "room R users add", then one eight-word user record is
			// read; an entry with the same user name is replaced.
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			ClientData c = readClientData(reader);
			room.id2Client.put(c.getUserName(), c);
			clientId = c.getUserName();
			return true;
		}
	}

	public class RoomUserRemovedMsg extends ServiceMsg {

		public String roomId;
		public String clientId;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length == 5 && words[0].equals("room")
					&& words[2].equals("users") && words[3].equals("remove")))
				return false;
			roomId = words[1];
			EnteredRoom room = id2EnteredRoom.get(roomId);
			if (room == null) {
				Misc.err("received message about room not entered: " + roomId);
				return false;
			} 
			// Layout is exactly "room R users remove name"; a user not listed is logged, yet the
			// line is still accepted.
			clientId = words[4];
			ClientData c = room.id2Client.get(clientId);
			if (c == null) {
				Misc.err("received message about client not in room: " + clientId);
			} 
			room.id2Client.remove(clientId);
			return true;
		}
	}

	public class TableInviteMsg extends ServiceMsg {

		public String roomId;
		public String from;
		public String tableId;
		public String tablePassword;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 6 && words[0].equals("room")
					&& words[2].equals("invite")) )
				return false;
			// Layout is "room R invite from tableId password"; nothing in the room state changes.
			roomId = words[1];
			from = words[3];
			tableId = words[4];
			tablePassword = words[5];
			return true;
		}
	}

	public class TableJoinedMsg extends ServiceMsg {

		public String roomId;
		public String tableId;
		public Table table;
		public EnteredRoom room;
		public boolean isPlayer;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 6 && words[0].equals("room")
					&& words[2].equals("joined_table")))
				return false;

			roomId = words[1];
			tableId = words[3];
			String player = words[4];
			String tableType = words[5];
			// A player name equal to Table.NO_NAME marks an observer, so the table goes to
			// id2ObservedTable; any other name means a seat, and it goes to id2JoinedTable.
			isPlayer = !player.equals(Table.NO_NAME);
			room = id2EnteredRoom.get(roomId);
			if (room == null) {
				Misc.err("TRY TO JOIN TABLE IN ROOM NOT ENTERED YET " + clientId
						+ " " + roomId);
				return false;
			} 
			Map<String,Table> t = isPlayer ? room.id2JoinedTable : room.id2ObservedTable;
			// The key combines the table id and the viewing player through Table.getTableViewerId;
			// TableLeftMsg and the find methods build the same key, so all must pass the same
			// player string.
			String tableViewerId = Table.getTableViewerId(tableId, player);
			table = t.get(tableViewerId);
			if (table != null)
				Misc.err("create: table already exists");
			// A new Table is always built with this client as its callbacks; an entry already
			// under the key is logged and then replaced by the put below.
			table = new Table(getThis());
			String err = table.init(null, tableId, null, tableType, player, null);
			if (err != null)
				Misc.err("table init failed: " + reader.rest() + " : " + err);
			// The optional seventh token is a room number, and a positive value marks the table as
			// a tournament table; the reader is advanced past the header only when this token is
			// present.
			if (words.length >= 7) {
				int roomNum = Integer.parseInt(words[6]);
				if (roomNum > 0)
					table.setTourny(roomNum);
				// skip the header words
				for (int i = 0; i < 7; ++i)
					reader.nextWord();
			}
			t.put(tableViewerId, table);
			return true;
		}
	}

	public class TableLeftMsg extends ServiceMsg {

		public String roomId;
		public String tableId;
		public Table table;
		public EnteredRoom room;
		public boolean isPlayer;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 5 && words[0].equals("room")
					&& words[2].equals("left_table")))
				return false;
			roomId = words[1];
			tableId = words[3];
			// Layout is "room R left_table T player"; the player token selects the same viewer key
			// used when the table was joined.
			String tableViewerId = Table.getTableViewerId(tableId, words[4]);
			room = id2EnteredRoom.get(roomId);
			if (room == null) {
				Misc.err("TRY TO LEAVE TABLE IN ROOM NOT ENTERED YET " + roomId);
				return false;
			} 
			// Joined tables are checked before observed ones, and isPlayer reports which map held
			// the entry; a table in neither map is logged and the line is still accepted.
			table = room.id2JoinedTable.get(tableViewerId);
			if (table != null) {
				isPlayer = true;
				room.id2JoinedTable.remove(tableViewerId);
				return true;
			}
			table = room.id2ObservedTable.get(tableViewerId);
			if (table != null) {
				isPlayer = false;
				room.id2ObservedTable.remove(tableViewerId);
			} else {
				Misc.err("LEFT TABLE NOT IN TABLE LISTS " + tableId);
			}
			return true;
		}
	}

	/**
	 * Returns null when the room is not entered or nothing is stored under the viewer key.
	 */
	public Table findJoinedTable(String roomId, String tableId, String player) {
		EnteredRoom room = id2EnteredRoom.get(roomId);
		if (room == null) {
			return null;
		}
		String tableViewerId = Table.getTableViewerId(tableId, player);
		return room.id2JoinedTable.get(tableViewerId);
	}
	
	public Table findObservedTable(String roomId, String tableId, String player) {
		EnteredRoom room = id2EnteredRoom.get(roomId);
		if (room == null) {
			return null;
		}
		String tableViewerId = Table.getTableViewerId(tableId, player);
		return room.id2ObservedTable.get(tableViewerId);

	}

	/**
	 * Prefers the joined table and falls back to the observed one; the result is null only when
	 * neither map holds the key.
	 */
	public Table findTable(String roomId, String tableId, String player) {
		Table table = findJoinedTable(roomId, tableId, player);
		if (table != null) {
			return table;
		}
		return findObservedTable(roomId, tableId, player);
		
		
	}

	public class TableStartMsg extends ServiceMsg {

		public String roomId;
		public String tableId;
		public String player;
		public Table table;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 6 && words[0].equals("room")
					&& words[2].equals("table") && words[5].equals("start")))
				return false;
			// Layout is "room R table T player start ..."; the six nextWord calls move the reader
			// past this header, so the Table parses the start payload itself.
			roomId = words[1];
			tableId = words[3];
			player = words[4];
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			table = findTable(roomId, tableId, player);
			table.clientHandleStartMsg(reader);
			return true;
		}
	}

	public class TableEndMsg extends ServiceMsg {

		public String roomId;
		public String tableId;
		public String player;
		public String gameHist;
		public Table table;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 8 && words[0].equals("room")
					&& words[2].equals("table") && words[5].equals("end")))
				return false;
			roomId = words[1];
			tableId = words[3];
			player = words[4];
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			// The seventh token is a game id, e.g. "room R table T p end 42 ..." gives 42, and the
			// remainder becomes gameHist; both go to the table.
			long readGameId = Long.parseLong(reader.nextWord());
			gameHist = reader.rest();
			table = findTable(roomId, tableId, player);
			table.clientHandleEndMsg(readGameId, gameHist);
			return true;
		}
	}

	public class TableSeriesMsg extends ServiceMsg {

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 6 && words[0].equals("room")
					&& words[2].equals("table") && words[5].equals("series")))
				return false;
			String roomId = words[1];
			String tableId = words[3];
			String player = words[4];
			// The same six-word header is skipped, so the Table reads the series payload starting
			// at the seventh token.
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			Table table = findTable(roomId, tableId, player);
			table.clientHandleSeriesMsg(reader);
			return true;
		}
	}

	public class TablePlayMsg extends ServiceMsg {

		public String roomId;
		public String tableId;
		public String player;
		public Table table;
		public String move;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 6 && words[0].equals("room")
					&& words[2].equals("table") && words[5].equals("play")))
				return false;
			roomId = words[1];
			tableId = words[3];
			player = words[4];
			// move is the first token after "play", while the reader is left on that same token
			// for clientHandlePlayMsg.
			move = words[6];
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			table = findTable(roomId, tableId, player);
			table.clientHandlePlayMsg(reader);
			return true;
		}
	}

	public class TableStateMsg extends ServiceMsg {

		public String roomId;
		public String tableId;
		public String player;
		/**
		 * These four lists are created once per parser instance and passed to clientHandleStateMsg
		 * on every state line.
		 */
		public List<String> joined = new ArrayList<String>();
		public List<String> reconnected = new ArrayList<String>();
		public List<String> disconnected = new ArrayList<String>();
		public List<String> left = new ArrayList<String>();
		public Table table;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 6 && words[0].equals("room")
					&& words[2].equals("table") && words[5].equals("state")))
				return false;
			roomId = words[1];
			tableId = words[3];
			player = words[4];
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			table = findTable(roomId, tableId, player);
			table.clientHandleStateMsg(reader, joined, reconnected,
					disconnected, left);
			return true;
		}
	}

	public class TableErrorMsg extends ServiceMsg {

		public String roomId;
		public String tableId;
		public String player;
		public Table table;
		public String text;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 6 && words[0].equals("room")
					&& words[2].equals("table") && words[5].equals("error")))
				return false;
			roomId = words[1];
			tableId = words[3];
			player = words[4];
			// The table is only looked up here and is not notified; the error text starts after
			// the six header words.
			table = findTable(roomId, tableId, player);
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			text = reader.rest();
			return true;
		}
	}

	public class TableYellMsg extends ServiceMsg {

		public String roomId;
		public String tableId;
		public String player;
		public Table table;
		public String from;
		public String text;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 7 && words[0].equals("room")
					&& words[2].equals("table") && words[5].equals("yell")))
				return false;
			roomId = words[1];
			tableId = words[3];
			player = words[4];
			// The sender is the seventh token, so seven words are skipped before rest() yields the
			// text.
			from = words[6];
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			reader.nextWord();
			text = reader.rest();
			table = findTable(roomId, tableId, player);
			return true;
		}
	}

	public class RegisterEmailSentMsg extends ServiceMsg {

		public String clientId;
		public String email;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length == 3 && words[0].equals("register_email_sent")))
				return false;
			// Layout is exactly "register_email_sent id email".
			clientId = words[1];
			email = words[2];
			return true;
		}
	}

	public class RegisterCompleteMsg extends ServiceMsg {

		public String clientId;
		public String password;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length == 3 && words[0].equals("register_complete")))
				return false;
			// Layout is exactly "register_complete id password".
			clientId = words[1];
			password = words[2];
			return true;
		}
	}

	public class RetrieveEmailSentMsg extends ServiceMsg {

		public String email;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length == 2 && words[0].equals("retrieve_email_sent")))
				return false;
			// Layout is exactly "retrieve_email_sent email".
			email = words[1];
			return true;
		}
	}

	public class RetrieveCompleteMsg extends ServiceMsg {

		public String email;
		public String[] ids;
		public String[] passwords;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length >= 3 && words[0].equals("retrieve_complete")))
				return false;
			email = words[1];
			int l = Integer.parseInt(words[2]);
			// The count l gives id and password pairs, e.g. "retrieve_complete m 2 a p b q" has l
			// 2 and length 7 = 3 + 2*2, giving ids [a, b] and passwords [p, q]; a length mismatch
			// is only logged.
			if (l < 0 || words.length != 3 + 2 * l)
				Misc.err("accounts length corrupt: " + reader.rest());
			ids = new String[l];
			passwords = new String[l];
			for (int i = 0; i < l; ++i) {
				ids[i] = words[3 + 2 * i];
				passwords[i] = words[3 + 2 * i + 1];
			}
			return true;
		}
	}

	public class EmailChangeEmailSentMsg extends ServiceMsg {

		public String email;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length == 2 && words[0].equals("email_change_email_sent")))
				return false;
			// Layout is exactly "email_change_email_sent email".
			email = words[1];
			return true;
		}
	}

	public class EmailChangeCompleteMsg extends ServiceMsg {

		public String email;

		boolean parse(String[] words, SReader reader) {
			if (!(words.length == 2 && words[0].equals("email_change_complete")))
				return false;
			// Layout is exactly "email_change_complete email".
			email = words[1];
			return true;
		}
	}

	public class ConnectMsg extends ServiceMsg {

		boolean parse(String[] words, SReader reader) {
			// Never matches a received line and is not in msgTypes; instances come only from
			// newConnectMsg.
			return false;
		}
	}

	public class DisconnectMsg extends ServiceMsg {

		boolean parse(String[] words, SReader reader) {
			// Like ConnectMsg, never matched by received; instances come only from
			// newDisconnectMsg.
			return false;
		}
	}

	public ConnectMsg newConnectMsg() {
		return new ConnectMsg();
	}

	public DisconnectMsg newDisconnectMsg() {
		return new DisconnectMsg();
	}

	
	/**
	 * Tried in this order by received; entries with distinct keywords are independent, but
	 * CatchAllMsg must remain last.
	 */
	ServiceMsg msgTypes[] = {
		new LoginOkMsg(),
		new LoginErrorMsg(),
		new LogoutMsg(),
		new PingMsg(),
		new TellMsg(),
		new TextMsg(),
		new FingerMsg(),
		new TimeMsg(),
		new ErrorMsg(),
		new YellMsg(),
		new RoomSummaryMsg(),
		new RoomEnteredMsg(),
		new RoomLeftMsg(),
		new RoomYellMsg(),
		new RoomTableSummaryUpdateMsg(),
		new RoomTableSummaryRemovedMsg(),
		new RoomUserAddedMsg(),
		new RoomUserRemovedMsg(),
		new TableJoinedMsg(),
		new TableLeftMsg(),
		new TableInviteMsg(),
		new TableYellMsg(),
		new TableSeriesMsg(),
		new TableStartMsg(),
		new TableEndMsg(),
		new TableStateMsg(),
		new TablePlayMsg(),
		new TableErrorMsg(),
		new RegisterEmailSentMsg(),
		new RegisterCompleteMsg(),
		new RetrieveEmailSentMsg(),
		new RetrieveCompleteMsg(),
		new EmailChangeEmailSentMsg(),
		new EmailChangeCompleteMsg(),
		new CatchAllMsg()		
	};
	
	/* TableCallbacks methods */

	public boolean isShuttingDown() {
		// Tables created by this client always see that no shutdown is in progress.
		return false;
	}

	/**
	 * Every game id requested through the callbacks is 0 here.
	 */
	public long nextGameId() {
		return 0;
	}

	/**
	 * Every series id requested through the callbacks is 0 here.
	 */
	public long nextSeriesId() {
		return 0;
	}

	public void tableEnd(Table table) {
	}

	public interface ServiceMsgHandler {
		/**
		 * Receives the parsed message together with the raw line it came from.
		 */
		void handleServiceMsg(ServiceMsg msg, String line);
	}

	/**
	 * Holds the latest room_summary listing keyed by room id; it is replaced wholesale on each
	 * such message rather than merged.
	 */
	public Map<String, RoomSummary> id2RoomSummary = new TreeMap<String, RoomSummary>();

	public class EnteredRoom {

		/**
		 * Replaced by the parsed summary when RoomEnteredMsg creates the room, and kept unchanged
		 * when the same room is entered again.
		 */
		public RoomSummary summary = new RoomSummary();

		public String getId() {
			return summary.roomId;
		}

		/**
		 * Users keyed by user name, table summaries by table id, and joined or observed tables by
		 * the key from Table.getTableViewerId.
		 */
		public Map<String, ClientData> id2Client = new TreeMap<String, ClientData> ();
		public Map<String, TableSummary> id2TableSummary = new TreeMap<String, TableSummary>();
		public Map<String, Table> id2JoinedTable = new TreeMap<String, Table>();
		public Map<String, Table> id2ObservedTable = new TreeMap<String, Table>();
	}

	public class TableSummary {
		public String roomId;
		public String tableId;
		public int playerNum;
		public int gameNum;
		public int maxGameNum;
		public String visibility;
		/**
		 * Filled in table-record order, so players.size() equals playerNum after a parse.
		 */
		public List<String> players = new ArrayList<String>();
	}

	/**
	 * A TreeMap, so iteration runs in room-id order, which decides which entry getClientData
	 * returns first.
	 */
	public Map<String, EnteredRoom> id2EnteredRoom = new TreeMap<String, EnteredRoom>();
	
	public String getClientId() {
		return clientId;
	}

	public boolean isSignedIn() {
		// True once clientId is non-null, either from the constructor or after LoginOkMsg.
		return clientId != null;
	}

	private String clientId;
	private String place;

}
