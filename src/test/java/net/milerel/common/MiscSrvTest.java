/*
 * Checks the MiscSrv validators for ids, passwords, emails, languages and card decks. Each
 * validator returns null for valid input. Otherwise it returns a JSON phrase, and f reads that
 * phrase back through MiscSrv.i18n so the tests can compare its English format text.
 * parseLanguages instead returns the parsed array, or null.
 */
package net.milerel.common;

import static org.junit.Assert.*;

import org.junit.Test;

public class MiscSrvTest {

    /** The format of a JSON phrase, null for null. */
    static String f(String json) {
        return json == null ? null : MiscSrv.i18n.fromJson(json).format;
    }

    @Test
    public void validId() {
        // Valid ids are 3 to 8 characters long, start with a letter and hold only letters and
        // digits, upper case included. The failing cases that follow cover each of these limits.
        assertNull(MiscSrv.validId("ab1"));
        assertNull(MiscSrv.validId("Abcdefg8"));
        assertEquals("empty id", f(MiscSrv.validId(null)));
        assertEquals("ID must contain at least 3 characters", f(MiscSrv.validId("ab")));
        assertEquals("ID must contain at most 8 characters", f(MiscSrv.validId("abcdefghi")));
        assertEquals("first character not a letter in ID", f(MiscSrv.validId("1ab")));
        assertEquals("only letters and digits allowed in IDs", f(MiscSrv.validId("ab_c")));
    }

    @Test
    public void validPassword() {
        // A password needs 6 to 30 characters; "!" is accepted, but a space is not.
        assertNull(MiscSrv.validPassword("secret!"));
        assertEquals("password empty", f(MiscSrv.validPassword(null)));
        assertEquals("password must contain ≥ 6 characters", f(MiscSrv.validPassword("12345")));
        assertEquals("password must contain ≤ 30 characters", f(MiscSrv.validPassword("x".repeat(31))));
        assertEquals("illegal character in password", f(MiscSrv.validPassword("abc def")));
    }

    @Test
    public void validEmail() {
        // An empty email and a null email give the same message. The length limit is
        // MAX_EMAIL_LENGTH, and the last two cases show that both an @ and a dot are needed:
        // "jane@example" fails for want of a dot.
        assertNull(MiscSrv.validEmail("jane.roe" + '@' + "example.com"));
        assertEquals("email empty", f(MiscSrv.validEmail("")));
        assertEquals("email empty", f(MiscSrv.validEmail(null)));
        assertEquals("email too long", f(MiscSrv.validEmail("a".repeat(MiscSrv.MAX_EMAIL_LENGTH + 1))));
        assertEquals("illegal character in email", f(MiscSrv.validEmail("a b" + '@' + "c.de")));
        assertEquals("@ or . missing in email", f(MiscSrv.validEmail("example.com")));
        assertEquals("@ or . missing in email", f(MiscSrv.validEmail("jane" + '@' + "example")));
    }

    @Test
    public void languages() {
        // The list is split on commas and keeps its order. The first language must be en or de,
        // every other one must be known, spaces are not trimmed, and an empty string gives null.
        assertArrayEquals(new String[] {"de", "fr", "en"}, MiscSrv.parseLanguages("de,fr,en"));
        assertArrayEquals(new String[] {"en"}, MiscSrv.parseLanguages("en"));
        assertNull(MiscSrv.parseLanguages("fr,en"));   // preferred must be en or de
        assertNull(MiscSrv.parseLanguages("en,xx"));   // unknown language
        assertNull(MiscSrv.parseLanguages("en, de"));  // no trimming
        assertNull(MiscSrv.parseLanguages(""));
        // validLanguage accepts upper-case PL and allows four languages, while supportedLanguage
        // below allows only en and de.
        assertNull(MiscSrv.validLanguage("PL"));
        assertEquals("unsupported language (must be one of en,de,fr,pl)", f(MiscSrv.validLanguage("it")));
        assertNull(MiscSrv.supportedLanguage("de"));
        assertEquals("language not supported (must be en or de)", f(MiscSrv.supportedLanguage("fr")));
    }

    @Test
    public void cardDecks() {
        // cardDeckIndex is the position in this list. Lower-case "g2" gives -1, so the match is
        // case-sensitive.
        String[] decks = {"G2", "G4", "E2", "E4", "GG"};
        for (int i = 0; i < decks.length; i++) {
            assertEquals(i, MiscSrv.cardDeckIndex(decks[i]));
            assertNull(MiscSrv.validCardDeck(decks[i]));
        }
        assertEquals(-1, MiscSrv.cardDeckIndex("g2"));
        assertEquals("unknown card deck (must be one of G2,G4,E2,E4,GG)", f(MiscSrv.validCardDeck("XX")));
    }
}
