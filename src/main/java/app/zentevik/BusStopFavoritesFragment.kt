/*
 * Shows a removable list of bus stops and a stop search field whose autocomplete suggestions are
 * filled by a presenter resolved through Koin. View setup runs in onViewCreated, on every view
 * creation: it binds the presenter, both tutorial groups and the search field, and attaches the
 * list. Data loading waits for onFirstResume, which calls loadStops. The presenter answers through
 * the BusStopsView callbacks: showStops fills the suggestions, updateItems fills the rows, the
 * tutorial calls toggle the groups, and notifyStopRemoved asks the user to confirm. View access is
 * valid only between onCreateView and onDestroyView.
 */
package app.zentevik

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import busres.LayoutIdConstants
import busres.StringRes
import busres.ViewIds
import navigation.Navigator
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf
import app.bus.presenter.BusStopsPresenter
import sharedres.DialogStrings
import sharedres.FavoriteIconResources
import com.alrofen.transit.bus.databinding.FragmentBusStopFavoritesBinding
import com.alrofen.transit.bus.lib.ui.viewholder.BusStopInfoHolder
import com.alrofen.transit.shared.lib.ui.BasePresenterFragment
import list.DefaultItemDiffCallback as StopInfoDiffCallback
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.shared.mvp.presenter.OpenCloseListener
import favorites.firestore.BusLineNavigator
import favorites.firestore.LineLabelBinder
import androidx.core.content.ContextCompat as ContextDrawables
import app.map.ui.AutocompleteConfigurator
import app.map.ui.AutocompleteSetup
import app.map.ui.BasicTutorial
import app.map.ui.DragTutorial
import app.map.ui.PresenterHolder
import app.map.ui.PresenterLink
import list.CleanListTouchCallback
import list.GenericListAdapter
import com.afollestad.materialdialogs.MaterialDialog as DialogWrapper
import app.report.hideKeyboard
import java.util.Comparator
import kotlin.LazyThreadSafetyMode

