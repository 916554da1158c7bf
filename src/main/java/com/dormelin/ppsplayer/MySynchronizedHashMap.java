/*
 * A HashMap whose overridden operations each run inside a lock on the map itself, so single calls
 * from different threads do not interleave. putIfAbsent and myComputeIfPresent do their
 * read-then-write steps under that same lock. Java monitors are reentrant, so their nested calls
 * to get, put and remove take the lock again without deadlock. Methods not overridden here, such
 * as keySet, entrySet, values and iteration over them, run without taking the lock.
 */
package com.dormelin.ppsplayer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MySynchronizedHashMap<K,V> extends HashMap<K,V> implements Serializable {
    private static final long serialVersionUID = 1978198479659022715L;
    /**
     * Set to this in every constructor, so outside code that synchronizes on the map instance
     * shares the same lock.
     */
    final Object mutex;
    public MySynchronizedHashMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
        mutex = this;
    }
    public MySynchronizedHashMap(int initialCapacity) {
        super(initialCapacity);
        mutex = this;
    }
    public MySynchronizedHashMap() {
        super();
        mutex = this;
    }
    @Override
    public int size() {
        synchronized (mutex) {
            return super.size();
        }
    }
    @Override
    public boolean isEmpty() {
        synchronized (mutex) {
            return super.isEmpty();
        }
    }
    @Override
    public boolean containsKey(Object key) {
        synchronized (mutex) {
            return super.containsKey(key);
        }
    }
    @Override
    public boolean containsValue(Object value) {
        synchronized (mutex) {
            return super.containsValue(value);
        }
    }
    @Override
    public V get(Object key) {
        synchronized (mutex) {
            return super.get(key);
        }
    }
    @Override
    public V put(K key, V value) {
        synchronized (mutex) {
            return super.put(key, value);
        }
    }
    @Override
    public V remove(Object key) {
        synchronized (mutex) {
            return super.remove(key);
        }
    }
    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        synchronized (mutex) {
            super.putAll(m);
        }
    }
    @Override
    public void clear() {
        synchronized (mutex) {
            super.clear();
        }
    }
    @Override
    public boolean equals(Object o) {
        // The identity check returns before the lock is taken.
        if (this == o)
            return true;
        synchronized (mutex) {
            return super.equals(o);
        }
    }
    @Override
    public int hashCode() {
        synchronized (mutex) {
            return super.hashCode();
        }
    }
    @Override
    public String toString() {
        synchronized (mutex) {
            return super.toString();
        }
    }
    @Override
    public V putIfAbsent(K key, V value) {
        synchronized (mutex) {
            // A key mapped to null counts as absent: for k -> null, get returns null, and put
            // replaces the value and returns the previous null.
            Object current = this.get(key);
            if (current == null) {
                current = this.put(key, value);
            }
            // Returns the existing value when one is present, and otherwise what put returned.
            return (V) current;
        }
    }
    /**
     * Applies the function under the lock only when the key has a non-null value, and a null
     * result removes the key. With {a=1}, (k,v)->v+1 stores and returns 2, and (k,v)->null removes
     * a and returns null. A missing key returns null without calling the function.
     */
    public V myComputeIfPresent(K key, MySynchronizedHashMap.BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
        synchronized (mutex) {
            Objects.requireNonNull(remappingFunction);
            V oldValue = this.get(key);
            if (oldValue != null) {
                V newValue = remappingFunction.apply(key, oldValue);
                if (newValue != null) {
                    this.put(key, newValue);
                    return newValue;
                } else {
                    this.remove(key);
                    return null;
                }
            } else {
                return null;
            }
        }

    }

    /**
     * Two-argument callback used by myComputeIfPresent; it receives the key and its current value.
     */
    public interface BiFunction<T, U, R> {
        R apply(T first, U second);
    }
}
