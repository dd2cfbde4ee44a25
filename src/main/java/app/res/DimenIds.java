/*
 * Eleven int ids in non-final static fields, ascending from 0x7f0700d8 to 0x7f070165; any class
 * may overwrite them, and readers then see the new value.
 */
package app.res;

public final class DimenIds {

    public static int dimenIdLowerA = 0x7f0700d8;
    public static int dimenIdLowerB = 0x7f070123;
    public static int dimenIdLowerC = 0x7f070125;
    public static int dimenIdLowerD = 0x7f070139;
    public static int dimenIdLowerE = 0x7f07013a;
    public static int dimenIdLowerF = 0x7f07013b;
    public static int dimenIdLowerG = 0x7f070144;
    public static int dimenIdLowerH = 0x7f070145;
    public static int dimenIdLowerI = 0x7f070147;
    public static int dimenIdLowerJ = 0x7f07014d;
    public static int dimenIdLowerK = 0x7f070165;
}
