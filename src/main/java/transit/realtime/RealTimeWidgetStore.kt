/*
 * Storage contract for real-time widget entities: save one, remove one by app widget id, and list
 * all.
 */
package transit.realtime

import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoRealTimeWidget

interface RealTimeWidgetStore {

    fun saveWidget(realTimeWidgetEntity: LorlazoRealTimeWidget)

    fun remove(appWidgetId: Int)

    fun getWidgets(): List<LorlazoRealTimeWidget>
}
