/*
 * Limits how often each id may yell, using one process-wide static map from id to send times.
 * Sends are counted in a sliding window of 20 per 60 seconds. canSend must run for an id before
 * registerSend, because canSend creates the list that registerSend appends to.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YellTrafficController {

  private static final int MAX_MESSAGES_IN_WINDOW = 20;
  private static final long TIME_WINDOW = 60 * 1000;
  private static Map<String, List<Occurence>> traffic = new HashMap<String, List<Occurence>>();

  public static boolean canSend(String id) {
    List<Occurence> occurences = getOccurences(id);
    // Entries older than 60 s are dropped first. Example: with 20 sends, 5 of them older, 15
    // remain and the send is allowed.
    removeOutdatedOccurences(occurences);
    return occurences.size() < MAX_MESSAGES_IN_WINDOW;
  }

  private static List<Occurence> getOccurences(String id) {
    List<Occurence> occurences = traffic.get(id);
    if (occurences == null) {
      occurences = new ArrayList<Occurence>();
      traffic.put(id, occurences);
    }
    return occurences;
  }

  private static void removeOutdatedOccurences(List<Occurence> occurences) {
    long maxBoundary = System.currentTimeMillis() - TIME_WINDOW;
    Iterator<Occurence> it = occurences.iterator();
    while (it.hasNext()) {
      Occurence current = it.next();
      if (current.occuredBefore(maxBoundary)) {
        it.remove();
      }
    }
  }

  public static void registerSend(String id) {
    // This has no null check; the list must already exist from canSend.
    traffic.get(id).add(new Occurence());
  }

  private static class Occurence {

    private final long time;

    Occurence() {
      time = System.currentTimeMillis();
    }

    /**
     * Strictly earlier, so an entry exactly at the boundary still counts.
     */
    boolean occuredBefore(long timepoint) {
      return time < timepoint;
    }

  }

}
