/*
 * Holds 38 named int ids in public static fields that are not final, so any class may reassign
 * them and a switch cannot use them as case labels; callers simply read them by name.
 */
package app.res;

public final class ThemeIds {

    /**
     * The twelve upper-case entries ascend from 0x7f13047b to 0x7f1304d0.
     */
    public static int themeIdA = 0x7f13047b;
    public static int themeIdB = 0x7f13047c;
    public static int themeIdC = 0x7f13047e;
    public static int themeIdD = 0x7f130481;
    public static int themeIdE = 0x7f130482;
    public static int themeIdF = 0x7f130483;
    public static int themeIdG = 0x7f13049b;
    public static int themeIdH = 0x7f1304a6;
    public static int themeIdI = 0x7f1304a8;
    public static int themeIdJ = 0x7f1304c4;
    public static int themeIdK = 0x7f1304cc;
    public static int themeIdL = 0x7f1304d0;
    /**
     * All Lower entries, from 0x7f130125 up to 0x7f13047a, fall below every upper-case value;
     * Lower Z at 0x7f13047a is one below upper-case A.
     */
    public static int themeIdLowerA = 0x7f130125;
    public static int themeIdLowerB = 0x7f13015d;
    public static int themeIdLowerC = 0x7f1301c0;
    public static int themeIdLowerD = 0x7f1301ef;
    public static int themeIdLowerE = 0x7f130261;
    public static int themeIdLowerF = 0x7f13028f;
    public static int themeIdLowerG = 0x7f130360;
    public static int themeIdLowerH = 0x7f1303a1;
    public static int themeIdLowerI = 0x7f1303a2;
    public static int themeIdLowerJ = 0x7f1303a3;
    public static int themeIdLowerK = 0x7f1303a5;
    public static int themeIdLowerL = 0x7f1303a6;
    public static int themeIdLowerM = 0x7f1303a7;
    public static int themeIdLowerN = 0x7f1303aa;
    public static int themeIdLowerO = 0x7f1303ab;
    public static int themeIdLowerP = 0x7f13042c;
    public static int themeIdLowerQ = 0x7f13042e;
    public static int themeIdLowerR = 0x7f130431;
    public static int themeIdLowerS = 0x7f130459;
    public static int themeIdLowerT = 0x7f13045a;
    public static int themeIdLowerU = 0x7f130462;
    public static int themeIdLowerV = 0x7f13046e;
    public static int themeIdLowerW = 0x7f130474;
    public static int themeIdLowerX = 0x7f130470;
    public static int themeIdLowerY = 0x7f130475;
    public static int themeIdLowerZ = 0x7f13047a;
}
