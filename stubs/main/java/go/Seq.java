/*
 * Stand-in for gomobile's go.Seq, which the VPN core (libv2ray, not served) comes with: keeps the
 * app's context.
 */
package go;

public class Seq {
    public static Object context;

    public static void setContext(Object ctx) {
        context = ctx;
    }
}
