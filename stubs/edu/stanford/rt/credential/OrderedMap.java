// Stand-in for the outside RTML library (edu.stanford.rt), which no registry serves.
// Written from the calls the project makes; not the original source.
package edu.stanford.rt.credential;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps keys in insertion order.
 */
public class OrderedMap {

    private Map map = new LinkedHashMap();

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    /** Iterates the keys in insertion order. */
    public Iterator keyIterator() {
        return map.keySet().iterator();
    }

    public String toString() {
        return map.toString();
    }
}
