/* Stand-in for Jacob's COM bridge: a value passed to or returned from a COM object. */
package com.jacob.com;

public class Variant {
    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public Object toJavaObject() {
        return value;
    }

    public Dispatch toDispatch() {
        return (Dispatch) value;
    }

    public int getInt() {
        return ((Number) value).intValue();
    }

    public String toString() {
        return value == null ? "null" : value.toString();
    }
}
