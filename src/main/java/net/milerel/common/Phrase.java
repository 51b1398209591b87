/*
 * Holds a message format with its arguments, which travel as JSON in argMap keyed by argument
 * position and are used in code through argArray. toJson writes format and argMap, skipping nulls
 * and argArray; fromJson reads into a temporary Phrase, copies its fields and rebuilds argArray
 * from the keys. Neither method throws: errors are logged or printed.
 */
package net.milerel.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.StringWriter;
import java.util.Map;
import java.util.TreeMap;

public class Phrase {
	public String format;
	public Map<String, String> argMap = new TreeMap<String, String>();

	@JsonIgnore
	public Object[] argArray;

	public String toJson() {
		ObjectMapper om = new ObjectMapper();
		om.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		om.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, true);
		om.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);

		om.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		ObjectWriter writer = om.writer();
		StringWriter sw = new StringWriter();
		try {
			writer.writeValue(sw, this);

		} catch (Throwable t) {
			// On failure the text written so far is still returned, possibly empty or partial.
			Misc.err("I18N: caught exception "+t);
		}
		return sw.toString();
	}

	public void fromJson(String json) {
		ObjectMapper om = new ObjectMapper();
		om.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		om.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, false);
		om.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		Phrase other = null;
		try {
			other = om.readValue(json, new TypeReference<Phrase>() {
			});
		} catch (Throwable t) {
			t.printStackTrace();
			// A parse failure leaves this phrase unchanged.
			return;
		}
		format = other.format;
		argMap = other.argMap;
		// The array is sized by entry count, so keys are expected to run from 0 to n-1; for
		// {"0":"a","1":"b"} the array becomes ["a","b"].
		argArray = new String[argMap.size()];
		// keys of argMap are the argument positions
		for (Map.Entry<String, String> p : argMap.entrySet()) {
			String k = p.getKey();
			int i = 0;
			try {
				i = Integer.parseInt(k);
			} catch (Throwable t) {
				Misc.err("key not a number k: "+k);
			}
			if (argArray[i] != null)
				Misc.err("double key " + k);
			argArray[i] = p.getValue();
		}
	}
}
