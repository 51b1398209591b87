package net.milerel.common;

import java.io.Serializable;

/**
 * A declared game. type: -1 none, 0..3 suit (D,H,S,C), 4 grand, 5 null. An ouvert suit or grand
 * game also has hand, schneiderAnnounced and schwarzAnnounced set; schwarzAnnounced implies
 * schneiderAnnounced.
 */
public class GameDeclaration implements Serializable {
    public int type = -1;
    public boolean hand;
    public boolean ouvert;
    public boolean schneiderAnnounced;
    public boolean schwarzAnnounced;

    /** game value of a won null game, 0 if not null */
    public int nullValue() {
        if (type != 5) return 0;
        return ouvert ? (hand ? 59 : 46) : (hand ? 35 : 23);
    }
}
