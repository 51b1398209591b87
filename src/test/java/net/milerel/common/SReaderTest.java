/*
 * Tests SReader tokenizing: words separated by spaces and newlines, the line count, a single
 * push-back slot, rest, optional skipping of '#' comments, and nextInt rejecting a non-number. A
 * final test checks UserInfo.fromReader, which reads three fields from the reader and leaves the
 * following words in place.
 */
package net.milerel.common;

import static org.junit.Assert.*;

import org.junit.Test;

public class SReaderTest {

    @Test
    public void wordsLinesPushBackRest() {
        // The line counter starts at 1, and only spaces and newlines split words here.
        SReader r = new SReader("  a\tb  12\n\nc #d e\n");
        assertEquals("a\tb", r.nextWord());  // tabs stay inside words
        assertEquals(1, r.getLine());
        assertEquals(12, r.nextInt());
        assertEquals(2, r.getLine());        // newline ending the word counted
        r.pushBack("x");
        r.pushBack("y");                     // overwrites x
        assertEquals("y", r.nextWord());
        assertEquals("c", r.nextWord());
        assertEquals(3, r.getLine());
        // rest returns the remaining text unparsed, '#' and the final newline included.
        assertEquals("#d e\n", r.rest());
        assertNull(r.nextWord());
        assertNull(new SReader("").nextWord());
    }

    @Test
    public void comments() {
        // With skipComment, everything from '#' to the end of the line is dropped, even inside a
        // word, so "a#x" yields "a" and "7 #" yields 7.
        SReader r = new SReader("a#x y\n# z\n7 #\nb");
        assertEquals("a", r.nextWord(true));
        assertEquals(7, r.nextInt(true));
        assertEquals("b", r.nextWord(true));
        assertEquals(4, r.getLine());
        assertNull(r.nextWord(true));
        assertNull(new SReader("#only\n#").nextWord(true));
        assertEquals("#x", new SReader("#x y").nextWord());  // '#' plain without skipComment
    }

    @Test(expected = NumberFormatException.class)
    public void nextIntNotANumber() {
        new SReader("x").nextInt();
    }

    @Test
    public void userInfoFromReader() {
        UserInfo u = new UserInfo();
        SReader r = new SReader("alice 2 1523.5 next");
        u.fromReader(r);
        assertEquals("alice 2 1523.5", u.toString());
        assertEquals("next", r.nextWord());
        try {
            u.fromReader(new SReader("bob 1"));  // rating missing: logged, then parse fails
            fail();
        } catch (NullPointerException e) {
            // The id was read before the failure and stays set; fromReader does not undo fields it
            // has already filled.
            assertEquals("bob", u.id);
        }
    }
}
