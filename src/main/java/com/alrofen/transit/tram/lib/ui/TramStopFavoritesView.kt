/*
 * Shows the user's favourite tram stops in a list alongside a stop search field with suggestions,
 * and passes the user's actions to a presenter resolved through Koin. Setup runs in onFirstAttach
 * in this order: the presenter is bound for start and stop events, the two tutorial overlays and
 * the search field are wired, the list gets its layout and adapter, and only then are stops
 * loaded. The presenter answers through the TramStopsView methods. showStops refills the search
 * suggestions and updateItems refreshes the list. A removal request opens a confirmation dialog
 * before the presenter deletes the stop.
 */
package com.alrofen.transit.tram.lib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.alrofen.transit.shared.lib.ui.CustomConstraintLayoutView
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.shared.mvp.presenter.OpenCloseListener
import com.alrofen.transit.tram.R
import com.alrofen.transit.tram.databinding.ViewTramStopFavoritesBinding
import com.alrofen.transit.tram.mvp.domain.entities.TramStopInfo
import app.map.ui.AutocompleteConfigurator
import app.map.ui.AutocompleteSetup
import app.map.ui.BasicTutorial
import app.map.ui.DragTutorial
import app.map.ui.PresenterHolder
import app.map.ui.PresenterLink
import list.DefaultItemDiffCallback as GenericDiffCallback
import app.report.hideKeyboard
import list.CleanListTouchCallback
import list.GenericListAdapter
import contract.TramNavigator
import androidx.appcompat.content.res.AppCompatResources
import com.afollestad.materialdialogs.MaterialDialog
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.mp.KoinPlatformTools
import app.favorites2.TramActivityNavigator
import app.tram.TramStopFavoritesPresenter
import java.util.Comparator
import com.alrofen.transit.shared.R as SharedR

class TramStopFavoritesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CustomConstraintLayoutView(context, attrs, defStyleAttr), AutocompleteConfigurator<TramStopInfo>,
    PresenterLink, TramStopFavoritesPresenter.TramStopsView, KoinComponent {

    private val dragTutorial = DragTutorial()
    private val basicTutorial = BasicTutorial()
    fun setDragTutorialGroup(group: Group, tutorialArrowIv: ImageView) {
        dragTutorial.bind(group, tutorialArrowIv)
    }

    fun setBasicTutorialGroup(group: Group) {
        basicTutorial.bind(group)
    }

    private val autocompleteSetup = AutocompleteSetup<TramStopInfo>()
    override fun configure(
        context: Context,
        autoCompleteTextView: AutoCompleteTextView,
        failMessage: String,
        layoutResId: Int,
        viewMapper: (View?, TramStopInfo) -> View,
        toStringConverter: (TramStopInfo) -> String,
        onClickAction: (TramStopInfo) -> Unit,
        sortingComparator: Comparator<TramStopInfo>?,
    ) {
        autocompleteSetup.configure(
            context,
            autoCompleteTextView,
            failMessage,
            layoutResId,
            viewMapper,
            toStringConverter,
            onClickAction,
            sortingComparator,
        )
    }

    private val presenterHolder = PresenterHolder()
    fun attachPresenter(presenter: OpenCloseListener) {
        presenterHolder.bind(presenter)
    }

    /**
     * Replaces the search field's suggestion items with the given array.
     */
    fun setItems(items: Array<TramStopInfo>) {
        autocompleteSetup.bindItems(
            items = items,
        )
    }

    // Inject: resolved from the component's own scope if it has one, else from the root scope
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    val presenter: TramStopFavoritesPresenter by lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        // Inside this lambda, this is the view itself, so the view is the parameter handed to the
        // presenter's definition.
        val parameters: () -> ParametersHolder = { parametersOf(this) }
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get<TramStopFavoritesPresenter>(TramStopFavoritesPresenter::class, null, parameters)
    }

    /**
     * This is built during construction, so reading presenter here resolves the lazy presenter
     * when the view is created rather than on first attach. The same presenter serves as both the
     * item callbacks and the touch callback.
     */
    val listAdapter: GenericListAdapter<TramStopInfo, TramStopInfoViewHolder> =
        GenericListAdapter(
            layoutId = R.layout.view_tram_stop_list_item,
            viewHolder = TramStopInfoViewHolder::class.java,
            callbacks = presenter,
            diffCallback = GenericDiffCallback(),
        ).apply {
            setTouchCallback(CleanListTouchCallback(presenter, true, false, false))
        }

    /**
     * Inflated with this view as the parent, so the layout's children belong to this view; every
     * binding field used below depends on it.
     */
    private var binding: ViewTramStopFavoritesBinding =
        ViewTramStopFavoritesBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Each read returns a new navigator built on the current context.
     */
    override val navigator: TramNavigator
        get() = TramActivityNavigator(context)

    override val basePresenter: BasePresenter get() = presenter

    override fun showStops(stops: List<TramStopInfo>) {
        // Stops from the presenter become the search suggestions, not the visible list; the list
        // changes only through updateItems.
        setItems(stops.toTypedArray())
    }

    override fun updateItems(items: List<TramStopInfo>) {
        listAdapter.updateItems(items)
    }

    override fun notifyItemRemoved(position: Int) {
        context?.let {
            // Nothing is removed here: the dialog asks for confirmation, and only the positive
            // button tells the presenter to delete the stop at position, while cancel leaves the
            // list as it is.
            MaterialDialog(it)
                .icon(
                    null,
                    AppCompatResources.getDrawable(
                        it,
                        SharedR.drawable.ic_13_butt_star,
                    )!!,
                ).message(
                    SharedR.string.tram_favorites_delete_message,
                )
                .title(
                    SharedR.string.tram_favorites_delete_title,
                )
                .positiveButton(
                    SharedR.string.sure_yes,
                ) {
                    presenter.removeStopAt(position)
                }
                .negativeButton(
                    SharedR.string.button_cancel,
                )
                .show()
        }
    }

    /**
     * The empty-state message is the basic tutorial overlay, so hiding or showing it toggles that
     * group.
     */
    override fun hideEmptyMessage() {
        basicTutorial.hideBasicTutorial()
    }

    override fun showEmptyMessage() {
        basicTutorial.showBasicTutorial()
    }

    override fun showTutorial() {
        dragTutorial.showDragTutorialIfHidden()
    }

    override fun hideTutorial() {
        dragTutorial.hideDragTutorial()
    }

    /**
     * Lifecycle calls pass through presenterHolder to the presenter bound in onFirstAttach.
     */
    override fun onStart() {
        presenterHolder.onStart()
    }

    /**
     * The open keyboard takes the header's room, so the header hides while it is shown.
     */
    fun onKeyboardShown() {
        binding.headerGroup.visibility = View.GONE
    }

    fun onKeyboardHidden() {
        // Restores the header hidden by onKeyboardShown.
        binding.headerGroup.visibility = View.VISIBLE
    }

    override fun onStop() {
        presenterHolder.onStop()
    }

    override fun onFirstAttach() {
        attachPresenter(presenter)
        setDragTutorialGroup(binding.dragTutorialGroup, binding.dragTutorialArrowIv)
        setBasicTutorialGroup(binding.basicTutorialGroup)

        // Suggestion rows show the trimmed description, while the text converter returns the
        // untrimmed one; picking a suggestion closes the keyboard and navigates to that stop by
        // id.
        configure(
            context,
            binding.stopCodeEt,
            context.getString(R.string.tram_favorites_search_failed),
            R.layout.view_tram_stop_autocomplete_item,
            { view, item ->
                val tv = view!!.findViewById<TextView>(R.id.stop_tv)
                tv.text = item.description.trim()
                view
            },
            { item -> item.description },
            { item ->
                (context as AppCompatActivity).hideKeyboard()
                presenter.navigateToStop(item.id)
            },
        )

        // The list is laid out vertically with a divider between rows before the adapter is
        // attached.
        binding.favoritesList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.favoritesList.addItemDecoration(
            DividerItemDecoration(
                binding.favoritesList.context,
                DividerItemDecoration.VERTICAL,
            ),
        )
        binding.favoritesList.adapter = listAdapter
        // Loading comes last, so any callback it causes reaches a view whose list, search field
        // and tutorials are already wired.
        presenter.loadStops()
    }
}
