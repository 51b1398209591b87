package net.milerel.common;

/**
 * A client's data as the rooms list it: the eight fields Room.clientData2Str writes and
 * ServiceClient.readClientData reads (name, permission, languages, games, rating, disconnects,
 * timeouts, group). The rating travels as text: csRating is the string as received, rating() its
 * value (0 when unset or unreadable).
 */
public class ClientData
{
   public String csRating;

   private String userName;
   private int permission;
   private String lang1, lang2, lang3;
   private int games3, games4;
   private int disconnect;
   private int timeout;
   private int group;

   /** Defaults: no name, language "en", all counts 0, no rating. */
   public void init()
   {
      userName = null;
      permission = 0;
      lang1 = "en";
      lang2 = "";
      lang3 = "";
      games3 = games4 = 0;
      csRating = null;
      disconnect = timeout = group = 0;
   }

   public String getUserName() { return userName; }
   public void setUserName(String s) { userName = s; }

   public int getPermission() { return permission; }
   public void setPermission(int p) { permission = p; }

   /** The languages joined by ",", empty ones left out, e.g. "en,de"; as MiscSrv.parseLanguages reads it. */
   public String languageString()
   {
      String res = lang1 == null || lang1.isEmpty() ? "en" : lang1;
      if (lang2 != null && !lang2.isEmpty())
         res += "," + lang2;
      if (lang3 != null && !lang3.isEmpty())
         res += "," + lang3;
      return res;
   }

   public void setLang1(String s) { lang1 = s; }
   public void setLang2(String s) { lang2 = s; }
   public void setLang3(String s) { lang3 = s; }

   public int totalGames() { return games3 + games4; }
   public void setGames3(int n) { games3 = n; }
   public void setGames4(int n) { games4 = n; }

   public double rating()
   {
      if (csRating == null)
         return 0;
      try
      {
         return Double.parseDouble(csRating);
      }
      catch (NumberFormatException e)
      {
         return 0;
      }
   }

   public int getDisconnect() { return disconnect; }
   public void setDisconnect(int n) { disconnect = n; }

   public int getTimeout() { return timeout; }
   public void setTimeout(int n) { timeout = n; }

   public int getGroup() { return group; }
   public void setGroup(int n) { group = n; }
}
