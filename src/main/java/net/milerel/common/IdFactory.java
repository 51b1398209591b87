package net.milerel.common;

import java.util.ArrayList;
import java.util.List;

/** Hands out ids made of a prefix and a counter, reusing released ids first. */
public class IdFactory {

    List<String> available = new ArrayList<String>();	
    /**
     * Starts at -1 so the first new id ends in 0.
     */
    int max = -1;
    String prefix;

    public IdFactory(String prefix0) {
	prefix = prefix0;
    }
    public String newId() {
	if (available.isEmpty()) {
	    max++;
	    return prefix + max;
	} else {
	    // The most recently released id is reused first.
	    int i = available.size()-1;
	    String id = available.get(i);
	    available.remove(i);
	    return id;
	}
    }
    public void releaseId(String id) {
	available.add(id);
    }
}
