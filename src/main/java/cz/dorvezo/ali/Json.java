package cz.dorvezo.ali;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A JSON value over plain Java values: a String, a Map for an object, a List for an array.
 */
public class Json {
    protected final Object mValue;

    Json(Object value) {
        mValue = value;
    }

    public Dict asDict() {
        return new Dict((Map<?, ?>) mValue);
    }

    public String asString() {
        return (String) mValue;
    }

    /** A JSON array. */
    public static class Array extends Json implements Iterable<Json> {
        public Array(List<?> items) {
            super(items);
        }

        @Override
        public Iterator<Json> iterator() {
            List<Json> items = new ArrayList<>();
            for (Object item : (List<?>) mValue) {
                items.add(new Json(item));
            }
            return items.iterator();
        }
    }

    /** A JSON object. */
    public static class Dict extends Json {
        Dict(Map<?, ?> members) {
            super(members);
        }

        public Json get(String key) {
            return new Json(((Map<?, ?>) mValue).get(key));
        }
    }
}
