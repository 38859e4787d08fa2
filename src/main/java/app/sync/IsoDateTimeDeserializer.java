/*
 * Jackson deserializer that reads an ISO-8601 string into a Joda DateTime in the configured zone.
 * Null or empty text gives null, and text the parser rejects is reported through Jackson's
 * weird-string exception.
 */
package app.sync;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;

/**
 * Reads a DateTime from the network form (an ISO-8601 string), in the zone given at construction.
 */
public class IsoDateTimeDeserializer extends JsonDeserializer<DateTime> {

	private final DateTimeZone zone;

	public IsoDateTimeDeserializer(DateTimeZone zone) {
		this.zone = zone;
	}

	@Override
	public DateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
		String s = p.getValueAsString();
		if (s == null || s.isEmpty()) {
			return null;
		}
		try {
			// withZone converts the parsed instant into zone. A value written with offset Z, read
			// in a +01:00 zone, shows a clock one hour later for the same instant.
			return ISODateTimeFormat.dateTimeParser().withZone(zone).parseDateTime(s);
		} catch (IllegalArgumentException e) {
			throw ctxt.weirdStringException(s, DateTime.class, e.getMessage());
		}
	}
}
