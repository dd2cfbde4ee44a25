/*
 * Shows a removable list of bus lines and a search field whose autocomplete suggestions are filled
 * by a presenter resolved through Koin. On first resume the fragment binds the presenter, both
 * tutorial groups and the autocomplete, sets up the RecyclerView, and then asks the presenter to
 * load all lines. The presenter answers through the View callbacks: showLines fills the
 * suggestions, updateItems fills the list rows, the tutorial calls toggle the two groups, and
 * removeLineAt asks the user to confirm. All view access goes through requireBinding, which works
 * only between onCreateView and onDestroyView.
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
import app.bus.presenter.BusLineFavoritesPresenter
import sharedres.DialogStrings
import sharedres.FavoriteIconResources
import com.alrofen.transit.bus.databinding.FragmentBusLineFavoritesBinding
import com.alrofen.transit.bus.lib.ui.viewholder.BusLineInfoHolder
import com.alrofen.transit.shared.lib.ui.BasePresenterFragment
import com.alrofen.transit.shared.mvp.domain.entities.core.LineInfo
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
import list.DefaultItemDiffCallback
import list.GenericListAdapter
import com.afollestad.materialdialogs.MaterialDialog as DialogWrapper
import app.report.hideKeyboard
import java.util.Comparator
import kotlin.LazyThreadSafetyMode

class BusLineFavoritesFragment : BasePresenterFragment(), BusLineFavoritesPresenter.View,
    PresenterLink, AutocompleteConfigurator<LineInfo> {

    companion object {
        fun create(): BusLineFavoritesFragment {
            return BusLineFavoritesFragment()
        }
    }

    /**
     * Non-null only while the view exists: set in onCreateView and cleared in onDestroyView, so
     * the fragment holds no destroyed view hierarchy.
     */
    private var binding: FragmentBusLineFavoritesBinding? = null
    /**
     * Throws NullPointerException if called before onCreateView or after onDestroyView.
     */
    private fun requireBinding(): FragmentBusLineFavoritesBinding = binding!!

    /**
     * Gets its listener from attachPresenter and its onStart/onStop calls from startPresenter and
     * stopPresenter.
     */
    private val presenterDelegate = PresenterHolder()

    // Resolved through Koin, with this fragment passed as injection parameter
    val presenter: BusLineFavoritesPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<BusLineFavoritesPresenter> { parametersOf(this) }
    }

    private val basicTutorial = BasicTutorial()

    private val dragTutorial = DragTutorial()

    /**
     * Holds the search field setup: configure fills it once the view exists, and setItems replaces
     * its suggestions.
     */
    private val lineList = AutocompleteSetup<LineInfo>()

    /**
     * First read happens inside the suggestion row mapper, when a row is built.
     */
    val helper: LineLabelBinder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<LineLabelBinder>()
    }

    /**
     * This initializer reads presenter while the fragment is being constructed, so the lazy Koin
     * lookup runs here and not on first resume. The presenter property must therefore stay
     * declared above this field. The same presenter is passed to both the adapter and the touch
     * callback.
     */
    private val adapter = GenericListAdapter<LineInfo, BusLineInfoHolder>(
        LayoutIdConstants.busLineItem, BusLineInfoHolder::class.java, presenter,
        DefaultItemDiffCallback()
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
        viewMapper: Function2<View?, LineInfo, View>,
        toStringConverter: Function1<LineInfo, String>,
        onClickAction: Function1<LineInfo, Unit>,
        sortingComparator: Comparator<LineInfo>?
    ) {
        // Only forwards to lineList; onFirstResume calls it with the search field, the row mapper,
        // the text converter and the click action.
        lineList.configure(
            context, autoCompleteTextView, failMessage,
            layoutResId, viewMapper, toStringConverter, onClickAction, sortingComparator
        )
    }

    override fun showLines(result: List<LineInfo>) {
        // Results become search suggestions, not list rows; the rows arrive through updateItems.
        setItems(result.toTypedArray())
    }

    /**
     * The presenter's hide-empty-state request is met by hiding the basic tutorial group.
     */
    override fun hideEmptyState() {
        basicTutorial.hideBasicTutorial()
    }

    override fun showTutorial() {
        dragTutorial.showDragTutorialIfHidden()
    }

    /**
     * Nothing is removed here: a confirmation dialog opens, and removeLine runs only from the
     * positive button. Returns without a dialog when the fragment is detached, because context is
     * then null.
     */
    override fun removeLineAt(position: Int) {
        val context = context ?: return
        // The non-null assertion throws if the icon cannot be resolved.
        val icon = ContextDrawables.getDrawable(context, FavoriteIconResources.removeIcon)!!
        DialogWrapper(context)
            .icon(drawable = icon)
            .title(DialogStrings.removeTitle)
            .message(DialogStrings.removeMessage)
            .positiveButton(DialogStrings.confirm) {
                // The position captured when the dialog opened is passed back unchanged, whenever
                // the user confirms.
                presenter.removeLine(position)
            }
            .negativeButton(DialogStrings.cancel)
            .show()
    }

    override fun hideTutorial() {
        dragTutorial.hideDragTutorial()
    }

    override fun showEmptyState() {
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
     * Spreads into an array with nullable elements because bindItems takes Array<LineInfo?>; none
     * of the elements passed from here is null.
     */
    fun setItems(items: Array<LineInfo>) {
        lineList.bindItems(arrayOf<LineInfo?>(*items))
    }

    /**
     * A new navigator is built on every read, and requireActivity throws if the fragment is not
     * attached.
     */
    override val navigator: Navigator
        get() = BusLineNavigator(requireActivity())

    /**
     * The presenter, tutorials and search field are bound before loadAllLines, so any showLines,
     * updateItems or tutorial callback triggered by the load finds its target ready.
     */
    override fun onFirstResume() {
        attachPresenter(presenter)
        attachDragTutorial(requireBinding().dragTutorialGroup, requireBinding().dragTutorialArrowIv)
        attachBasicTutorial(requireBinding().basicTutorialGroup)

        // A picked suggestion's text joins humanId and both origins, so humanId 12, originA Centro
        // and originB Port give "12 Centro - Port".
        configure(
            requireContext(),
            requireBinding().lineAcet,
            requireContext().getString(StringRes.lineSearchFailed),
            LayoutIdConstants.lineSuggestionItem,
            { view, up -> view!!
                // Labels are built from one-element lists holding this line's id and humanId.
                view.findViewById<TextView>(ViewIds.lineLabels).apply {
                    helper.bindLineLabels(
                        requireContext(), listOf(up.id), listOf(up.humanId), this
                    )
                }
                view.findViewById<TextView>(ViewIds.lineOrigins).apply {
                    // For originA Centro and originB Port the row reads "Centro - Port".
                    this.text = up.originA + " - " + up.originB
                }

                view
            },
            { item ->
                item.humanId + " " + item.originA + " - " + item.originB
            },
            {
                // The cast requires the host to be an AppCompatActivity; otherwise it throws
                // before navigation starts.
                hideKeyboard(context as AppCompatActivity)
                presenter.navigateToLine(it)
            }
        )

        requireBinding().recyclerView.apply {
            layoutManager = LinearLayoutManager(
                this@BusLineFavoritesFragment.context, LinearLayoutManager.VERTICAL, false
            )
            addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
            // The adapter is a fragment field, not part of the view, so its items persist when the
            // view is rebuilt.
            adapter = this@BusLineFavoritesFragment.adapter
        }

        presenter.loadAllLines()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentBusLineFavoritesBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun updateItems(items: List<LineInfo>) {
        // Updates the list rows through the adapter, separately from the search suggestions set by
        // showLines.
        adapter.updateItems(items)
    }

}
