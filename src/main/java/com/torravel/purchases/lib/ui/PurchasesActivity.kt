/*
 * Sets the purchases_activity layout and adds a new PurchasesFragment to its ViewIds.fragment
 * container in one committed transaction.
 */
package com.torravel.purchases.lib.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import resources.LayoutIds
import resources.ViewIds

class PurchasesActivity : AppCompatActivity() {
    companion object {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.purchases_activity)

        val ft = supportFragmentManager.beginTransaction()
        ft.add(ViewIds.fragment, PurchasesFragment.newInstance())
        ft.commit()
    }
}
