/*
 * Stand-in for Jacob's COM bridge: a COM object is a Target that answers method calls, property
 * gets and puts by name.
 */
package com.jacob.com;

public class Dispatch {
    public static final int Method = 1;
    public static final int Get = 2;
    public static final int Put = 4;

    /** What a COM object does. */
    public interface Target {
        Object invoke(String name, int kind, Object[] args);
    }

    private final Target target;

    public Dispatch(Target target) {
        this.target = target;
    }

    public static Variant call(Dispatch d, String name, Object... args) {
        return invoke(d, name, Method, args, null);
    }

    public static Variant get(Dispatch d, String name) {
        return invoke(d, name, Get, new Object[0], null);
    }

    public static void put(Dispatch d, String name, Object value) {
        invoke(d, name, Put, new Object[] { value }, null);
    }

    public static Variant invoke(Dispatch d, String name, int kind, Object[] args, int[] errors) {
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            plain[i] = args[i] instanceof Variant ? ((Variant) args[i]).toJavaObject() : args[i];
        }
        return new Variant(d.target.invoke(name, kind, plain));
    }
}
