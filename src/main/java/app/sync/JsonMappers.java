package app.sync;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.module.kotlin.KotlinModule;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskEntryDbMixin;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.TaskType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class JsonMappers {
	/**
	 * Both mappers are built once at class load and shared by all callers, so they must not be
	 * reconfigured afterwards.
	 */
	public static final ObjectMapper mapper = createMapper();
	public static final ObjectMapper dbMapper = createDbMapper();

	private static ObjectMapper createMapper() {
		// The network form uses snake_case names and omits nulls. Unknown fields are ignored and
		// unknown enum values are read as null, so extra server data does not fail parsing.
		ObjectMapper m = new ObjectMapper()
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
				.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES)
				.setSerializationInclusion(JsonInclude.Include.NON_NULL);

		SimpleModule sm = new SimpleModule()
				.addDeserializer(DateTime.class, new IsoDateTimeDeserializer(DateTimeZone.getDefault()))
				.addDeserializer(LocalDate.class, new DateDeserializer())
				.addSerializer(new IsoDateTimeSerializer())
				.addSerializer(new DateSerializer());
		m.registerModule(sm);
		m.registerModule(new KotlinModule());

		return m;
	}

	private static ObjectMapper createDbMapper() {
		// The storage form keeps Java field names, stores DateTime as a plain long and stores
		// Codeable enums as numeric codes.
		ObjectMapper m = new ObjectMapper()
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
		SimpleModule sm = new SimpleModule()
				.addDeserializer(DateTime.class, new MillisDateTimeDeserializer(DateTimeZone.getDefault()))
				.addDeserializer(TaskType.class, new EnumCodeDeserializer<TaskType>(TaskType.class))
				.addDeserializer(TaskStatus.class, new EnumCodeDeserializer<TaskStatus>(TaskStatus.class))
				.addDeserializer(LocalDate.class, new DateDeserializer())
				.addSerializer(new DateSerializer())
				.addSerializer(new MillisDateTimeSerializer())
				.addSerializer(new CodeableSerializer());
		m.registerModule(sm);
		m.registerModule(new KotlinModule());
		// TaskEntry gets its mixin annotations only in the storage form.
		m.addMixIn(TaskEntry.class, TaskEntryDbMixin.class);

		return m;
	}

	public static String toJson(Object value) throws JsonProcessingException {
		return mapper.writeValueAsString(value);
	}
}
