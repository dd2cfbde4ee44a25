/*
 * One int id, 0x7f0900e6, in a reassignable static field.
 */
package app.res.misc;

public final class MiscIds {

    public static int miscId = 0x7f0900e6;
}
