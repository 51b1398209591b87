package net.milerel.common;

/** SKELETON. A client's data as the rooms list it. */
public class ClientData {
    public String csRating;
    public void init() { throw new UnsupportedOperationException("TODO"); }
    public String getUserName() { throw new UnsupportedOperationException("TODO"); }
    public void setUserName(String s) { throw new UnsupportedOperationException("TODO"); }
    public int getPermission() { throw new UnsupportedOperationException("TODO"); }
    public void setPermission(int p) { throw new UnsupportedOperationException("TODO"); }
    public String languageString() { throw new UnsupportedOperationException("TODO"); }
    public void setLang1(String s) { throw new UnsupportedOperationException("TODO"); }
    public void setLang2(String s) { throw new UnsupportedOperationException("TODO"); }
    public void setLang3(String s) { throw new UnsupportedOperationException("TODO"); }
    public int totalGames() { throw new UnsupportedOperationException("TODO"); }
    public void setGames3(int n) { throw new UnsupportedOperationException("TODO"); }
    public void setGames4(int n) { throw new UnsupportedOperationException("TODO"); }
    public double rating() { throw new UnsupportedOperationException("TODO"); }
    public int getDisconnect() { throw new UnsupportedOperationException("TODO"); }
    public void setDisconnect(int n) { throw new UnsupportedOperationException("TODO"); }
    public int getTimeout() { throw new UnsupportedOperationException("TODO"); }
    public void setTimeout(int n) { throw new UnsupportedOperationException("TODO"); }
    public int getGroup() { throw new UnsupportedOperationException("TODO"); }
    public void setGroup(int n) { throw new UnsupportedOperationException("TODO"); }
}
