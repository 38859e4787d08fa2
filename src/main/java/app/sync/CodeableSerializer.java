package app.sync;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.elralix.android.tracker.entity.Codeable;

import java.io.IOException;

public class CodeableSerializer extends StdSerializer<Codeable> {

	public CodeableSerializer() {
		super(Codeable.class);
	}

	@Override
	public void serialize(Codeable codeable, JsonGenerator gen, SerializerProvider provider) throws IOException {
		writeCode(codeable, gen, provider);
	}

	public void writeCode(Codeable enumVal, JsonGenerator gen, SerializerProvider provider) throws IOException {
		// Writes only the numeric code, which EnumCodeDeserializer reads back through its numeric
		// branch.
		gen.writeNumber(enumVal.getCode());
	}
}
