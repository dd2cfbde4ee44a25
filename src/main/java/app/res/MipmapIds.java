/*
 * A single int id, 0x7f100000, in a reassignable static field.
 */
package app.res;

public final class MipmapIds {

    public static int mipmapIdLowerA = 0x7f100000;
}
