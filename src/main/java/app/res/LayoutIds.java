/*
 * Maps names to int ids through public static fields that are not final. Callers read the class
 * like a lookup table, and any code may swap an entry at run time. Because the fields are
 * non-final, they are not constant expressions, so a switch cannot use them as case labels.
 * Compiled readers fetch the field itself rather than a copied literal, so a change here reaches
 * them without recompiling them.
 */
package app.res;

/**
 * A final class with no declared constructor still gets the implicit public one, so it can be
 * instantiated, even though every member is static.
 */
public final class LayoutIds {

    /**
     * The 26 upper-case entries ascend from 0x7f030207 to 0x7f030374.
     */
    public static int layoutIdA = 0x7f030207;
    public static int layoutIdB = 0x7f030268;
    public static int layoutIdC = 0x7f030269;
    public static int layoutIdD = 0x7f0302e5;
    public static int layoutIdE = 0x7f030303;
    public static int layoutIdF = 0x7f030308;
    public static int layoutIdG = 0x7f030309;
    public static int layoutIdH = 0x7f030316;
    public static int layoutIdI = 0x7f030317;
    public static int layoutIdJ = 0x7f03031c;
    public static int layoutIdK = 0x7f03031e;
    public static int layoutIdL = 0x7f030321;
    public static int layoutIdM = 0x7f03032a;
    public static int layoutIdN = 0x7f030361;
    public static int layoutIdO = 0x7f030364;
    public static int layoutIdP = 0x7f030365;
    public static int layoutIdQ = 0x7f030367;
    public static int layoutIdR = 0x7f030368;
    public static int layoutIdS = 0x7f030369;
    public static int layoutIdT = 0x7f03036a;
    public static int layoutIdU = 0x7f03036b;
    public static int layoutIdV = 0x7f03036f;
    public static int layoutIdW = 0x7f030370;
    public static int layoutIdX = 0x7f030371;
    public static int layoutIdY = 0x7f030373;
    public static int layoutIdZ = 0x7f030374;
    /**
     * Lower and Lower0 entries alternate in the source but form two separate ascending runs. Lower
     * A to Z runs from 0x7f030031 to 0x7f0301e4, below every upper-case value. Lower A0 to U0 runs
     * from 0x7f030377 to 0x7f030515, above every upper-case value. V to Z have no 0 partner.
     */
    public static int layoutIdLowerA = 0x7f030031;
    public static int layoutIdLowerA0 = 0x7f030377;
    public static int layoutIdLowerB = 0x7f030041;
    public static int layoutIdLowerB0 = 0x7f03039c;
    public static int layoutIdLowerC = 0x7f030049;
    public static int layoutIdLowerC0 = 0x7f0303a0;
    public static int layoutIdLowerD = 0x7f030061;
    public static int layoutIdLowerD0 = 0x7f0303ef;
    public static int layoutIdLowerE = 0x7f030082;
    public static int layoutIdLowerE0 = 0x7f03043b;
    public static int layoutIdLowerF = 0x7f030083;
    public static int layoutIdLowerF0 = 0x7f03043c;
    public static int layoutIdLowerG = 0x7f030085;
    public static int layoutIdLowerG0 = 0x7f03043d;
    public static int layoutIdLowerH = 0x7f0300c2;
    public static int layoutIdLowerH0 = 0x7f03043e;
    public static int layoutIdLowerI = 0x7f0300d1;
    public static int layoutIdLowerI0 = 0x7f03045a;
    public static int layoutIdLowerJ = 0x7f0300e0;
    public static int layoutIdLowerJ0 = 0x7f03045b;
    public static int layoutIdLowerK = 0x7f0300e4;
    public static int layoutIdLowerK0 = 0x7f03045c;
    public static int layoutIdLowerL = 0x7f030109;
    public static int layoutIdLowerL0 = 0x7f03045d;
    public static int layoutIdLowerM = 0x7f03010a;
    public static int layoutIdLowerM0 = 0x7f03045e;
    public static int layoutIdLowerN = 0x7f03010c;
    public static int layoutIdLowerN0 = 0x7f03045f;
    public static int layoutIdLowerO = 0x7f03010e;
    public static int layoutIdLowerO0 = 0x7f030460;
    public static int layoutIdLowerP = 0x7f03011c;
    public static int layoutIdLowerP0 = 0x7f03047d;
    public static int layoutIdLowerQ = 0x7f03011e;
    public static int layoutIdLowerQ0 = 0x7f0304bb;
    public static int layoutIdLowerR = 0x7f030125;
    public static int layoutIdLowerR0 = 0x7f0304d9;
    public static int layoutIdLowerS = 0x7f03012c;
    public static int layoutIdLowerS0 = 0x7f0304e4;
    public static int layoutIdLowerT = 0x7f030133;
    public static int layoutIdLowerT0 = 0x7f030511;
    public static int layoutIdLowerU = 0x7f0301b5;
    public static int layoutIdLowerU0 = 0x7f030515;
    public static int layoutIdLowerV = 0x7f0301b7;
    public static int layoutIdLowerW = 0x7f0301b8;
    public static int layoutIdLowerX = 0x7f0301b9;
    public static int layoutIdLowerY = 0x7f0301bc;
    public static int layoutIdLowerZ = 0x7f0301e4;
}
