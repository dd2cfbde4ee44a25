/*
 * Hosts the saved-routes screen: an origin and destination stop picker, a date row with a bounded
 * date picker, and a list of saved routes that can be swiped left. A presenter taken from Koin
 * with this fragment as parameter drives the screen; the fragment implements its view interface,
 * so stops, routes, tutorial states and the selected date come back through the override methods.
 * Views are wired in onViewCreated, loading starts in onFirstResume, and the binding only exists
 * between onCreateView and onDestroyView. removeItem asks for confirmation before onRemoveRoute is
 * called.
 */
package app.lorlazo.ui

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.report.hide
import app.report.setLineIdsWithDayNightColors
import app.report.setTintedIcon
import app.report.show
import app.lorlazo.presenter.LorlazoFavoritesPresenter
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertDialogBuilder
import app.ui.resources.DialogStrings
import app.ui.resources.FavoriteIconResources
import app.ui.theme.LayoutIds
import app.ui.theme.StringResources
import app.ui.theme.ThemeColors
import com.alrofen.transit.lorlazo.databinding.AutocompleteRealtimeBinding
import com.alrofen.transit.lorlazo.databinding.FragmentLorlazoScheduledFavoritesBinding
import com.alrofen.transit.lorlazo.lib.ui.LorlazoRouteViewHolder
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoRoute
import com.alrofen.transit.shared.lib.ui.BasePresenterFragment
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.alrofen.transit.shared.mvp.presenter.OpenCloseListener
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import logging.Logger
import favorites.firestore2.ScheduledTimesLauncher
import transit.realtime.ScheduleSearchListener
import list.CleanListTouchCallback
import list.DefaultItemDiffCallback
import list.GenericListAdapter
import app.map.ui.BasicTutorial
import app.map.ui.DragTutorial
import app.map.ui.PresenterHolder
import app.map.ui.PresenterLink
import app.map.ui.RouteAutoCompleteBinder
import kotlin.LazyThreadSafetyMode
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf

