package stubserver;

import com.google.gson.JsonObject;

import java.util.List;

/** Test helper: what a running server holds under a collection's name. */
public final class StoredRows {
	private StoredRows() {
	}

	public static List<JsonObject> all(StubServer server, String name) {
		return server.mStore.all(name);
	}
}
