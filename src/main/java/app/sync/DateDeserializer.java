package app.sync;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import org.joda.time.LocalDate;

import java.io.IOException;

public class DateDeserializer extends JsonDeserializer<LocalDate> {

	@Override
	public LocalDate deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		return readDate(p, ctxt);
	}

	public LocalDate readDate(JsonParser p, DeserializationContext ctx) throws IOException {
		String ds = p.getValueAsString();
		// The pattern must stay the same as DateSerializer's; strings in any other form do not
		// match it.
		return LocalDate.parse(ds, DateFormats.forPattern("YYYY-MM-dd"));
	}
}
