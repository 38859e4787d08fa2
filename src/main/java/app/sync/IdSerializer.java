package app.sync;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class IdSerializer extends StdSerializer<Timestamp> {

	public IdSerializer() {
		super(Timestamp.class);
	}

	@Override
	public void serialize(Timestamp value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		writeId(value, gen, provider);
	}

	public void writeId(Timestamp value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		// Writes only the long value and drops the entity type, so LongIdDeserializer has to
		// supply it on read.
		gen.writeNumber(value.getValue());
	}
}
