/*
 * Holds a tournament entrant's name, user name, score, penalty count, disconnect time and
 * not-ready time, and orders entrants by ascending score.
 */
package net.milerel.common;

public class TournamentPlayer implements Comparable<TournamentPlayer> {
    public static final int MAX_PENALTIES = 3;
    public static final int MAX_NOT_READY_TIME = 3*60*1000;  // 3 minutes
    String name, userName;
    int score = 0;
    long disconnectTime = -1;
    int numPenalties = 0;
    long notReadyTime = 0;

    TournamentPlayer(String name) {
        this.name = name;
        // The user name starts out equal to the name.
        this.userName = name;
    }

    /**
     * Any '!' in the name counts as replaced by a bot.
     */
    public boolean replacedByBot() {
        return name.contains("!");
    }

    @Override
    public int compareTo(TournamentPlayer o) {
        // Negative when this player has the lower score, so sorting puts the lowest scores first.
        return score - o.score;
    }

    public String getInfoString() {
        return String.format("%s %s %d", name, userName, score);
    }
}
