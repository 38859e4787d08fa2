package app.sync;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.IOException;

public class LongIdDeserializer extends JsonDeserializer<DateTime> {

	private final DateTimeZone type;

	public LongIdDeserializer(DateTimeZone type) {
		this.type = type;
	}

	@Override
	public DateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		return readId(p, ctxt);
	}

	public DateTime readId(JsonParser p, DeserializationContext ctxt) throws IOException {
		// Expects a numeric token. Every id read here gets the type given at construction, which
		// is the default zone in the storage mapper.
		long value = p.getLongValue();
		return new DateTime(value, type);
	}

}
