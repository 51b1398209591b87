/*
 * Shared server settings and input validators. Host, port and length limits live in mutable static
 * fields. Each validator returns null when its input is acceptable and otherwise a reason text
 * passed through the shared I18N instance's jsonTr. parseLanguages builds on validLanguage and
 * supportedLanguage, and validCardDeck builds on cardDeckIndex.
 */
package net.milerel.common;

public class MiscSrv {

    public final static String SERVER_DOWN_MSG = "@@@_Server_Down_Msg";

    public final static String LAST_GAME_MSG = "@@@_Last_Game_Msg";

    public static String issHost = "cardserver.example";  

    public static int issPort = 7100;

    public static int issPortTest = 7200;

    public static int issWsOffset   = 0;  // 0 
    public static int issHttpOffset = 1;  // 1
    public static int issTcpOffset  = 2;  // 2


    /**
     * Computed once at class initialization from issHost's value at that moment, so assigning
     * issHost later leaves this URL unchanged.
     */
    public static String issWEB = "http://"+issHost+"/iss2";

    public static final String DEFAULT_PW = "@";
    public static final String DEFAULT_ID = "@";
    public static int MAX_ID_LENGTH = 8;

    public static int MAX_EMAIL_LENGTH = 40;

    /**
     * Shared translator whose jsonTr produces every validation message returned below.
     */
    public static I18N i18n = new I18N();

    /*
         * password validation
         *
         */
    public static String validPassword(String pw) { // null if ok, otherwise reason
        if (pw==null)
            return MiscSrv.i18n.jsonTr("password empty");
        // The null check must run first, since calling length() on null would throw; accepted
        // lengths are 6 to 30.
        if (pw.length()<6)
            return MiscSrv.i18n.jsonTr("password must contain ≥ 6 characters");
        if (pw.length()>30)
            return MiscSrv.i18n.jsonTr("password must contain ≤ 30 characters");
        // Only printable ASCII 33–126 is allowed, so a space (32) or any non-ASCII character
        // fails; for example "abc de1" is rejected at its space.
        for (int i=0;i<pw.length();i++) {
            char c = pw.charAt(i);
            if (c<33 || c>126)
                return MiscSrv.i18n.jsonTr("illegal character in password");
        }
        return null;
    }

    /**
     * Returns the comma-separated list only if every entry passes validLanguage and the first
     * entry is en or de; any failure yields null with no reason. Entries are not trimmed, so "en,
     * de" fails on " de".
     */
    public static String[] parseLanguages(String maybeLang) {
        String[] langList = maybeLang.split(",");
        // split drops trailing empty strings, so an input made only of commas gives length 0.
        if (langList.length == 0)
            return null;

        // validate
        String ktr;
        for (int i = 0; i < langList.length; i++) {
            ktr = validLanguage(langList[i]);
            if (ktr != null)
                return null;
        }

        // validate preferred
        ktr = supportedLanguage(langList[0]);
        if (ktr != null) {
            return null;
        }

        return langList;
    }


    public static String supportedLanguage(String lang)
    {
        // Exact, case-sensitive match, unlike validLanguage, which lowercases first: "EN" passes
        // validLanguage but fails here.
        if ((!lang.equals("de")) && (!lang.equals("en")))
            return i18n.jsonTr("language not supported (must be en or de)");
        else
            return null;
    }

    public static String validLanguage(String maybeLang) {
        maybeLang = maybeLang.toLowerCase();
        if ((!maybeLang.equals("en")) && ((!maybeLang.equals("de")) && ((!maybeLang.equals("fr")))
                && (!maybeLang.equals("pl")) && (!maybeLang.equals("es")) && (!maybeLang.equals("cz"))))
            return MiscSrv.i18n.jsonTr("unsupported language (must be one of en,de,fr,pl)");
        else
            return null;
    }

    public static String validCardDeck(String deckId) {
        // Any non-negative index counts as a known deck.
        return (cardDeckIndex(deckId) >= 0)?null:i18n.jsonTr("unknown card deck (must be one of G2,G4,E2,E4,GG)");
    }
    /**
     * Maps the five deck codes to 0–4 in the listed order and anything else to -1; matching is
     * case-sensitive, so "g2" gives -1.
     */
    public static int cardDeckIndex(String deckId) {
        if (deckId.equals("G2"))
            return 0;
        else if (deckId.equals("G4"))
            return 1;
        else if (deckId.equals("E2"))
            return 2;
        else if (deckId.equals("E4"))
            return 3;
        else if (deckId.equals("GG"))
            return 4;
        else
            return -1;
    }
    // email validation
    public static String validEmail(String email) {
        if ((email==null)||(email.equals("")))
            return MiscSrv.i18n.jsonTr("email empty");
        if (email.length()>MAX_EMAIL_LENGTH)
            return MiscSrv.i18n.jsonTr("email too long");
        // Same printable ASCII range 33–126 as passwords, so spaces are rejected.
        for (int i=0;i<email.length();i++) {
            char c = email.charAt(i);
            if (c<33 || c>126)
                return MiscSrv.i18n.jsonTr("illegal character in email");
        }
        // Only presence is checked, not order or position, so "a.b@c" passes.
        if ((email.indexOf('@')<0)||(email.indexOf('.')<0))
            return MiscSrv.i18n.jsonTr("@ or . missing in email");
        else
            return null;
    }
    public static String validId(String id) {
        if (id==null)
            return MiscSrv.i18n.jsonTr("empty id");
        // Length must lie between 3 and MAX_ID_LENGTH inclusive.
        if (id.length()<3)
            return MiscSrv.i18n.jsonTr("ID must contain at least 3 characters");
        if (id.length()>MAX_ID_LENGTH)
            return MiscSrv.i18n.jsonTr("ID must contain at most 8 characters");

        char c = id.charAt(0);
        // The first character must be an ASCII letter. The loop then allows letters and digits,
        // rechecking index 0. For example "a1b" passes, while "1ab" fails at this test.
        if (((c>='a') && (c<='z')) || ((c>='A') && (c<='Z'))) {
            for (int i=0;i<id.length();i++) {
                c = id.charAt(i);
                if (((c<'a') || (c>'z')) && ((c<'A') || (c>'Z')) && ((c<'0') || (c>'9')))
                    return MiscSrv.i18n.jsonTr("only letters and digits allowed in IDs");
            }
            return null;
        }
        return MiscSrv.i18n.jsonTr("first character not a letter in ID");
    }
}
