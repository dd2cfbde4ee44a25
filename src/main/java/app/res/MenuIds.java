/*
 * Thirty int ids in non-final public static fields, read by name and open to reassignment from any
 * class; because they are not constants, a switch cannot use them as case labels.
 */
package app.res;

public final class MenuIds {

    /**
     * The four upper-case entries run from 0x7f0c00f6 to 0x7f0c0100, all above the Lower ones.
     */
    public static int menuIdA = 0x7f0c00f6;
    public static int menuIdB = 0x7f0c00f9;
    public static int menuIdC = 0x7f0c00fa;
    public static int menuIdD = 0x7f0c0100;
    /**
     * The Lower entries ascend from 0x7f0c005d to 0x7f0c00f5, so Lower Z sits one below upper-case
     * A.
     */
    public static int menuIdLowerA = 0x7f0c005d;
    public static int menuIdLowerB = 0x7f0c005e;
    public static int menuIdLowerC = 0x7f0c005f;
    public static int menuIdLowerD = 0x7f0c0060;
    public static int menuIdLowerE = 0x7f0c0064;
    public static int menuIdLowerF = 0x7f0c0065;
    public static int menuIdLowerG = 0x7f0c0066;
    public static int menuIdLowerH = 0x7f0c0067;
    public static int menuIdLowerI = 0x7f0c0068;
    public static int menuIdLowerJ = 0x7f0c0069;
    public static int menuIdLowerK = 0x7f0c006a;
    public static int menuIdLowerL = 0x7f0c006b;
    public static int menuIdLowerM = 0x7f0c00cd;
    public static int menuIdLowerN = 0x7f0c00ce;
    public static int menuIdLowerO = 0x7f0c00cf;
    public static int menuIdLowerP = 0x7f0c00d1;
    public static int menuIdLowerQ = 0x7f0c00d2;
    public static int menuIdLowerR = 0x7f0c00d3;
    public static int menuIdLowerS = 0x7f0c00ea;
    public static int menuIdLowerT = 0x7f0c00eb;
    public static int menuIdLowerU = 0x7f0c00ec;
    public static int menuIdLowerV = 0x7f0c00ee;
    public static int menuIdLowerW = 0x7f0c00f0;
    public static int menuIdLowerX = 0x7f0c00f3;
    public static int menuIdLowerY = 0x7f0c00f4;
    public static int menuIdLowerZ = 0x7f0c00f5;
}
