package net.milerel.common;

import java.io.Serializable;

/** SKELETON. type: -1 none, 0..3 suit (D,H,S,C), 4 grand, 5 null. */
public class GameDeclaration implements Serializable {
    public int type = -1;
    public boolean hand;
    public boolean ouvert;
    public boolean schneiderAnnounced;
    public boolean schwarzAnnounced;
}
