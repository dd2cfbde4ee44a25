/*
 * Names the Koin qualifiers under which the logo resource ids are registered.
 */
package p5

enum class GdprArgKey {
    IV_LOGO_DRAWABLE_RES_ID,
    TV_LOGO_STRING_RES_ID
}
