/*
 * Collects named int ids in two kinds of static field. Most are non-final ints with fixed literal
 * values that any class may reassign. The six final fields at the end copy their values from the
 * R.string class when this class is initialised and cannot be reassigned afterwards. Callers read
 * either kind by field name.
 */
package app.res;

/**
 * The class is final and has only static members; its implicit public constructor still allows
 * instances, which hold no state.
 */
public final class StringIds {

    /**
     * Four runs interleave here, each ascending by letter. Lower (0x7f060066 to 0x7f0601d2) sits
     * below upper-case (0x7f060216 to 0x7f060287). Upper-case sits below Lower0 (0x7f060288 to
     * 0x7f060301), which sits below upper-case 0 (0x7f060303 to 0x7f060317).
     */
    public static int stringIdA = 0x7f060216;
    /**
     * Only A0 to G0 exist among the upper-case 0 entries, so after G the pairs stop and H to Z
     * stand alone.
     */
    public static int stringIdA0 = 0x7f060303;
    public static int stringIdB = 0x7f060217;
    public static int stringIdB0 = 0x7f060309;
    public static int stringIdC = 0x7f060218;
    public static int stringIdC0 = 0x7f06030f;
    public static int stringIdD = 0x7f06021e;
    public static int stringIdD0 = 0x7f060310;
    public static int stringIdE = 0x7f060221;
    public static int stringIdE0 = 0x7f060311;
    public static int stringIdF = 0x7f060226;
    public static int stringIdF0 = 0x7f060312;
    public static int stringIdG = 0x7f060227;
    public static int stringIdG0 = 0x7f060317;
    public static int stringIdH = 0x7f060228;
    public static int stringIdI = 0x7f060229;
    public static int stringIdJ = 0x7f06022a;
    public static int stringIdK = 0x7f06022b;
    public static int stringIdL = 0x7f06022c;
    public static int stringIdM = 0x7f06022d;
    public static int stringIdN = 0x7f06022e;
    public static int stringIdO = 0x7f06022f;
    /**
     * The upper-case run does not take every number: O is 0x7f06022f and P is 0x7f060233.
     */
    public static int stringIdP = 0x7f060233;
    public static int stringIdQ = 0x7f060234;
    public static int stringIdR = 0x7f060259;
    public static int stringIdS = 0x7f06025a;
    public static int stringIdT = 0x7f06025b;
    public static int stringIdU = 0x7f06025c;
    public static int stringIdV = 0x7f06025e;
    public static int stringIdW = 0x7f06025f;
    public static int stringIdX = 0x7f060261;
    public static int stringIdY = 0x7f060267;
    public static int stringIdZ = 0x7f060287;
    /**
     * Every Lower letter from a to z has a Lower0 partner, unlike the upper-case run.
     */
    public static int stringIdLowerA = 0x7f060066;
    public static int stringIdLowerA0 = 0x7f060288;
    public static int stringIdLowerB = 0x7f060067;
    public static int stringIdLowerB0 = 0x7f06028a;
    public static int stringIdLowerC = 0x7f060068;
    public static int stringIdLowerC0 = 0x7f06028e;
    public static int stringIdLowerD = 0x7f06006d;
    public static int stringIdLowerD0 = 0x7f06028f;
    public static int stringIdLowerE = 0x7f06006e;
    public static int stringIdLowerE0 = 0x7f060290;
    public static int stringIdLowerF = 0x7f060070;
    public static int stringIdLowerF0 = 0x7f06029c;
    public static int stringIdLowerG = 0x7f060071;
    public static int stringIdLowerG0 = 0x7f06029d;
    public static int stringIdLowerH = 0x7f060075;
    public static int stringIdLowerH0 = 0x7f06029e;
    public static int stringIdLowerI = 0x7f060079;
    public static int stringIdLowerI0 = 0x7f06029f;
    public static int stringIdLowerJ = 0x7f06007a;
    public static int stringIdLowerJ0 = 0x7f0602a0;
    public static int stringIdLowerK = 0x7f06007f;
    public static int stringIdLowerK0 = 0x7f0602b6;
    public static int stringIdLowerL = 0x7f060085;
    public static int stringIdLowerL0 = 0x7f0602b8;
    public static int stringIdLowerM = 0x7f06008e;
    public static int stringIdLowerM0 = 0x7f0602ca;
    public static int stringIdLowerN = 0x7f06008f;
    public static int stringIdLowerN0 = 0x7f0602d5;
    public static int stringIdLowerO = 0x7f060095;
    public static int stringIdLowerO0 = 0x7f0602d6;
    public static int stringIdLowerP = 0x7f0600b8;
    public static int stringIdLowerP0 = 0x7f0602d7;
    public static int stringIdLowerQ = 0x7f0600bc;
    public static int stringIdLowerQ0 = 0x7f0602e9;
    public static int stringIdLowerR = 0x7f0600cc;
    public static int stringIdLowerR0 = 0x7f0602ee;
    public static int stringIdLowerS = 0x7f0600ef;
    public static int stringIdLowerS0 = 0x7f0602f4;
    public static int stringIdLowerT = 0x7f0600f1;
    public static int stringIdLowerT0 = 0x7f0602f7;
    public static int stringIdLowerU = 0x7f0600f3;
    public static int stringIdLowerU0 = 0x7f0602f9;
    public static int stringIdLowerV = 0x7f0600f4;
    public static int stringIdLowerV0 = 0x7f0602fd;
    public static int stringIdLowerW = 0x7f06014b;
    public static int stringIdLowerW0 = 0x7f0602fe;
    public static int stringIdLowerX = 0x7f0601cb;
    public static int stringIdLowerX0 = 0x7f0602ff;
    public static int stringIdLowerY = 0x7f0601cc;
    public static int stringIdLowerY0 = 0x7f060300;
    public static int stringIdLowerZ = 0x7f0601d2;
    public static int stringIdLowerZ0 = 0x7f060301;

    /**
     * Unlike the fields above, these are final copies of R.string values, fixed once StringIds is
     * initialised, so assigning to them does not compile.
     */
    public static final int openGooglePlayConsent = com.alrofen.zaragoza.bustranviacercanias.R.string.openGooglePlayConsent;
    public static final int confirm = com.alrofen.zaragoza.bustranviacercanias.R.string.confirm;
    public static final int cancel = com.alrofen.zaragoza.bustranviacercanias.R.string.cancel;
    public static final int technicalReport = com.alrofen.zaragoza.bustranviacercanias.R.string.technicalReport;
    public static final int sendEmail = com.alrofen.zaragoza.bustranviacercanias.R.string.sendEmail;
    public static final int noAppForUrl = com.alrofen.zaragoza.bustranviacercanias.R.string.noAppForUrl;
}
