/*
 * Tests I18N and Phrase. tr is checked before and after a language map is loaded, load is checked
 * to report errors while keeping the map it already had, and JSON phrases are checked to survive a
 * round trip, including odd argMap keys. The class's main method is also run in a child JVM to
 * check what it prints for the working directory. Maps come from /i18n on the test classpath.
 */
package net.milerel.common;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.Test;

public class I18NTest {

    /**
     * Opens a JSON map stored under /i18n/ in the test resources.
     */
    static InputStream res(String name) {
        return I18NTest.class.getResourceAsStream("/i18n/" + name);
    }

    /**
     * Wraps a literal as a stream so that load can be fed broken JSON. Only ASCII text is used, so
     * the default charset does not matter.
     */
    static InputStream str(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void trWithAndWithoutMap() throws Exception {
        I18N i = new I18N();
        assertEquals("Hi Bob", i.tr("Hi {0}", "de", "Bob"));   // no de map yet: as is, no markers
        // load returns null on success and an error text otherwise.
        assertNull(i.load(res("i18n-de.json"), "de"));
        assertEquals("Hallo Bob", i.tr("Hi {0}", "de", "Bob"));
        assertEquals("Ja", i.tr("Yes", "de"));
        assertEquals("??Pass??", i.tr("Pass", "de"));           // "??" placeholder
        assertEquals("??No??", i.tr("No", "de"));               // missing entry
        assertEquals("Yes", i.tr("Yes", "en"));                 // English: no lookup
        assertEquals("Yes", i.tr("Yes", "fr"));                 // unknown language
    }

    @Test
    public void loadErrorsKeepOldMap() {
        I18N i = new I18N();
        assertNull(i.load(str("{\"Yes\": \"Ja\"}"), "de"));
        // A JSON array is not a map and yields a mapping error. The truncated object on the next
        // line yields the io error text naming the language. After both failures, the map from the
        // first load still answers.
        assertTrue(i.load(str("[1, 2]"), "de").startsWith("I18N mapping error"));
        assertEquals("I18N io error reading lang= de", i.load(str("{\"Yes\": "), "de"));
        assertEquals("Ja", i.tr("Yes", "de"));
    }

    @Test
    public void jsonTrRoundTrip() {
        I18N i = new I18N();
        // jsonTr stores the format with arguments keyed by their position as strings, so the
        // single argument is found under "0".
        Phrase p = i.fromJson(i.jsonTr("Hi {0}", "Bob"));
        assertEquals("Hi {0}", p.format);
        assertEquals("Bob", p.argMap.get("0"));
        assertEquals("plain", i.fromJson(i.jsonTr("plain")).format);
        // I18N.fromJson gives null for text that is not JSON, whereas Phrase.fromJson further down
        // leaves the phrase as it was.
        assertNull(i.fromJson("not json"));

        Phrase q = new Phrase();
        q.fromJson("{format: \"{1} and {0}\", argMap: {\"0\": \"a\", \"1\": \"b\"}}");
        // argArray is built from the argMap keys, "0" to a and "1" to b, so "{1} and {0}" formats
        // as "b and a".
        assertEquals("b and a", i.tr(q.format, "en", q.argArray));
        q.fromJson("garbage");
        assertEquals("{1} and {0}", q.format);  // unchanged on parse failure
        assertEquals(q.format, new I18N().fromJson(q.toJson()).format);
    }

    @Test
    public void phraseBadKeys() {
        Phrase q = new Phrase();
        q.fromJson("{\"format\": \"{0}\", \"argMap\": {\"x\": \"a\"}}");  // not a number: position 0
        assertArrayEquals(new Object[] {"a"}, q.argArray);
        // "0" and "00" both read as position 0, and the later entry, b, is the one kept.
        q.fromJson("{\"format\": \"{0}\", \"argMap\": {\"0\": \"a\", \"00\": \"b\"}}");  // double key
        assertEquals("b", q.argArray[0]);
    }

    /**
     * Starts I18N's main in a new JVM with this test's classpath and dir as the working directory,
     * discards stderr, requires exit code 0 and returns stdout.
     */
    static String run(File dir) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "net.milerel.common.I18N")
                .directory(dir).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        return out;
    }

    @Test
    public void mainPrintsMapOfWorkingDir() throws Exception {
        File dir = Files.createTempDirectory("i18n").toFile();
        assertEquals("", run(dir));  // no i18n-en.json: stack trace only
        File f = new File(dir, "i18n-en.json");
        Files.copy(res("i18n-en.json"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The map is printed as a "language" line, then one "key : value" line per entry, then a
        // blank line.
        assertEquals("language en\nYes : Yes\n\n", run(dir));
        f.delete();
        dir.delete();
    }
}
