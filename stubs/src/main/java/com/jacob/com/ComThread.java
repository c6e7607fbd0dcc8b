/* Stand-in for Jacob's COM bridge: COM threading; the stand-in holds nothing per thread. */
package com.jacob.com;

public class ComThread {
    public static void Release() {
    }
}
