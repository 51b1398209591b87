/*
 * Translates UI messages: per-language maps are read from JSON by load, and tr looks up a message
 * in the map for the requested language, then fills in arguments with MessageFormat. English, or a
 * language with no loaded map, formats the given string as it is. A language whose map lacks the
 * message falls back to the given string, wrapped in NOT_SET markers. The jsonTr methods and
 * fromJson turn a format and its arguments into JSON phrase text and parse it back.
 */
package net.milerel.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
* Translates UI messages using per-language maps loaded from JSON,
* and builds JSON phrases to be translated elsewhere.
*/
public class I18N {

    /**
     * Marks an untranslated entry: a map value equal to this counts as missing, and tr wraps its
     * output in it.
     */
    static final String NOT_SET = "??";	

    /**
     * Keyed by language code, and each inner map goes from the message string passed to tr to its
     * translation.
     */
    Map<String, HashMap<String,String>> maps;
    
    public I18N() {
    	maps = new HashMap<String, HashMap<String, String>>();    	
    }

    /**
     * For example, if the German map lacks the key, tr("Hi {0}", "de", "Bo") formats the key
     * itself to "Hi Bo" and returns "??Hi Bo??".
     */
    public String tr(String str, String lang, Object... arguments) {
    	boolean failedID = false;
    	if ( !lang.equals("en") ) {
    		HashMap<String,String> map = maps.get(lang);
    		if (map != null) {
    			String checkStr = map.get(str);
    			if (checkStr==null || checkStr.equals(NOT_SET)) {
    				failedID = true;
    			} else {
    				str = checkStr;    				
    			}    			
    		}
    	}
    	// Formatting runs in every case, so apostrophes and braces in messages follow
    	// MessageFormat quoting rules.
    	str = MessageFormat.format(str, arguments);
    	if (failedID) {
    		str = NOT_SET + str + NOT_SET;
    	}
    	return str;
    }
    
    /** Return null if no error loading, otherwise an error message.
     * @param lang the language whose map this is. */
    public String load(InputStream in, String lang) {
    	// The two Jackson exceptions are subclasses of IOException, so their catch blocks must
    	// come before the IOException one to be reached.
    	try  {
    		ObjectMapper objectMapper = new ObjectMapper();
    		// Lets language files contain comments.
    		objectMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
    		HashMap<String,String> newmap = objectMapper.readValue(in, new TypeReference<HashMap<String,String>>(){} );
    		// Replaces any map already loaded under lang; on failure the old map stays.
    		maps.put(lang, newmap);
		} catch(JsonGenerationException e) {
			e.printStackTrace();
			return "I18N generation error reading lang= " + lang;
		} catch(JsonMappingException e) {
			e.printStackTrace();
			return "I18N mapping error reading lang= " + lang;
		} catch(IOException e) {
			e.printStackTrace();
			return "I18N io error reading lang= " + lang;
		}    	
		return null;
    }
    
    /**
     * Prints every loaded map to standard output as a language header followed by key : value
     * lines, in hash-map order.
     */
    public void write() {
		for(String mapkey : maps.keySet()) {
			System.out.println("language " + mapkey);
			HashMap<String,String> map = maps.get(mapkey);
			for(String mapstrkey : map.keySet()) {
				System.out.println(mapstrkey + " : " + map.get(mapstrkey));
			}
			System.out.println("");
		}    	
    }

    /** Wraps a format without arguments into a JSON phrase. */
    public String jsonTr(String format) {
    	Phrase ph = new Phrase();
    	ph.format = format;
    	return toString(ph);
    }
    /** For simple calls with one set argument. */
    public String jsonTr(String format, String a) {
    	Phrase ph = new Phrase();
    	ph.format = format;
    	// The single argument is stored under key "0", matching the {0} placeholder of
    	// MessageFormat.
    	ph.argMap.put("0", a);
    	return toString(ph);
    }

    /**
     * Serializes with quoted field names and without null fields. A failure is passed to Misc.err,
     * and if that returns, whatever text the writer holds is returned.
     */
    String toString(Phrase ph) {
    	ObjectMapper objectMapper = new ObjectMapper();
    	objectMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
    	objectMapper.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, true);
    	objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
    	objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    	ObjectWriter ow = objectMapper.writer();
    	StringWriter sw = new StringWriter();
    	try {
    		ow.writeValue(sw, ph);
    	}
    	catch(Throwable tab) {
    		Misc.err("I18N: caught exception " + tab);
    	}
    	return(sw.toString());
    }
    /**
     * Accepts unquoted field names and comments; on any parse failure it prints the stack trace
     * and returns null.
     */
    Phrase fromJson(String p) {
    	ObjectMapper objectMapper = new ObjectMapper();
    	objectMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
    	objectMapper.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, false);
    	objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
    	Phrase ph = null;
    	try {ph = objectMapper.readValue(p, new TypeReference<Phrase>(){} );}
    	catch(Throwable t) { t.printStackTrace(); }
    	return ph;
    }

    /**
     * Loads the English map from i18n-en.json in the working directory and prints it. The error
     * message returned by load is ignored.
     */
    public static void main(String[] args) {
    	I18N con = new I18N();
    	try {
    		InputStream inb = new FileInputStream("i18n-en.json");
    		con.load(inb, "en");
    		con.write();
    		inb.close();    		    	
    	} catch(Throwable e) {
    		e.printStackTrace();
    	}
    }
}
