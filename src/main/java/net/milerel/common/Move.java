/*
 * A serializable move pairing an int source with a string action, rendered as "source action" by
 * toString or appended to a StringBuffer by serialize.
 */
package net.milerel.common;

import java.io.Serializable;

public class Move implements Serializable {
    /** The source of this move */
    public int source;
    /** the action of this move */
    public String action;

    public Move() {
        ;
    }

    public Move(int s, String a) {
        source = s;
        action = a;
    }

    @Override
    public String toString() {
        return (source+" "+action);
    }


    /**
     * Appends "\nMove" and then either "Null " or " source action "; the empty-action check runs
     * after appending, so the text is written regardless.
     */
    public static void serialize(Move m, StringBuffer buf) {
        buf.append("\nMove");
        if (m==null) {
            buf.append("Null ");
            return;
        }
        buf.append(" "+m.source+" ");
        buf.append(m.action+" ");

        if ((m.action==null)||(m.action.isEmpty())) Misc.err("move action empty");
    }

}