class LorlazoScheduledFavoritesFragment :
    BasePresenterFragment(),
    LorlazoFavoritesPresenter.LorlazoFavoritesView,
    PresenterLink {
    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws if read outside
     * that span.
     */
    private var _binding: FragmentLorlazoScheduledFavoritesBinding? = null
    private val binding: FragmentLorlazoScheduledFavoritesBinding
        // This property is only valid between onCreateView and
        // onDestroyView.
        get() = _binding!!

    private val basicTutorial = BasicTutorial()
    private val dragTutorial = DragTutorial()
    private val loadingController = PresenterHolder()
    private val stopAutoComplete = RouteAutoCompleteBinder<StopInfo>()


    /**
     * Property initializers run in declaration order, so the adapter below forces this lazy value
     * while the fragment is being constructed.
     */
    private val presenter: LorlazoFavoritesPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<LorlazoFavoritesPresenter> { parametersOf(this) } }
    /**
     * Built at construction with the presenter as its item listener; it exists before the init
     * block that attaches the touch callback.
     */
    private val adapter = GenericListAdapter<LorlazoRoute, LorlazoRouteViewHolder>(
        LayoutIds.lorlazoRouteItem,
        LorlazoRouteViewHolder::class.java,
        presenter,
        DefaultItemDiffCallback()
    )

    companion object {
        fun create() = LorlazoScheduledFavoritesFragment()
    }

    /**
     * Left swipe is the only gesture enabled on the list, and the callback reports to the
     * presenter.
     */
    init {
        adapter.setTouchCallback(
            CleanListTouchCallback(
                presenter,
                isLeftSwipeEnabled = true,
                isRightSwipeEnabled = false,
                isDragEnabled = false
            )
        )
    }

    override fun getPresenter(): BasePresenter {
        return presenter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root view itself.
        _binding = FragmentLorlazoScheduledFavoritesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps it from holding destroyed views after the view is gone.
        _binding = null
    }

    override fun getNavigator(): ScheduleSearchListener {
        // A new launcher is made on each call with the current context; requireContext throws if
        // the fragment is detached.
        return ScheduledTimesLauncher(requireContext())
    }

    fun showLoading() {
        loadingController.onStart()
    }

    fun hideLoading() {
        loadingController.onStop()
    }

    fun bindBasicTutorial(group: Group) {
        basicTutorial.bind(group)
    }

    fun bindDragTutorial(group: Group, tutorialArrowIv: ImageView) {
        dragTutorial.bind(group, tutorialArrowIv)
    }

    fun bindPresenter(presenter: OpenCloseListener) {
        loadingController.bind(presenter)
    }

    fun setupStopAutoComplete(
        context: Context,
        origin: AutoCompleteTextView,
        destination: AutoCompleteTextView,
        failMessage: String,
        sameItemsFailMessge: String,
        layoutResId: Int,
        viewMapper: (View, StopInfo) -> View,
        toStringConverter: (StopInfo) -> String,
        onClickAction: (StopInfo, StopInfo) -> Unit,
    ): Unit =
        stopAutoComplete.setup(
            context,
            origin,
            destination,
            failMessage,
            sameItemsFailMessge,
            layoutResId,
            viewMapper = viewMapper,
            toStringConverter,
            onClickAction
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.tvDate.setBackgroundResource(ThemeColors.primary)

        // The presenter is passed as the OpenCloseListener for loadingController, so showLoading
        // and hideLoading reach it through onStart and onStop.
        bindPresenter(presenter)

        bindBasicTutorial(binding.basicTutorialGroup)
        bindDragTutorial(
            binding.dragTutorialGroup,
            binding.dragTutorialArrowIv
        )

        // Each suggestion row shows the stop description and its line ids; a picked item is turned
        // into text by its description, and once both stops are chosen the presenter opens the
        // route by their ids.
        setupStopAutoComplete(
            requireContext(),
            binding.originActv,
            binding.destinationActv,
            getString(StringResources.autocompleteFailMessage),
            getString(StringResources.sameStopsFailMessage),
            LayoutIds.autocompleteRealtime,
            { view, item ->
                AutocompleteRealtimeBinding.bind(view).let {
                    it.tvAutocomplete.text = item.description
                    requireContext().setLineIdsWithDayNightColors(
                        item.lineIds,
                        it.originTv,
                        ThemeColors.primary
                    )
                }
                // The mapper returns the same row view it filled.
                view
            },
            { item -> item.description },
            { origin, destination ->
                presenter.openRoute(origin.id, destination.id)
            }
        )

        // Setup recyclerview
        binding.routesRv.apply {
            // A vertical, non-reversed list with divider lines between route rows.
            layoutManager = LinearLayoutManager(
                this@LorlazoScheduledFavoritesFragment.context,
                LinearLayoutManager.VERTICAL,
                false
            )
            addItemDecoration(
                DividerItemDecoration(
                    this@LorlazoScheduledFavoritesFragment.context,
                    DividerItemDecoration.VERTICAL
                )
            )
            // The qualified reference is needed because inside apply a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@LorlazoScheduledFavoritesFragment.adapter
        }
        // Tapping the date icon goes to the presenter, which then chooses whether to call
        // showDatePicker.
        _binding!!.ivDate.setOnClickListener { presenter.onChangeDate() }
        Logger.log("onViewCreated LorlazoScheduledFavoritesFragment")
    }

    override fun onFirstResume() {
        // Loading is started from the base class's first-resume hook, not from onViewCreated.
        presenter.loadRoutesAndStops()
    }

    override fun showStops(it: List<StopInfo>) {
        // The autocomplete binder takes an array, so the list is copied into one.
        setStops(it.toTypedArray())
    }

    fun setStops(items: Array<StopInfo>) {
        stopAutoComplete.setItems(items)
    }

    override fun setItems(items: List<LorlazoRoute>) {
        adapter.setItems(items)
    }

    override fun removeItem(position: Int) {
        // Nothing is removed here; only the positive button calls onRemoveRoute with the position,
        // and cancel just closes the dialog.
        AlertDialogBuilder(requireContext())
            .setTitle(resources.getString(DialogStrings.removeRouteTitle))
            .setMessage(resources.getString(DialogStrings.removeRouteMessage))
            .setNegativeButton(resources.getString(DialogStrings.cancel), null)
            .setPositiveButton(DialogStrings.remove, { _, _ -> presenter.onRemoveRoute(position) })
            .setTintedIcon(FavoriteIconResources.dialogIcon)
            .show()
    }

    /**
     * With routes present, the drag tutorial is hidden too; showTwoRoutesHint shows it again.
     */
    override fun hideEmptyView() {
        dragTutorial.hideDragTutorial()
    }

    /**
     * The empty state is the basic tutorial group, and hideRouteList hides that same group.
     */
    override fun showEmptyView() = basicTutorial.showBasicTutorial()
    override fun hideRouteList() = basicTutorial.hideBasicTutorial()
    override fun showSelectedDate(selectedDate: String) {
        // selectedDate is read by fixed offsets: characters 0 to 3 are the year, 4 to 5 the month
        // and 6 to 7 the day, shown as day/month/year; a string shorter than 8 characters throws.
        val day = selectedDate.substring(6, 8)
        val month = selectedDate.substring(4, 6)
        val year = selectedDate.substring(0, 4)
        binding.tvDate.text = "$day/$month/$year"
    }

    override fun showTwoRoutesHint() = dragTutorial.showDragTutorialIfHidden()

    override fun showDatePicker(selectedDate: String, startDate: DateTime, endDate: DateTime) {
        // The start is moved to the start of its day so that day's own midnight passes the check;
        // the end keeps its time of day.
        val start = startDate.withMillisOfDay(0).millis
        val end = endDate.millis
        val constraintsBuilder =
            CalendarConstraints.Builder()
                .setValidator(object : CalendarConstraints.DateValidator {
                    // CalendarConstraints needs a Parcelable validator; this one writes no state
                    // into the parcel.
                    override fun describeContents(): Int = 0

                    override fun writeToParcel(dest: Parcel, flags: Int) {}

                    // Both bounds are inclusive, comparing the picker's day value in milliseconds
                    // against start and end.
                    override fun isValid(date: Long) = start <= date && date <= end
                })
        val datePicker =
            MaterialDatePicker.Builder.datePicker()
                .setTitleText(StringResources.selectDateTitle)
                .setCalendarConstraints(constraintsBuilder.build())
                .build()
        // The picked day arrives as a Long in milliseconds and goes to the presenter unchanged.
        datePicker.addOnPositiveButtonClickListener { date ->
            presenter.onDateSelected(date)
        }
        // The child fragment manager ties the picker dialog to this fragment; no tag is given.
        datePicker.show(childFragmentManager, null)
    }

    override fun showExpandedState() {
        // The expanded state hides the date row and the collapsed state shows it again.
        binding.dateGroup.hide()
    }

    override fun showCollapsedState() {
        binding.dateGroup.show()
    }

}
