/*
 * Converts a Firebase user into the app's User: id, anonymous flag, name, email, and photo URL as
 * text or null.
 */
package mapper

import com.alrofen.transit.shared.mvp.domain.entities.Mapper
import com.alrofen.transit.shared.mvp.domain.entities.User
import com.google.firebase.auth.FirebaseUser

object UserMapper : Mapper<FirebaseUser, User>() {

    override fun mapFrom(from: FirebaseUser): User {
        return User(
            from.uid,
            from.isAnonymous,
            from.displayName,
            from.email,
            from.photoUrl?.toString()
        )
    }
}
