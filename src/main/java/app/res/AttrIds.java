/*
 * Four int ids held in public static fields that are not final, so any code may reassign them.
 */
package app.res;

public final class AttrIds {

    public static int attrIdA = 0x7f01001e;
    public static int attrIdB = 0x7f01001f;
    public static int attrIdC = 0x7f010020;
    public static int attrIdD = 0x7f010021;
}
