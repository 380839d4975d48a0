// Stand-in for the institute's server (not the real one): base of one module (moduleId) and its operations.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One moduleId of MobileServlet. A subclass registers its operations in its constructor with
 * {@link #op} (the caller must be signed in) or {@link #openOp} (no session needed).
 */
public abstract class Module {

	/** One operationId. */
	public interface Operation {
		Answer run(Request request) throws Exception;
	}

	public static final String SESSION_EXPIRED = "Your session has expired. Please login again.";

	private final String id;
	private final Map<String, Operation> operations = new LinkedHashMap<>();
	private final Set<String> open = new HashSet<>();

	protected Module(String id) {
		this.id = id;
	}

	public final String id() {
		return id;
	}

	protected final void op(String operationId, Operation operation) {
		operations.put(operationId, operation);
	}

	protected final void openOp(String operationId, Operation operation) {
		operations.put(operationId, operation);
		open.add(operationId);
	}

	final boolean has(String operationId) {
		return operations.containsKey(operationId);
	}

	final Answer handle(String operationId, Request request) throws Exception {
		if (!open.contains(operationId) && request.user() == null) {
			return Answer.error(SESSION_EXPIRED);
		}
		return operations.get(operationId).run(request);
	}

	// ---------------------------------------------------------------- small JSON builders

	/** {k1: v1, k2: v2, ...}; values may be String, Number, Boolean, JsonElement or null. */
	protected static JsonObject obj(Object... keysAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			put(object, String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
		return object;
	}

	protected static void put(JsonObject object, String key, Object value) {
		object.add(key, Data.toJson(value));
	}

	protected static JsonArray arr(Object... values) {
		JsonArray array = new JsonArray();
		for (Object value : values) array.add(Data.toJson(value));
		return array;
	}

	protected static JsonElement json(Object value) {
		return Data.toJson(value);
	}
}
