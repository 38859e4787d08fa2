package app.sync;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import org.joda.time.DateTime;

import java.io.IOException;

public class MillisDateTimeSerializer extends StdSerializer<DateTime> {

	public MillisDateTimeSerializer() {
		super(DateTime.class);
	}

	@Override
	public void serialize(DateTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		writeMillis(value, gen, provider);
	}

	public void writeMillis(DateTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		// Writes only the millis and drops the zone, so MillisDateTimeDeserializer has to supply it
		// on read.
		gen.writeNumber(value.getMillis());
	}
}
