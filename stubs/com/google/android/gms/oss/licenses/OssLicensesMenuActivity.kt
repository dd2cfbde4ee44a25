// Stand-in for play-services-oss-licenses' OssLicensesMenuActivity (not served). Lists the
// libraries named in res/raw/third_party_license_metadata ("offset:length name" lines, written by
// tools/third_party_licenses.py from the pom and the libraries' own POMs); a tap shows that
// library's part of res/raw/third_party_licenses.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {

    companion object {
        private var activityTitle: String? = null

        @JvmStatic
        fun setActivityTitle(title: String) {
            activityTitle = title
        }
    }

    private class Entry(val offset: Int, val length: Int, val name: String) {
        override fun toString() = name
    }

    private fun raw(name: String): ByteArray {
        val id = resources.getIdentifier(name, "raw", packageName)
        if (id == 0) return ByteArray(0)
        return resources.openRawResource(id).use { it.readBytes() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityTitle?.let { title = it }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val entries = String(raw("third_party_license_metadata")).lines().mapNotNull { line ->
            val space = line.indexOf(' ')
            val range = if (space > 0) line.substring(0, space).split(':') else emptyList()
            if (range.size != 2) null
            else Entry(range[0].toInt(), range[1].toInt(), line.substring(space + 1))
        }
        val licenses = raw("third_party_licenses")

        setContentView(resources.getIdentifier("libraries_social_licenses_license_menu_activity", "layout", packageName))
        val list = findViewById<ListView>(resources.getIdentifier("licenseList", "id", packageName))
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries)
        // A tap opens a dialog in this activity, where the library's menu starts its own
        // OssLicensesActivity for the chosen license.
        list.setOnItemClickListener { _, _, position, _ ->
            val entry = entries[position]
            val text = TextView(this)
            text.setTextIsSelectable(true)
            text.setPadding(48, 24, 48, 0)
            text.text = String(licenses, entry.offset, entry.length)
            AlertDialog.Builder(this).setTitle(entry.name).setView(text)
                .setPositiveButton(android.R.string.ok, null).show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
