package app.sync;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.elralix.android.tracker.entity.Codeable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Deserializes enumerative types by literal name,
 * unless the value is purely numeric. In case of numeric
 * values interprets them as codes to find corresponding enum constant.
 */
public class EnumCodeDeserializer<T extends Enum<T> & Codeable> extends JsonDeserializer<T> {
	private final Class<T> enumType;
	private final Map<Integer, T> valuesByCode = new HashMap<>();

	public EnumCodeDeserializer(Class<T> enumType) {
		this.enumType = enumType;
		// Codes must be unique; if two constants share a code, the later one wins.
		for (Object value : enumType.getEnumConstants()) {
			Codeable codeable = (Codeable) value;
			valuesByCode.put(codeable.getCode(), (T) value);
		}
	}

	@Override
	public T deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		return readEnum(p, ctxt);
	}

	public T readEnum(JsonParser p, DeserializationContext ctx) throws IOException {
		// Numeric tokens are looked up by code, and an unknown code gives null. Text goes through
		// Enum.valueOf, which throws IllegalArgumentException for an unknown name.
		if (p.getCurrentToken().isNumeric()) {
			int code = p.getIntValue();
			return valuesByCode.get(code);

		} else {
			String constantName = p.getValueAsString();
			return Enum.valueOf(enumType, constantName);
		}
	}
}
