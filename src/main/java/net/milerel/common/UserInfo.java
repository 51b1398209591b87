/*
 * Parses and prints a user as the words "id permission rating" in that order, so toString output
 * can be read back by fromReader.
 */
package net.milerel.common;

public class UserInfo
{
    public String id;
    public int permission;
    public double rating;  // internal rating

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(id).append(" ").append(permission).append(" ").append(rating);
        return sb.toString();
    }

    public void fromReader(SReader r)
    {

        id = r.nextWord();
        // Each missing word triggers Misc.err before parsing; a malformed number throws from
        // parseInt or parseDouble.
        if (id == null) Misc.err("ClientInfo id missing");

        String tmp = r.nextWord();
        if (tmp == null) Misc.err("ClientInfo permission missing");
        permission = Integer.parseInt(tmp);

        tmp = r.nextWord();
        if (tmp == null) Misc.err("ClientInfo rating missing");
        rating = Double.parseDouble(tmp);
    }
}
