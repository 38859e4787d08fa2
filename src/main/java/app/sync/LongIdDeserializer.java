package app.sync;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class LongIdDeserializer extends JsonDeserializer<Timestamp> {

	private final EntityType type;

	public LongIdDeserializer(EntityType type) {
		this.type = type;
	}

	@Override
	public Timestamp deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		return readId(p, ctxt);
	}

	public Timestamp readId(JsonParser p, DeserializationContext ctxt) throws IOException {
		// Expects a numeric token. Every id read here gets the type given at construction, which
		// is EntityType.DEFAULT in the storage mapper.
		long value = p.getLongValue();
		return new Timestamp(value, type);
	}

}