class BusStopFavoritesFragment : BasePresenterFragment(), PresenterLink,
    BusStopsPresenter.BusStopsView, AutocompleteConfigurator<StopInfo> {

    companion object {
        fun create(): BusStopFavoritesFragment {
            return BusStopFavoritesFragment()
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; the fragment must not touch it outside
     * that window.
     */
    private var binding: FragmentBusStopFavoritesBinding? = null
    /**
     * The non-null assertion throws if the view does not exist.
     */
    private fun requireBinding(): FragmentBusStopFavoritesBinding = binding!!

    /**
     * attachPresenter binds the listener that startPresenter and stopPresenter then forward
     * onStart and onStop to.
     */
    private val presenterDelegate = PresenterHolder()

    // Resolved through Koin, with this fragment passed as injection parameter
    val presenter: BusStopsPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<BusStopsPresenter> { parametersOf(this) }
    }

    private val basicTutorial = BasicTutorial()

    private val dragTutorial = DragTutorial()

    /**
     * Filled by configure in onViewCreated; setItems swaps its suggestion array.
     */
    private val stopList = AutocompleteSetup<StopInfo>()

    /**
     * Looked up on first use, which happens when a suggestion row shows its line labels.
     */
    val helper: LineLabelBinder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<LineLabelBinder>()
    }

    /**
     * Reading presenter in this initializer resolves it through Koin during construction, so
     * presenter must be declared above this field. The same presenter instance goes to both the
     * adapter and the touch callback.
     */
    private val adapter = GenericListAdapter<StopInfo, BusStopInfoHolder>(
        LayoutIdConstants.busStopItem, BusStopInfoHolder::class.java, presenter,
        StopInfoDiffCallback()
    ).apply {
        attachTouchCallback(
            CleanListTouchCallback(presenter, true, false, false)
        )
    }

    override fun configure(
        context: Context,
        autoCompleteTextView: AutoCompleteTextView,
        failMessage: String,
        layoutResId: Int,
        viewMapper: Function2<View?, StopInfo, View>,
        toStringConverter: Function1<StopInfo, String>,
        onClickAction: Function1<StopInfo, Unit>,
        sortingComparator: Comparator<StopInfo>?
    ) {
        // Only forwards to stopList; onViewCreated supplies the field, the row mapper, the text
        // converter and the click action.
        stopList.configure(
            context, autoCompleteTextView, failMessage,
            layoutResId, viewMapper, toStringConverter, onClickAction, sortingComparator
        )
    }

    override fun showStops(stops: List<StopInfo>) {
        // Stops passed here feed the search suggestions; the list rows come from updateItems.
        setItems(stops.toTypedArray())
    }

    /**
     * Clearing tutorials is met by hiding the basic tutorial group.
     */
    override fun clearTutorials() {
        basicTutorial.hideBasicTutorial()
    }

    override fun showReorderTutorial() {
        dragTutorial.showDragTutorialIfHidden()
    }

    /**
     * Despite the name, nothing has been removed yet: this opens a confirmation dialog, and
     * removeStop runs only from the positive button. Returns early when context is null, that is
     * when the fragment is detached.
     */
    override fun notifyStopRemoved(position: Int) {
        val context = context ?: return
        // Throws if the remove icon drawable cannot be resolved.
        val icon = ContextDrawables.getDrawable(context, FavoriteIconResources.removeIcon)!!
        DialogWrapper(context)
            .icon(drawable = icon)
            .title(DialogStrings.removeTitle)
            .message(DialogStrings.removeMessage)
            .positiveButton(DialogStrings.confirm) {
                // Reuses the position captured when the dialog opened.
                presenter.removeStop(position)
            }
            .negativeButton(DialogStrings.cancel)
            .show()
    }

    override fun hideTutorials() {
        dragTutorial.hideDragTutorial()
    }

    /**
     * The add-stop tutorial request is met by showing the basic tutorial group.
     */
    override fun showAddStopTutorial() {
        basicTutorial.showBasicTutorial()
    }

    override fun getPresenter(): BasePresenter {
        return presenter
    }

    fun attachBasicTutorial(group: Group) {
        basicTutorial.bind(group)
    }

    fun startPresenter() {
        presenterDelegate.onStart()
    }

    fun attachDragTutorial(group: Group, tutorialArrowIv: ImageView) {
        dragTutorial.bind(group, tutorialArrowIv)
    }

    fun attachPresenter(openCloseListener: OpenCloseListener) {
        presenterDelegate.bind(openCloseListener)
    }

    fun stopPresenter() {
        presenterDelegate.onStop()
    }

    /**
     * bindItems expects Array<StopInfo?>, so the non-null items are spread into a nullable-element
     * array.
     */
    fun setItems(items: Array<StopInfo>) {
        stopList.bindItems(arrayOf<StopInfo?>(*items))
    }

    /**
     * Builds a fresh navigator on each read; requireActivity throws if the fragment is detached.
     */
    override val navigator: Navigator
        get() = BusLineNavigator(requireActivity())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false; the fragment manager inserts the returned root into the
        // container.
        binding = FragmentBusStopFavoritesBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Each view creation binds the presenter, the tutorials and the search field again and
     * attaches the adapter to the new RecyclerView, so a rebuilt view is fully wired before the
     * presenter calls back.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        attachPresenter(presenter)
        attachDragTutorial(requireBinding().dragTutorialGroup, requireBinding().dragTutorialArrowIv)
        attachBasicTutorial(requireBinding().basicTutorialGroup)

        // A picked suggestion's text is humanId and description, so humanId 1234 with description
        // Main Street gives "1234 - Main Street".
        configure(
            requireContext(),
            requireBinding().stopCodeEt,
            requireContext().getString(StringRes.stopSearchFailed),
            LayoutIdConstants.stopSuggestionItem,
            { view, up -> view!!
                // Each suggestion row shows the stop's description, its human id and the labels of
                // the lines that serve it.
                view.findViewById<TextView>(ViewIds.stopDescription).apply {
                    this.text = up.description
                }
                view.findViewById<TextView>(ViewIds.stopHumanId).apply {
                    this.text = up.humanId
                }

                // Labels come from the stop's lineIds and humanLineIds lists.
                view.findViewById<TextView>(ViewIds.stopLineLabels).apply {
                    helper.bindLineLabels(
                        requireContext(), up.lineIds, up.humanLineIds, this
                    )
                }

                view
            },
            { item ->
                item.humanId + " - " + item.description
            },
            {
                // Needs the host to be an AppCompatActivity, or the cast throws before the stop is
                // opened.
                hideKeyboard(context as AppCompatActivity)
                // Opens by the stop's id, not the humanId shown in the field.
                presenter.openStopByCode(it.id)
            }
        )

        requireBinding().recyclerView.apply {
            layoutManager = LinearLayoutManager(
                this@BusStopFavoritesFragment.context, LinearLayoutManager.VERTICAL, false
            )
            addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
            // The fragment-owned adapter keeps its rows when the view is recreated.
            adapter = this@BusStopFavoritesFragment.adapter
        }
    }

    override fun onFirstResume() {
        // Loading runs here, after onViewCreated has wired the views, so results from the
        // presenter have the search field and list ready.
        presenter.loadStops()
    }

    override fun updateItems(items: List<StopInfo>) {
        // Refreshes the list rows only; the search suggestions change through showStops.
        adapter.updateItems(items)
    }

}
