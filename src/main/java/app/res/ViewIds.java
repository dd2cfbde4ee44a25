/*
 * Stores named int ids as public static fields that are not final, and callers read them by name.
 * Any class may overwrite them. Because they are not constant expressions, a switch cannot use
 * them as case labels, so comparisons must use if tests.
 */
package app.res;

/**
 * The class is final but can be built through the implicit public constructor; instances carry no
 * state because every field is static.
 */
public final class ViewIds {

    /**
     * Upper-case A to Z ascend from 0x7f09029d to 0x7f090441, starting one above Lower Z at
     * 0x7f09029c.
     */
    public static int viewIdA = 0x7f09029d;
    public static int viewIdB = 0x7f09029e;
    public static int viewIdC = 0x7f09029f;
    public static int viewIdD = 0x7f0902a2;
    public static int viewIdE = 0x7f0902a3;
    public static int viewIdF = 0x7f0902a4;
    public static int viewIdG = 0x7f0902a5;
    public static int viewIdH = 0x7f0902a9;
    public static int viewIdI = 0x7f0902ab;
    public static int viewIdJ = 0x7f0902ac;
    public static int viewIdK = 0x7f0902af;
    public static int viewIdL = 0x7f0902c0;
    public static int viewIdM = 0x7f0902c1;
    public static int viewIdN = 0x7f0902c2;
    public static int viewIdO = 0x7f0902c3;
    public static int viewIdP = 0x7f0902c4;
    public static int viewIdQ = 0x7f0902c5;
    public static int viewIdR = 0x7f090380;
    public static int viewIdS = 0x7f0903b0;
    public static int viewIdT = 0x7f0903c2;
    public static int viewIdU = 0x7f0903c3;
    public static int viewIdV = 0x7f09043c;
    public static int viewIdW = 0x7f09043d;
    public static int viewIdX = 0x7f09043f;
    public static int viewIdY = 0x7f090440;
    public static int viewIdZ = 0x7f090441;
    /**
     * Lower and Lower0 entries alternate in the source yet form two ascending runs. Lower A to Z
     * spans 0x7f0900b8 to 0x7f09029c. Lower A0 to E0 spans 0x7f090442 to 0x7f0904ba, starting one
     * above upper-case Z.
     */
    public static int viewIdLowerA = 0x7f0900b8;
    public static int viewIdLowerA0 = 0x7f090442;
    public static int viewIdLowerB = 0x7f0900cd;
    public static int viewIdLowerB0 = 0x7f090443;
    public static int viewIdLowerC = 0x7f0900d3;
    public static int viewIdLowerC0 = 0x7f090444;
    public static int viewIdLowerD = 0x7f0900ef;
    public static int viewIdLowerD0 = 0x7f09046c;
    public static int viewIdLowerE = 0x7f0900f8;
    public static int viewIdLowerE0 = 0x7f0904ba;
    public static int viewIdLowerF = 0x7f090120;
    /**
     * From F onward, the Lower entries have no 0 partner.
     */
    public static int viewIdLowerG = 0x7f090122;
    public static int viewIdLowerH = 0x7f090123;
    public static int viewIdLowerI = 0x7f090193;
    public static int viewIdLowerJ = 0x7f0901f5;
    public static int viewIdLowerK = 0x7f09024f;
    public static int viewIdLowerL = 0x7f090250;
    public static int viewIdLowerM = 0x7f090251;
    public static int viewIdLowerN = 0x7f090254;
    public static int viewIdLowerO = 0x7f090256;
    public static int viewIdLowerP = 0x7f090257;
    public static int viewIdLowerQ = 0x7f090259;
    public static int viewIdLowerR = 0x7f090260;
    public static int viewIdLowerS = 0x7f090286;
    public static int viewIdLowerT = 0x7f090288;
    public static int viewIdLowerU = 0x7f090289;
    public static int viewIdLowerV = 0x7f09028a;
    public static int viewIdLowerW = 0x7f09028b;
    public static int viewIdLowerX = 0x7f09029a;
    public static int viewIdLowerY = 0x7f09029b;
    public static int viewIdLowerZ = 0x7f09029c;
}
