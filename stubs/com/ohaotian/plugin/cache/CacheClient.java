/*
 * Keeps entries in one in-memory map of this JVM, with no expiry. getkeys treats only '*' as a
 * wildcard and quotes everything else.
 */
package com.ohaotian.plugin.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the cache plug-in's client (not served by any registry): an in-memory key-value
 * store with only the members the toolkit calls.
 */
public class CacheClient {

    private final Map<String, Object> store = new ConcurrentHashMap<>();

    public Object get(String key) {
        return store.get(key);
    }

    public void set(String key, Object value) {
        store.put(key, value);
    }

    public void delete(String key) {
        store.remove(key);
    }

    /**
     * Keys matching a glob pattern in which '*' matches any run of characters.
     */
    public Set<String> getkeys(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("\\*", -1)) {
            regex.append(regex.length() > 0 ? ".*" : "").append(Pattern.quote(part));
        }
        Pattern compiled = Pattern.compile(regex.toString(), Pattern.DOTALL);
        return store.keySet().stream().filter(k -> compiled.matcher(k).matches()).collect(Collectors.toSet());
    }
}
