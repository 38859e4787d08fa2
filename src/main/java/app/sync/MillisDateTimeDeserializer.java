package app.sync;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.IOException;

public class MillisDateTimeDeserializer extends JsonDeserializer<DateTime> {

	private final DateTimeZone zone;

	public MillisDateTimeDeserializer(DateTimeZone zone) {
		this.zone = zone;
	}

	@Override
	public DateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		return readMillis(p, ctxt);
	}

	public DateTime readMillis(JsonParser p, DeserializationContext ctxt) throws IOException {
		// Expects a numeric token. Every value read here gets the zone given at construction,
		// which is the default zone in the storage mapper.
		return new DateTime(p.getLongValue(), zone);
	}

}
