/*
 * Holds an Android Context privately and exposes no members.
 */
package consent

import android.content.Context

class ConsentContext(private val context: Context)
