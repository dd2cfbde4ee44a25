/*
 * Gets the context's default NFC adapter lazily, on first access.
 */
package app.auth

import android.content.Context
import android.nfc.NfcAdapter
import app.transit.data.NfcProvider

class NfcSource(val context: Context) : NfcProvider {

    private val nfcAdapter by lazy { NfcAdapter.getDefaultAdapter(context) }
}
