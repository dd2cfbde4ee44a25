/*
 * Closed set of navigation targets. Auth nests the three sign-in screens so a when can match them
 * as one group.
 */
package app.home

sealed class Destination {
    object Welcome : Destination()
    sealed class Auth : Destination() {
        object LoginScreen : Auth()
        object RegisterScreen : Auth()
        object ForgotPasswordScreen : Auth()
    }
    object Home : Destination()
    object Settings : Destination()
}
