/*
 * Sixteen color ids held in non-final public static int fields, listed in ascending order from
 * 0x7f0500b0 to 0x7f050378. They are not constants, so a switch cannot use them as case labels.
 */
package app.res;

public final class ColorIds {

    public static int colorIdA = 0x7f0500b0;
    public static int colorIdB = 0x7f0500cc;
    public static int colorIdC = 0x7f0500d0;
    public static int colorIdD = 0x7f0500d1;
    public static int colorIdE = 0x7f0500d2;
    public static int colorIdF = 0x7f0500d3;
    public static int colorIdG = 0x7f050330;
    public static int colorIdH = 0x7f050331;
    public static int colorIdI = 0x7f050332;
    public static int colorIdJ = 0x7f050333;
    public static int colorIdK = 0x7f050334;
    public static int colorIdL = 0x7f050339;
    public static int colorIdM = 0x7f050359;
    public static int colorIdN = 0x7f050374;
    public static int colorIdO = 0x7f050375;
    public static int colorIdP = 0x7f050378;
}
