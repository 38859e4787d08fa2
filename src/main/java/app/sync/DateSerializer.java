package app.sync;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import org.joda.time.LocalDate;

import java.io.IOException;

public class DateSerializer extends StdSerializer<LocalDate> {

	public DateSerializer() {
		super(LocalDate.class);
	}

	@Override
	public void serialize(LocalDate d, JsonGenerator gen, SerializerProvider provider) throws IOException {
		writeDate(d, gen, provider);
	}

	public void writeDate(LocalDate d, JsonGenerator gen, SerializerProvider provider) throws IOException {
		// The pattern must stay the same as DateDeserializer's, or written dates cannot be read
		// back.
		gen.writeString(DateFormats.forPattern("YYYY-MM-dd").print(d));
	}
}
