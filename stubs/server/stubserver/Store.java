// Replacement of the app's backend server, for tests and the start command (the real one can't be had).
// The generic store: named collections of JSON objects with numeric ids, plus sessions and captchas,
// loaded from the seed (or the data file when it exists) and written back to the data file.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

class Store {
	private final Path mFile;
	private String mSaved;
	final JsonObject root;

	Store(Path file) throws IOException {
		mFile = file;
		if (file != null && Files.isRegularFile(file)) {
			root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
		} else {
			root = JsonParser.parseString(seed()).getAsJsonObject();
		}
		save();
	}

	/** stubs/server/seed.json, from the working folder or above the compiled classes. */
	private static String seed() throws IOException {
		Path p = Paths.get("stubs/server/seed.json");
		try {
			// else walk up from the compiled classes (target/test-classes) to the project root
			for (Path d = Paths.get(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
					d != null && !Files.isRegularFile(p); d = d.getParent())
				p = d.resolve("stubs/server/seed.json");
		} catch (Exception ignored) {
		}
		return Files.readString(p);
	}

	/** Writes the data file when its content changed. */
	void save() {
		if (mFile == null) return;
		String text = StubServer.GSON.toJson(root);
		if (text.equals(mSaved)) return;
		try {
			Files.writeString(mFile, text);
			mSaved = text;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	JsonObject obj(String name) {
		if (!root.has(name) || !root.get(name).isJsonObject()) root.add(name, new JsonObject());
		return root.getAsJsonObject(name);
	}

	JsonArray arr(String name) {
		if (!root.has(name) || !root.get(name).isJsonArray()) root.add(name, new JsonArray());
		return root.getAsJsonArray(name);
	}

	/** The objects of collection name matching the test, in stored order. */
	List<JsonObject> where(String name, Predicate<JsonObject> test) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : arr(name)) if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
		return out;
	}

	List<JsonObject> all(String name) { return where(name, o -> true); }

	/** The first object of collection name whose key has this value (compared as text). */
	JsonObject find(String name, String key, Object value) {
		for (JsonObject o : where(name, o -> eq(o, key, value))) return o;
		return null;
	}

	static boolean eq(JsonObject o, String key, Object value) {
		return value != null && o.has(key) && !o.get(key).isJsonNull() && str(o.get(key)).equals(String.valueOf(value));
	}

	static String str(JsonElement e) {
		if (e == null || e.isJsonNull()) return "";
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
			double d = e.getAsDouble();
			if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** Adds o to collection name, giving it the next id when it has none. */
	JsonObject add(String name, JsonObject o) {
		if (!o.has("id")) o.addProperty("id", nextId(name));
		arr(name).add(o);
		return o;
	}

	void remove(String name, Predicate<JsonObject> test) {
		JsonArray a = arr(name);
		for (int i = a.size() - 1; i >= 0; i--) if (test.test(a.get(i).getAsJsonObject())) a.remove(i);
	}

	/** The next id of a collection: one more than the largest id used so far. */
	long nextId(String name) {
		JsonObject seq = obj("seq");
		long next = seq.has(name) ? seq.get(name).getAsLong() : 1;
		for (JsonElement e : arr(name)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("id")) try { next = Math.max(next, Long.parseLong(str(o.get("id"))) + 1); } catch (NumberFormatException ignored) { }
		}
		seq.addProperty(name, next + 1);
		return next;
	}

	String captchaFor(String phone) {
		synchronized (this) {
			JsonObject last = obj("lastCaptcha");
			return last.has(phone) ? last.get(phone).getAsString() : null;
		}
	}

	static long num(JsonObject o, String key) {
		try { return o.has(key) && !o.get(key).isJsonNull() ? (long) o.get(key).getAsDouble() : 0; } catch (RuntimeException e) { return 0; }
	}

	static String s(JsonObject o, String key) { return o == null ? "" : str(o.get(key)); }

	static boolean same(Object a, Object b) { return Objects.equals(String.valueOf(a), String.valueOf(b)); }
}
