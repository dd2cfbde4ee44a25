package request

import android.content.Context

/** What a request's mappers read: the context it is made in. */
class Options(val context: Context)
