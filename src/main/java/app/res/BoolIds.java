/*
 * A flat table of named int ids kept in public static fields, with no methods; callers read a
 * field by name. The fields are not final, so they are not constant expressions. They cannot serve
 * as switch case labels, and each read fetches the current value, which any class may have
 * reassigned.
 */
package app.res;

public final class BoolIds {

    /**
     * The upper-case entries ascend from 0x7f120142 to 0x7f12023b but skip some numbers; for
     * example, C to D skips 0x7f120144.
     */
    public static int boolIdA = 0x7f120142;
    public static int boolIdB = 0x7f120143;
    public static int boolIdC = 0x7f120145;
    public static int boolIdD = 0x7f120146;
    public static int boolIdE = 0x7f120147;
    public static int boolIdF = 0x7f12014e;
    public static int boolIdG = 0x7f120152;
    public static int boolIdH = 0x7f120153;
    public static int boolIdI = 0x7f120154;
    public static int boolIdJ = 0x7f120155;
    public static int boolIdK = 0x7f120156;
    public static int boolIdL = 0x7f120157;
    public static int boolIdM = 0x7f120158;
    public static int boolIdN = 0x7f120159;
    public static int boolIdO = 0x7f120199;
    public static int boolIdP = 0x7f12023b;
    /**
     * The Lower entries ascend from 0x7f12003f to 0x7f120141, so each one sits below every
     * upper-case entry.
     */
    public static int boolIdLowerA = 0x7f12003f;
    public static int boolIdLowerB = 0x7f12007b;
    public static int boolIdLowerC = 0x7f12007c;
    public static int boolIdLowerD = 0x7f12007d;
    public static int boolIdLowerE = 0x7f12007e;
    public static int boolIdLowerF = 0x7f12009d;
    public static int boolIdLowerG = 0x7f12009f;
    public static int boolIdLowerH = 0x7f1200fb;
    public static int boolIdLowerI = 0x7f12011a;
    public static int boolIdLowerJ = 0x7f12011b;
    public static int boolIdLowerK = 0x7f12011c;
    public static int boolIdLowerL = 0x7f120126;
    public static int boolIdLowerM = 0x7f12012f;
    public static int boolIdLowerN = 0x7f120130;
    public static int boolIdLowerO = 0x7f120131;
    public static int boolIdLowerP = 0x7f120132;
    public static int boolIdLowerQ = 0x7f120133;
    public static int boolIdLowerR = 0x7f120134;
    public static int boolIdLowerS = 0x7f120138;
    public static int boolIdLowerT = 0x7f120139;
    public static int boolIdLowerU = 0x7f12013c;
    public static int boolIdLowerV = 0x7f12013d;
    public static int boolIdLowerW = 0x7f12013e;
    public static int boolIdLowerX = 0x7f12013f;
    public static int boolIdLowerY = 0x7f120140;
    public static int boolIdLowerZ = 0x7f120141;
}
