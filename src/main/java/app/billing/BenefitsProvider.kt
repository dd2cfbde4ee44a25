package app.billing

import android.content.Context
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp

/**
 * The sibling apps of the company that share one Premium subscription with this app.
 */
class BenefitsProvider(private val context: Context) {

    /**
     * Apps where a Premium subscription bought here also counts (every sibling but this app).
     */
    fun appBenefits(): List<CompanyApp> =
        CompanyApp.all.filter { app -> app.packageName != context.packageName }

    /**
     * Apps whose Premium subscription can be linked to this app (every sibling but this app).
     */
    fun benefitsProviderApps(): List<CompanyApp> =
        CompanyApp.all.filter { app -> app.packageName != context.packageName }
}
