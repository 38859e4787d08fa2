package app.sync;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;

/**
 * Writes a DateTime in the network form: an ISO-8601 string with its offset.
 */
public class IsoDateTimeSerializer extends StdSerializer<DateTime> {

	public IsoDateTimeSerializer() {
		super(DateTime.class);
	}

	@Override
	public void serialize(DateTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		gen.writeString(ISODateTimeFormat.dateTime().print(value));
	}
}
