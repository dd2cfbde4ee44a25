/*
 * Three int ids in reassignable static fields, ascending from 0x7f0a0002 to 0x7f0a0035.
 */
package app.res;

public final class StyleIds {

    public static int styleIdLowerA = 0x7f0a0002;
    public static int styleIdLowerB = 0x7f0a0028;
    public static int styleIdLowerC = 0x7f0a0035;
}
