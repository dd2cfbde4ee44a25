/*
 * Holds an installation's fid and auth token, and either one may be null.
 */
package firebase.installations

data class FirebaseInstallationId(
  val fid: String?,
  val authToken: String?
)
