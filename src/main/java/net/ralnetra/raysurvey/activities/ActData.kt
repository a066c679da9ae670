/*
 * Lists stored survey features in a paged, filterable and sortable table: points, polylines or
 * polygons, chosen by the "id" intent extra, or the points of one multipoint when the
 * "filterMultiPointId" extra is given. The first load starts from onCreateOptionsMenu, which calls
 * update(); update rebuilds the title and column header from the "Data List" template and reloads
 * page one. Each page is fetched and turned into rows inside a CustomProgressDialog run block, and
 * its update listener appends a load-more row when more data may exist. The paging cursor, offset
 * page, sort order, filters and current multipoint are fields that the load, add, delete, filter,
 * sort and back paths all read and reset. Changes go to StorageManager first and then to
 * MapManager so the map stays in step, and features stored elsewhere arrive through the
 * OnFeatureStored callbacks while the activity is registered between onStart and onStop.
 */
package net.ralnetra.raysurvey.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityDataBinding
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.photo.PhotoDialog
import net.ralnetra.raysurvey.photo.PhotoUtil
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.Callback
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.file.ExportUtil
import net.ralnetra.raysurvey.views.ItemTrimmedEditText
import net.ralnetra.raysurvey.views.Utils
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.CustomRadioGroup
import net.obnevik.ui.items.ItemAutoComplete
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemRadioButton
import net.obnevik.ui.items.ItemSelectableTableRow
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import timber.log.Timber
import java.util.Locale
import kotlin.Pair

class ActData : AppCompatActivity(), OnFeatureStored, Toolbar.OnMenuItemClickListener {

    /**
     * Menu resource id from the "id" extra that picks the list kind. It stays 0 when the extra is
     * absent, and update() then logs an error and goes back.
     */
    private var dataListTypeId: Int = 0
    /**
     * Well-known id of the project's spatial reference, or WGS84 when there is no storage instance
     * or project. It is passed to every row builder and details dialog.
     */
    private var projectSpatialRef: Int = 0
    /**
     * Export item of the bottom app bar, found in onCreate. updateMenuItems hides it in multipoint
     * mode.
     */
    private lateinit var exportMenu: MenuItem

    private lateinit var binding: ActivityDataBinding
    private lateinit var mAdapter: DataAdapter
    /**
     * Set only in update(). Row builders and dialogs read it, so nothing may build rows before the
     * first update() has loaded it.
     */
    private lateinit var template: ModelColumnsTemplate
    /**
     * Labels for the class filter spinner. Index 0 is the "any" entry and means no class filter;
     * every other index is turned back into a PointClass with createByLabel.
     */
    private lateinit var pointClasses: Array<String>
    /**
     * Replaced with a new dialog on every page load.
     */
    private lateinit var progressDialog: CustomProgressDialog
    /**
     * filterMenu and sortMenu are assigned in onCreateOptionsMenu. updateMenuItems touches both,
     * so no page load may start before the options menu exists.
     */
    private lateinit var filterMenu: MenuItem
    private lateinit var sortMenu: MenuItem
    /**
     * A single shared row object, appended after a page when more rows may follow. Before the next
     * page it is removed by position, as the last row.
     */
    private lateinit var loadMoreButton: BaseHolder

    /**
     * Offset page index, used only in multipoint mode. Int.MAX_VALUE marks that no page remains.
     */
    private var nextPage = 0

    /**
     * Index into pointClasses; 0 turns the class filter off.
     */
    private var filterByClassIndex = 0
    private var filterByName = ""

    /**
     * When set, the list shows this multipoint's points whatever dataListTypeId is, and the
     * filter, sort and export menu items are hidden.
     */
    private var filterMultiPoint: ModelMultipoint? = null
    /**
     * Reset to Long.MAX_VALUE on each fresh load and set to Long.MIN_VALUE after a multipoint
     * page. The load-more tests only compare it with Long.MIN_VALUE.
     */
    private var smallestLoadedId = Long.MAX_VALUE
    /**
     * Rows requested per page. A page with fewer rows than this is treated as the last one.
     */
    private var pageSize = 24

    /**
     * One of the SORT_BY_ constants, restored from the "data_sort_by" preference with descending
     * id as the default. The sort dialog saves it back.
     */
    private var sortBy = Prefs.getInt("data_sort_by", SORT_BY_ID_DESC)
    /**
     * Cursor for the next page: the id or name of the last row loaded, passed to the storage
     * queries. "-1" means the last page has been reached.
     */
    private var lastItemValue = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDataBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the soft keyboard hidden when the activity opens.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        // The order of this array defines what each filterByClassIndex value means, so filters
        // saved as indexes depend on it.
        pointClasses = arrayOf(
            getString(R.string.filter_class_any),
            PointClass.UNKNOWN.label,
            PointClass.MANUAL.label,
            PointClass.MEASURE.label,
            PointClass.MEASURE_STAKEOUT.label,
            PointClass.COGO.label,
            PointClass.AUTO.label,
            PointClass.IMPORT.label,
            PointClass.BASE_LOCATION.label
        )
        projectSpatialRef =
            StorageManager.getInstance()?.projectModel?.spatialReference ?: UTMZone.WGS84.wkid

        setSupportActionBar(binding.toolbarTop.root)
        binding.toolbarTop.root.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        // Back navigation from the toolbar goes through onBackPressed, so it clears filters and
        // leaves multipoint mode before it closes the activity.
        binding.toolbarTop.root.setNavigationOnClickListener { onBackPressed() }

        mAdapter = DataAdapter()
        binding.recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(
            binding.recyclerView.context,
            layoutManager.orientation
        )
        binding.recyclerView.addItemDecoration(dividerItemDecoration)
        binding.recyclerView.adapter = mAdapter
        // Must be read before setLastPointValue, which picks a name-descending starting cursor by
        // list kind.
        dataListTypeId = intent.getIntExtra("id", 0)

        setLastPointValue()


        // -1 means no multipoint filter. Any other id must belong to a stored multipoint, because
        // the first element of the lookup result is taken directly.
        val filterMListId = intent.getLongExtra("filterMultiPointId", -1L)

        if (filterMListId != -1L) {
            filterMultiPoint =
                StorageManager.getInstance()?.getAllMultipoints(arrayListOf(filterMListId))!![0]
        }
        // Clicking the load-more row fetches the next page for the current mode. Multipoint mode
        // always loads points, whatever the list kind.
        loadMoreButton = ItemTextView(getString(R.string.tap_load_more), "",
            View.OnClickListener {
                if (dataListTypeId == R.id.data_list_point || filterMultiPoint != null) {
                    preparePointData(true)
                } else if (dataListTypeId == R.id.data_list_polyline) {
                    preparePolylineData(true)
                } else if (dataListTypeId == R.id.data_list_polygon) {
                    preparePolygonData(true)
                }
            })

        // The add button depends on the mode: in multipoint mode it adds a point to that
        // multipoint, in line or area lists it creates a new multipoint, and in the point list it
        // hands off to manual point entry in the measure manager.
        binding.fabAddNew.setOnClickListener {
            if (filterMultiPoint != null) {
                filterMultiPoint?.let { showAddPointToMultipointDialog(it) }
            } else if (dataListTypeId == R.id.data_list_polyline || dataListTypeId == R.id.data_list_polygon) {
                showAddMultipointDialog()
            } else if (dataListTypeId == R.id.data_list_point) {
                showAddPointDialog()
            }
        }
        binding.bottomAppBar.setOnMenuItemClickListener(this)
        exportMenu = binding.bottomAppBar.menu.findItem(R.id.menu_export)

    }

    /**
     * Sets the cursor for the first page of the current sort order. Ascending id starts at "0".
     * Descending id starts at Long.MAX_VALUE as text, so no stored id lies above it. Ascending
     * name starts with an empty cursor. Descending name starts at the largest stored name of the
     * current list kind, or empty when the kind is unknown or storage is missing.
     */
    private fun setLastPointValue() {
        when (sortBy) {
            SORT_BY_ID_ASC -> {
                lastItemValue = 0.toString()
            }

            SORT_BY_ID_DESC -> {
                lastItemValue = Long.MAX_VALUE.toString()
            }

            SORT_BY_NAME_ASC -> {
                lastItemValue = ""
            }

            SORT_BY_NAME_DESC -> {
                when (dataListTypeId) {
                    R.id.data_list_point -> {
                        lastItemValue = StorageManager.getInstance()?.getMaxPointNameValue() ?: ""
                    }

                    R.id.data_list_polyline -> {
                        lastItemValue =
                            StorageManager.getInstance()?.getMaxPolyLineNameValue() ?: ""
                    }

                    R.id.data_list_polygon -> {
                        lastItemValue = StorageManager.getInstance()?.getMaxPolyGonNameValue() ?: ""
                    }

                    else -> {
                        lastItemValue = ""
                    }
                }
            }
        }
    }

    /**
     * Full reload: title, header, then page one of the active mode. The multipoint check comes
     * first, so it takes precedence over the list kind. If the template cannot be found, the
     * method returns after setting the title and the rows already shown stay as they are.
     */
    private fun update() {
        setTitle()
        template = ColumnsUtil.getTemplate("Data List") ?: return
        drawHeader()

        if (filterMultiPoint != null) {
            preparePointData(false)
        } else if (dataListTypeId == R.id.data_list_point) {
            preparePointData(false)
        } else if (dataListTypeId == R.id.data_list_polyline) {
            preparePolylineData(false)
        } else if (dataListTypeId == R.id.data_list_polygon) {
            preparePolygonData(false)
        } else {
            Timber.e("data activity call by invalid id!")
            // With no filters and no multipoint set, onBackPressed closes the activity.
            onBackPressed()
        }
    }

    /**
     * Builds the toolbar title from the mode. In multipoint mode the multipoint's name is added in
     * parentheses.
     */
    private fun setTitle() {
        val title: String
        if (filterMultiPoint != null) {
            title = getString(R.string.point_data) + " (" + filterMultiPoint!!.name + ")"
        } else if (dataListTypeId == R.id.data_list_point) {
            title = getString(R.string.point_data)
        } else if (dataListTypeId == R.id.data_list_polyline) {
            title = getString(R.string.line_data)
        } else if (dataListTypeId == R.id.data_list_polygon) {
            title = getString(R.string.area_data)
        } else {
            title = ""
            Timber.e("data activity call by invalid id!")
            onBackPressed()
        }
        // A String argument resolves to Activity.setTitle(CharSequence), not to this no-argument
        // method, so this call does not recurse.
        setTitle(title)
    }

    /**
     * Builds the column header row for the active mode from the template and lays it over the
     * list. The header's callback runs update() again.
     */
    private fun drawHeader() {
        val viewGroup: ViewGroup
        val callback = Callback { update() }
        if (filterMultiPoint != null) {
            viewGroup = ColumnsUtil.getPointHeader(
                template,
                binding.frameLayout,
                callback
            ) as ViewGroup
        } else if (dataListTypeId == R.id.data_list_point) {
            viewGroup = ColumnsUtil.getPointHeader(
                template,
                binding.frameLayout,
                callback
            ) as ViewGroup
        } else if (dataListTypeId == R.id.data_list_polyline) {
            viewGroup = ColumnsUtil.getPolylineHeader(
                template,
                binding.frameLayout,
                callback
            ) as ViewGroup
        } else if (dataListTypeId == R.id.data_list_polygon) {
            viewGroup = ColumnsUtil.getPolygonHeader(
                template,
                binding.frameLayout,
                callback
            ) as ViewGroup
        } else {
            Timber.e("data activity call by invalid id!")
            onBackPressed()
            return
        }
        viewGroup.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryDark))
        // Every header child is cast to TextView, so the header views from ColumnsUtil must hold
        // only TextViews.
        val childCount = viewGroup.childCount
        for (i in 0 until childCount) {
            val v = viewGroup.getChildAt(i)
            (v as TextView).setTextColor(ContextCompat.getColor(this, R.color.textLight))
        }
        // A count of two means a header from an earlier call is in the frame as its last added
        // child, so it is removed. On the first call the header is measured instead, and the
        // list's top margin is set to its height so rows start below it. The margin is not
        // measured again on later redraws.
        if (binding.frameLayout.childCount == 2) {
            binding.frameLayout.removeViewAt(1)
        } else {
            viewGroup.measure(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val rParams =
                binding.recyclerView.layoutParams as FrameLayout.LayoutParams
            rParams.topMargin = viewGroup.measuredHeight
            binding.recyclerView.layoutParams =
                rParams
        }

        binding.frameLayout.addView(viewGroup)
    }

    /**
     * Inserts a point row. The default position appends it; callers pass 0 to put newly stored
     * points first.
     */
    private fun addPointToAdapter(
        p: ModelPoint,
        @SuppressLint("RecyclerView") position: Int = mAdapter.itemCount
    ) {
        val row = getPointRowItem(p)

        mAdapter.addItem(row, position)
    }

    /**
     * The row is keyed by the point id and cannot be selected. Its click passes the row id, so the
     * details dialog can find the row's current position later even after other rows have moved.
     */
    private fun getPointRowItem(point: ModelPoint): ItemSelectableTableRow {
        val row =
            ItemSelectableTableRow(getPointRowData(point), point.id, isSelectable = false, this)
        row.setOnClickListener { showDetailsDialog(point, row.getId()) }
        return row
    }

    /**
     * Same as getPointRowItem, for a polyline; clicking opens the multipoint details dialog.
     */
    private fun getPolylineRowItem(mp: ModelMultipoint): ItemSelectableTableRow {
        val row = ItemSelectableTableRow(getPolylineRowData(mp), mp.id, isSelectable = false, this)
        row.setOnClickListener { showMultiPointDetailsDialog(mp, row.getId()) }
        return row
    }

    private fun addPolylineToAdapter(
        p: ModelMultipoint,
        @SuppressLint("RecyclerView") position: Int = mAdapter.itemCount
    ) {
        val row = getPolylineRowItem(p)
        mAdapter.addItem(row, position)
    }

    /**
     * Polygon version of the row builder; it shares the multipoint details dialog with polylines.
     */
    private fun getPolygonRowItem(mp: ModelMultipoint): ItemSelectableTableRow {
        val row =
            ItemSelectableTableRow(getPolygonRowData(mp), mp.id, isSelectable = false, this)
        row.setOnClickListener {
            showMultiPointDetailsDialog(
                mp,
                row.getId()
            )
        }

        return row
    }

    private fun addPolygonToAdapter(
        p: ModelMultipoint,
        @SuppressLint("RecyclerView") position: Int = mAdapter.itemCount
    ) {
        val row =
            getPolygonRowItem(p)
        mAdapter.addItem(row, position)
    }

    /**
     * Loads one page of points into the list. A fresh load clears the rows and resets every paging
     * field; load-more only drops the trailing load-more row and keeps the cursor. Multipoint mode
     * pages by offset over the multipoint's point ids. The plain point list pages by cursor, using
     * the name filter, the class filter and the sort order.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun preparePointData(isLoadMore: Boolean) {
        updateMenuItems()
        // A new non-cancelable dialog is made for each page, so the page always loads to the end.
        progressDialog = CustomProgressDialog(this)
        progressDialog.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        if (!isLoadMore) {
            mAdapter.clear()
            smallestLoadedId = Long.MAX_VALUE
            nextPage = 0
            setLastPointValue()
        } else if (mAdapter.itemCount > 0) {
            // During load-more the last row is always the load-more row, because the update
            // listener added it last.
            mAdapter.removeItem(mAdapter.itemCount - 1) // remove load more
        }
        progressDialog.setRun {
            val points = ArrayList<ModelPoint>()
            if (filterMultiPoint != null) {
                updateMenuItems()
                val pagePoints =
                    StorageManager.getInstance()?.getSomePoints(
                        filterMultiPoint!!.pointIDs,
                        pageSize,
                        nextPage,
                        true,
                        sortBy
                    )
                if (pagePoints != null) {
                    points.addAll(pagePoints)
                }
                // Multipoint mode pages by offset, not by cursor. With 50 point ids and pageSize
                // 24, pages 0, 1 and 2 are fetched (24 + 24 + 2 rows). After page 2, nextPage
                // becomes Int.MAX_VALUE, which keeps the load-more row away.
                if ((nextPage + 1) * pageSize >= filterMultiPoint!!.pointIDs.size) {
                    nextPage = Int.MAX_VALUE
                } else {
                    nextPage++
                }
                smallestLoadedId = Long.MIN_VALUE
            } else {
                // A class index of 0 passes null, so points of every class match.
                val pagePoints =
                    StorageManager.getInstance()?.getPointsWithOrder(
                        filterByName,
                        if (filterByClassIndex == 0) null else PointClass.createByLabel(pointClasses[filterByClassIndex]),
                        lastItemValue,
                        pageSize,
                        sortBy
                    )
                if (pagePoints != null) {
                    points.addAll(pagePoints)
                }
                // Moves the cursor on. With pageSize 24, a page of 24 rows in id order whose last
                // id is 1017 sets the cursor to "1017" for the next query. A page of 10 rows sets
                // it to "-1", the end marker.
                when (sortBy) {
                    SORT_BY_ID_ASC, SORT_BY_ID_DESC -> {
                        lastItemValue =
                            if (points.size >= pageSize) points[points.size - 1].id.toString() else "-1"
                    }

                    SORT_BY_NAME_ASC, SORT_BY_NAME_DESC -> {
                        lastItemValue =
                            if (points.size >= pageSize) points[points.size - 1].name else "-1"
                    }
                }

            }
            // The dialog's maximum is the number of rows, so the per-row updates below bring the
            // progress bar to full.
            progressDialog.max = points.size
            Timber.d("%s point retrieved", points.size.toString())
            for (p in points) {
                addPointToAdapter(p)
                progressDialog.update(null, true)
            }
            progressDialog.update(false, false)
        }

        // The listener acts only when it gets a non-null object. It then decides on the load-more
        // row and refreshes the whole list once.
        progressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener() {
            override fun onUpdate(passObject: Any?) {
                if (passObject != null) {
                    // The load-more row is shown for a plain point list whose cursor is not "-1"
                    // (a full page came back), or for multipoint mode while nextPage has not
                    // reached Int.MAX_VALUE. When the total is an exact multiple of 24 the row
                    // still shows after the last full page; tapping it fetches an empty page,
                    // which sets the cursor to "-1" and hides the row.
                    if ((filterMultiPoint == null && smallestLoadedId != Long.MIN_VALUE && lastItemValue == "") ||
                        (lastItemValue != "-1" && filterMultiPoint == null) || (nextPage != Int.MAX_VALUE && filterMultiPoint != null)
                    ) {
                        mAdapter.addItem(loadMoreButton)
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }

        })
        progressDialog.start()
    }

    /**
     * Polyline version of the page load, with the same reset and load-more rules. Only the name
     * filter is applied, and the next cursor comes from setNextOrder.
     */
    private fun preparePolylineData(isLoadMore: Boolean) {
        updateMenuItems()
        progressDialog = CustomProgressDialog(this)
        progressDialog.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        if (!isLoadMore) {
            mAdapter.clear()
            smallestLoadedId = Long.MAX_VALUE
            nextPage = 0
            setLastPointValue()
        } else if (mAdapter.itemCount > 0) {
            mAdapter.removeItem(mAdapter.itemCount - 1) // remove load more
        }
        progressDialog.setRun {
            val lines =
                StorageManager.getInstance()?.getPolylinesByOrder(
                    filterByName,
                    lastItemValue,
                    pageSize,
                    sortBy
                )
            if (lines != null) {
                setNextOrder(lines)
                progressDialog.max = lines.size
                for (l in lines) {
                    addPolylineToAdapter(l)
                    progressDialog.update(null, true)
                }
            }
            progressDialog.update(false, false)
        }
        progressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener() {
            override fun onUpdate(passObject: Any?) {
                if (passObject != null) {
                    // Outside multipoint mode smallestLoadedId is never Long.MIN_VALUE after a
                    // fresh load, so the cursor alone decides whether the load-more row is shown.
                    if ((smallestLoadedId != Long.MIN_VALUE && lastItemValue != "-1")) {
                        mAdapter.addItem(loadMoreButton)
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }

        })
        progressDialog.start()
    }

    /**
     * Polygon version of the page load. It differs from preparePolylineData only in the query and
     * the row builder.
     */
    private fun preparePolygonData(isLoadMore: Boolean) {
        updateMenuItems()
        progressDialog = CustomProgressDialog(this)
        progressDialog.setStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        if (!isLoadMore) {
            mAdapter.clear()
            smallestLoadedId = Long.MAX_VALUE
            nextPage = 0
            setLastPointValue()
        } else if (mAdapter.itemCount > 0) {
            mAdapter.removeItem(mAdapter.itemCount - 1) // remove load more
        }
        progressDialog.setRun {
            val polygons =
                StorageManager.getInstance()?.getPolygonsByOrder(
                    filterByName,
                    lastItemValue,
                    pageSize,
                    sortBy
                )
            if (polygons != null) {
                setNextOrder(polygons)
                progressDialog.max = polygons.size
                for (p in polygons) {
                    addPolygonToAdapter(p)
                    progressDialog.update(null, true)
                }
            }
            progressDialog.update(false, false)
        }
        progressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener() {
            override fun onUpdate(passObject: Any?) {
                if (passObject != null) {
                    if ((smallestLoadedId != Long.MIN_VALUE && lastItemValue != "-1")) {
                        mAdapter.addItem(loadMoreButton)
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }

        })
        progressDialog.start()
    }

    /**
     * Same cursor rule as the point list, for multipoint pages. A full page stores the last row's
     * id or name, depending on the sort; a short page stores the end marker "-1".
     */
    private fun setNextOrder(list: ArrayList<ModelMultipoint>) {
        when (sortBy) {
            SORT_BY_ID_ASC, SORT_BY_ID_DESC -> {
                lastItemValue = if (list.size >= pageSize) list[list.size - 1].id.toString() else "-1"
            }

            SORT_BY_NAME_ASC, SORT_BY_NAME_DESC -> {
                lastItemValue = if (list.size >= pageSize) list[list.size - 1].name else "-1"
            }
        }
    }

    /**
     * The template's point header decides which values the row holds and in what order, so cells
     * line up with the header from drawHeader.
     */
    private fun getPointRowData(modelPoint: ModelPoint): ArrayList<String> {
        val header = ColumnsUtil.getPointHeaderData(template)
        return ColumnsUtil.getPointRowData(
            modelPoint,
            false,
            projectSpatialRef,
            header
        )
    }

    /**
     * Only the polyline columns marked visible in the template are produced.
     */
    private fun getPolylineRowData(p: ModelMultipoint): List<String> {
        val columns = template.visiblePolylineColumns
        return ColumnsUtil.getPolylineRowData(
            p,
            projectSpatialRef, columns
        )
    }

    private fun getPolygonRowData(p: ModelMultipoint): List<String> {
        val columns = template.visiblePolygonColumns
        return ColumnsUtil.getPolygonRowData(
            p, projectSpatialRef,
            columns
        )

    }

    /**
     * Opens the point details dialog. In multipoint mode the dialog gets the multipoint flag, and
     * the required flag is off. Edits replace the row found by id and push the point to the map.
     * Deletes go through deletePoint. Navigation and close both finish the activity.
     */
    private fun showDetailsDialog(point: ModelPoint, id: Long) {
        Utils.showPointDetailsDialog(
            this,
            template,
            projectSpatialRef,
            point,
            filterMultiPoint != null,
            exclude = true,
            required = filterMultiPoint == null,
            onNavigationCallback = { finish() },
            onEditCallback = {
                it as ModelPoint
                mAdapter.setitem(mAdapter.getItemPositionById(id), getPointRowItem(it))
                mAdapter.notifyDataSetChanged()
                MapManager.getInstance()?.updatePoint(it)
            },
            onDeleteCallback = { deletePoint(point, id) },
            onCloseCallback = { finish() },
            dispatchTakePictureIntent = { l, isMultiPoint -> PhotoUtil.dispatchTakePictureIntent( this@ActData, l, isMultiPoint) }
        )
    }

    /**
     * Without a multipoint filter it deletes the point record itself. In multipoint mode it
     * removes the point's id from the multipoint, saves the multipoint, then calls
     * deleteMultipointPoint for that id. In both cases the row is removed if it is still listed,
     * otherwise the list is reloaded, and the map is updated only after storage succeeds.
     */
    private fun deletePoint(point: ModelPoint, id: Long?) {
        if (filterMultiPoint == null) {
            if (StorageManager.getInstance()?.deletePoint(point.id) == true) {
                // A null id or a row that is no longer listed falls back to a full reload.
                if (id != null && mAdapter.getItemPositionById(id) != -1) {
                    mAdapter.removeItem(mAdapter.getItemPositionById(id))
                    mAdapter.notifyDataSetChanged()
                } else {
                    update()
                }
                MapManager.getInstance()?.deletePoint(point.id)
            } else {
                GeneralMessages.showInternalErrorMsg(
                    this,
                    Exception(String.format(getString(R.string.can_not_delete_point), point.name))
                )
                Timber.e("Could not deletePoint feature!")
            }
        } else filterMultiPoint?.let { mp ->
            mp.pointIDs.remove(point.id)
            if (StorageManager.getInstance()?.updateMultipoint(mp) == true) {
                StorageManager.getInstance()?.deleteMultipointPoint(point.id)
                id?.let {
                    if (mAdapter.getItemPositionById(it) != -1) {
                        mAdapter.removeItem(
                            mAdapter.getItemPositionById(it)
                        )
                        mAdapter.notifyDataSetChanged()
                    } else {
                        update()
                    }
                }
                MapManager.getInstance()?.updateMultiPoint(mp)
            } else {
                GeneralMessages.showInternalErrorMsg(
                    this,
                    Exception(
                        String.format(
                            getString(R.string.can_not_delete_multi_point),
                            point.name
                        )
                    )
                )
                Timber.e("Could not deletePoint feature from multipoint!")
            }
        }
    }

    /**
     * Opens the multipoint details dialog. Edit rebuilds the row from the same multipoint object
     * as a polyline or polygon row, by list kind. The delete callback here only removes the row,
     * or reloads the list when the row is missing; it makes no storage or map call. "Show points"
     * switches to multipoint mode.
     */
    private fun showMultiPointDetailsDialog(mp: ModelMultipoint, id: Long) {

        Utils.showMultiPointDetailsDialog(
            this,
            template,
            projectSpatialRef,
            mp,
            onEdit = {
                mAdapter.setitem(
                    mAdapter.getItemPositionById(id),
                    if (dataListTypeId == R.id.data_list_polyline) getPolylineRowItem(mp) else getPolygonRowItem(
                        mp
                    )
                )
                mAdapter.notifyDataSetChanged()
                MapManager.getInstance()?.updateMultiPoint(mp);
            },
            onDelete = {
                if (mAdapter.getItemPositionById(id) != -1) {
                    mAdapter.removeItem(mAdapter.getItemPositionById(id))
                    mAdapter.notifyDataSetChanged()
                } else {
                    update()
                }
            },
            onCloseCallback = { finish() },
            onShowPoints = { showMultipointPointsList(mp) },
            onNavigationCallback = { finish() },
            dispatchTakePictureIntent = { l, isMap ->
                PhotoUtil.dispatchTakePictureIntent(
                    this@ActData,
                    l,
                    isMap
                )
            }
        )
    }

    /**
     * Name filter for every list kind. The class spinner is added only for the point list or in
     * multipoint mode, and filterByClassIndex is only written in those cases too. Apply saves the
     * values and reloads from page one; Back only closes the dialog.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showFilterDialog() {
        val dialog = CustomDialog(this, R.string.filter)
        val nameEditText = ItemEditText(getString(R.string.filter_by_name), filterByName)
        dialog.addItem(nameEditText)
        val classSpinner =
            ItemSpinner(getString(R.string.filter_by_class), pointClasses)

        if (dataListTypeId == R.id.data_list_point || filterMultiPoint != null) {
            classSpinner.selectedIndex = filterByClassIndex
            dialog.addItem(classSpinner)
        }
        dialog.addItem(
            ItemButtons(getString(R.string.apply), getString(R.string.back), onClick = { v ->
                if (v.id == R.id.item_btn1) {
                    filterByName = nameEditText.text
                    if (dataListTypeId == R.id.data_list_point || filterMultiPoint != null) {
                        filterByClassIndex = classSpinner.selectedIndex
                    }
                    update()
                }
                dialog.dismiss()
            })
        )
        dialog.show()
    }

    /**
     * Adds a stored point to a multipoint, before or after a reference point chosen by name. Both
     * text fields are matched by exact name with indexOf, so with duplicate names the first match
     * wins. The reference index is applied to mp.pointIDs, which relies on getPointsByIds
     * returning points in pointIDs order.
     */
    private fun showAddPointToMultipointDialog(mp: ModelMultipoint) {
        val points = StorageManager.getInstance()?.getPointsByIds(mp.pointIDs, true)
        val multipointPointNameList = ArrayList<String>()
        points?.let { it -> it.forEach { it2 -> multipointPointNameList.add(it2.name) } }
        val allPoints = StorageManager.getInstance()?.selectAllPoints()
        val allPointsNameList = ArrayList<String>()
        allPoints?.let { it -> it.forEach { it2 -> allPointsNameList.add(it2.name) } }
        val dialog = CustomDialog(this, R.string.add_point)
        val addPointText:ItemAutoComplete = ItemAutoComplete(getString(R.string.add_this_point), this)
        addPointText.setDataList(allPointsNameList.toTypedArray())
        dialog.addItem(addPointText)
        val positionSpinner:ItemSpinner = ItemSpinner(
            getString(R.string.before_after),
            arrayOf(getString(R.string.before), getString(R.string.after))
        )
        dialog.addItem(positionSpinner)
        val pointText:ItemAutoComplete = ItemAutoComplete(getString(R.string.this_point), this)
        pointText.setDataList(multipointPointNameList.toTypedArray())
        dialog.addItem(pointText)

        // Returns the multipoint id to the calling activity with RESULT_OK and closes this one.
        dialog.addItem(
            ItemButtons(getString(R.string.from_map),
                onClick = {
                    dialog.dismiss()
                    setResult(RESULT_OK, Intent().putExtra(EXTERA_MAP_POINT_INDEX, mp.id))
                    finish()
                })
        )

        dialog.addItem(
            ItemButtons(getString(R.string.add), getString(R.string.cancel), onClick = { v ->
                if (v.id == R.id.item_btn1) {
                    val storePointIndex = allPointsNameList.indexOf(addPointText.getText())
                    var pointIndex = multipointPointNameList.indexOf(pointText.getText())
                    // An unknown name shows a warning and closes the dialog without storing
                    // anything.
                    if (storePointIndex == -1) {
                        GeneralMessages.showToast(
                            this,
                            String.format(getString(R.string.point_not_exist), addPointText.getText()),
                            Toasty.Type.WARNING
                        )
                        dialog.dismiss()
                        return@ItemButtons
                    }
                    val storePoint = allPoints?.get(storePointIndex)
                    // Works out the insert position. No reference point appends at the end.
                    // "Before" (index 0) inserts at the reference's index. "After" inserts one
                    // past it, or at the end when the reference is last. Example with 5 ids:
                    // reference at 2 and "after" gives 3; reference at 4 and "after" gives 5. Any
                    // other spinner index gives 0.
                    if (pointIndex == -1) {
                        pointIndex = mp.pointIDs.size
                    } else {
                        if (positionSpinner.selectedIndex != 0) {
                            if (positionSpinner.selectedIndex == 1) {
                                if (pointIndex >= mp.pointIDs.size -1 ){
                                    pointIndex = mp.pointIDs.size
                                }else{
                                    pointIndex = pointIndex + 1
                                }
                            } else {
                                pointIndex = 0
                            }
                        }
                    }
                    // The multipoint's id list changes only after storeMultipointPoint reports
                    // success. The multipoint is then saved and sent to the map.
                    if (StorageManager.getInstance()?.storeMultipointPoint(storePoint) == true) {
                        mp.pointIDs.add(pointIndex, storePoint?.id)
                        StorageManager.getInstance()?.updateMultipoint(mp)
                        val mmpList = ArrayList<ModelMultipoint>()
                        mmpList.add(mp)
                        MapManager.getInstance()?.updateMultiPoints(mmpList)
                        val ids = ArrayList<Long>()
                        storePoint?.id?.let { ids.add(it) }
                        val newPoint = StorageManager.getInstance()?.getPointsByIds(ids, true)
                        if (newPoint != null) {
                            // The point is read back by id, so the lookup must return at least one
                            // point.
                            val pObject = newPoint[0]
                            // loadedRows leaves out a trailing load-more row. Example: 10 rows
                            // plus load-more gives itemCount 11 and loadedRows 10. Index 4 inserts
                            // at row 4 and index 10 goes just before load-more. Index 12 adds no
                            // row now, because the point belongs to a later page.
                            val lastRow = if (mAdapter.itemCount > 0) mAdapter.getItem(mAdapter.itemCount - 1) else null
                            val loadedRows = if (lastRow == loadMoreButton) mAdapter.itemCount - 1 else mAdapter.itemCount
                            if (pointIndex <= loadedRows) {
                                addPointToAdapter(pObject, pointIndex)
                            } else if (loadedRows == mAdapter.itemCount) {
                                addPointToAdapter(pObject, loadedRows)
                            }
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                }
                dialog.dismiss()
            })
        )
        dialog.show()
    }

    /**
     * Creates an empty polyline (type 0) or polygon (type 1) named by the user. The early returns
     * skip the dismiss call at the end of the click handler, so after an empty name, a duplicate
     * name of the same type or a failed store the dialog stays open for another try.
     */
    private fun showAddMultipointDialog() {
        val title = if (dataListTypeId == R.id.data_list_polyline)
            R.string.add_line else R.string.add_polygon
        val dialog = CustomDialog(this, title)
        val nameEditText = ItemTrimmedEditText(getString(R.string.name),dialog.adapter) as ItemEditText
        dialog.addItem(nameEditText)
        dialog.addItem(
            ItemButtons(getString(R.string.add), getString(R.string.back), onClick = { v ->
                if (v.id == R.id.item_btn1) {
                    if (nameEditText.text.isNullOrEmpty()) {
                        GeneralMessages.toastShort(
                            this,
                            if (dataListTypeId == R.id.data_list_polyline)
                                R.string.please_insert_line_name
                            else
                                R.string.please_insert_area_name,
                            Toasty.Type.WARNING
                        )
                        return@ItemButtons
                    }
                    if (StorageManager.getInstance()?.checkMultipointIsExist(
                            nameEditText.text,
                            if (dataListTypeId == R.id.data_list_polyline) 0 else 1
                        ) == true
                    ) {

                        GeneralMessages.toastShort(
                            this,
                            if (dataListTypeId == R.id.data_list_polyline)
                                R.string.line_name_exists_change_it
                            else
                                R.string.area_name_exists_change_it,
                            Toasty.Type.WARNING
                        )
                        return@ItemButtons
                    }

                    // The new multipoint starts with an empty point list.
                    val mmPoint = ModelMultipoint()
                    mmPoint.name = nameEditText.text
                    mmPoint.pointIDs = ArrayList()
                    mmPoint.type = if (dataListTypeId == R.id.data_list_polyline) 0 else 1
                    StorageManager.getInstance()?.storeMultipoint(mmPoint)

                    // An id of -1 after storeMultipoint is treated as a failed store.
                    if (mmPoint.id == -1L) {
                        GeneralMessages.showInternalErrorMsg(
                            this,
                            Exception("Can't store multi point:" + mmPoint.name)
                        )
                        return@ItemButtons
                    }
                    MapManager.getInstance()?.addMultiPoint(mmPoint)
                    if (dataListTypeId == R.id.data_list_polyline) {
                        // New multipoints are put at the top of the list, like those that arrive
                        // through onStoreMultiPoint.
                        addPolylineToAdapter(mmPoint, 0)
                    } else if (dataListTypeId == R.id.data_list_polygon) {
                        addPolygonToAdapter(mmPoint, 0)
                    }

                    mAdapter.notifyDataSetChanged()
                }
                dialog.dismiss()
            })
        )

        dialog.show()
    }

    private fun showAddPointDialog() {
        ApplicationManager.measureManager?.showManualPoint(this)
    }

    /**
     * Switches the activity into multipoint mode and reloads. Back leaves that mode again.
     */
    private fun showMultipointPointsList(mp: ModelMultipoint) {
        filterMultiPoint = mp
        update()
    }

    override fun onStart() {
        super.onStart()
        // Registration is what delivers onStorePoint and onStoreMultiPoint. It is undone in
        // onStop, so features stored while the activity is stopped do not reach the list.
        ApplicationManager.register(this)
    }

    override fun onStop() {
        super.onStop()
        ApplicationManager.unregister(this)
    }

    // region ############# Menu #############
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The first update() happens here, after filterMenu and sortMenu are assigned;
        // updateMenuItems needs both, and each page load calls it.
        menuInflater.inflate(R.menu.data_menu, menu)

        filterMenu = menu.findItem(R.id.action_search)
        sortMenu = menu.findItem(R.id.action_sort)
        updateMenuItems()
        update()
        return true
    }

    /**
     * Multipoint mode hides filter, sort and export; the delete action stays available.
     */
    private fun updateMenuItems() {
        if (filterMultiPoint != null) {
            filterMenu.isVisible = false
            filterMenu.isEnabled = false
            exportMenu.isVisible = false
            sortMenu.isVisible = false
        } else {
            filterMenu.isVisible = true
            filterMenu.isEnabled = true
            exportMenu.isVisible = true
            sortMenu.isVisible = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> {
                showFilterDialog()
            }

            R.id.action_sort -> {
                showSortConfigDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back works in layers: it first clears the name and class filters and reloads, then leaves
     * multipoint mode, and only then closes the activity. Example: in multipoint mode with a name
     * filter, the first back clears the filter, the second returns to the full list, and the third
     * closes.
     */
    override fun onBackPressed() {
        if (filterByName == "" && filterByClassIndex == 0) {
            if (filterMultiPoint != null) {
                filterMultiPoint = null
                update()
            } else {
                super.onBackPressed()
            }
        } else {
            filterByName = ""
            filterByClassIndex = 0
            update()
        }
    }
    // endregion

    override fun onStorePoint(mp: ModelPoint) {
        // Only the point list reacts. The new point is put first, whatever the current sort order
        // is.
        if (dataListTypeId == R.id.data_list_point) {
            addPointToAdapter(mp, 0)
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onStoreMultiPoint(mmp: ModelMultipoint) {
        // The type code has to match the list kind: 0 for the polyline list, 1 for the polygon
        // list.
        if (dataListTypeId == R.id.data_list_polyline && mmp.type == 0) {
            addPolylineToAdapter(mmp, 0)
            mAdapter.notifyDataSetChanged()
        } else if (dataListTypeId == R.id.data_list_polygon && mmp.type == 1) {
            addPolygonToAdapter(mmp, 0)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Handles the bottom app bar. Delete acts on the selected rows, or on everything that matches
     * when none are selected. Export passes the current filters, sort order and selected ids to
     * ExportUtil; the class filter is sent only for points, and the final flag is true only for
     * points.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_delete -> {
                showDeleteAllDialog(getAllSelectedItems())
                true
            }

            R.id.menu_export -> {
                // itemCount includes a load-more row, so an empty page with only that row still
                // counts as something to export.
                if (mAdapter.itemCount > 0) {
                    when (dataListTypeId) {
                        R.id.data_list_point -> {
                            ExportUtil(this).showExportLayerDialog(
                                ExportUtil.GeometryType.POINT,
                                filterByName,
                                if (filterByClassIndex == 0) null else PointClass.createByLabel(
                                    pointClasses[filterByClassIndex]
                                ),
                                sortBy,
                                getAllSelectedItems(),
                                true
                            )
                        }

                        R.id.data_list_polyline -> {
                            ExportUtil(this).showExportLayerDialog(
                                ExportUtil.GeometryType.POLYLINE,
                                filterByName,
                                null,
                                sortBy,
                                getAllSelectedItems(),
                                false
                            )
                        }

                        R.id.data_list_polygon -> {
                            ExportUtil(this).showExportLayerDialog(
                                ExportUtil.GeometryType.POLYGON,
                                filterByName,
                                null,
                                sortBy,
                                getAllSelectedItems(),
                                false
                            )
                        }
                    }
                } else {
                    GeneralMessages.toastLong(
                        this,
                        R.string.there_is_no_item_to_export,
                        Toasty.Type.INFO
                    )
                }
                true
            }

            else -> true
        }

    }

    /**
     * Reads each row's tag as a Pair of a selected flag and an id, and collects the ids whose flag
     * is true. Rows with a null tag are skipped. Any other tag type would fail the casts.
     */
    private fun getAllSelectedItems(): List<Long> {
        val allSelectedItems = ArrayList<Long>()
        for (i: Int in 0 until mAdapter.itemCount) {
            val baseHolder = mAdapter.getItem(i)
            baseHolder?.getTag()?.let {
                it as Pair<*, *>
                if (it.first as Boolean) {
                    allSelectedItems.add(it.second as Long)
                }
            }
        }
        return allSelectedItems
    }

    /**
     * Each radio button's tag holds its sort constant. Apply reads it back, saves it to
     * preferences, resets the cursor for the new order and reloads from page one.
     */
    private fun showSortConfigDialog() {
        val dialog = CustomDialog(this, R.string.sort_by)
        val grp = CustomRadioGroup(dialog.adapter)
        val rbDateAsc = ItemRadioButton(getString(R.string.date_asc), grp)
        val rbDateDesc = ItemRadioButton(getString(R.string.date_desc), grp)
        val rbNameAsc = ItemRadioButton(getString(R.string.name_asc), grp)
        val rbNameDesc = ItemRadioButton(getString(R.string.name_desc), grp)
        rbDateAsc.bindTag(SORT_BY_ID_ASC)
        rbDateDesc.bindTag(SORT_BY_ID_DESC)
        rbNameAsc.bindTag(SORT_BY_NAME_ASC)
        rbNameDesc.bindTag(SORT_BY_NAME_DESC)
        dialog.addItem(rbDateAsc)
        dialog.addItem(rbDateDesc)
        dialog.addItem(rbNameAsc)
        dialog.addItem(rbNameDesc)
        when (sortBy) {
            SORT_BY_ID_ASC -> {
                grp.setRadioChecked(rbDateAsc)
            }

            SORT_BY_ID_DESC -> {
                grp.setRadioChecked(rbDateDesc)
            }

            SORT_BY_NAME_ASC -> {
                grp.setRadioChecked(rbNameAsc)
            }

            SORT_BY_NAME_DESC -> {
                grp.setRadioChecked(rbNameDesc)
            }
        }

        dialog.addItem(
            ItemButtons(getString(R.string.apply), getString(R.string.back), onClick = { v ->
                if (v.id == R.id.item_btn1) {
                    sortBy = grp.getSelectedItem().getTag() as Int
                    Prefs.putInt("data_sort_by", sortBy)
                    setLastPointValue()
                    update()
                }
                dialog.dismiss()
            })
        )

        dialog.show()
    }

    /**
     * Deletes the selected ids, or, with nothing selected, everything that the current mode and
     * filters cover. With no selection and an empty list it only shows a notice.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showDeleteAllDialog(selectedItems: List<Long>) {
        if (selectedItems.isEmpty()) {
            if (mAdapter.itemCount == 0) {
                GeneralMessages.toastShort(this, R.string.there_is_nothing_to_delete, Toasty.Type.INFO)
                return
            }
        }

        // Title: one selected item is singular, two or more are plural, and none means "delete
        // all".
        val dialog = CustomDialog(
            this,
            0,
            0,
            if (selectedItems.isNotEmpty()) if (selectedItems.size < 2) getString(
                R.string.delete_selected_item,
                selectedItems.size
            ) else
                getString(R.string.delete_selected_items, selectedItems.size) else getString(R.string.delete_all)
        )
        dialog.addItem(
            ItemTextView(
                String.format(
                    if (selectedItems.isNotEmpty()) getString(R.string.are_sure_delete_selected) else getString(
                        R.string.are_sure_delete_all
                    ),
                    if (filterMultiPoint?.pointIDs != null && filterMultiPoint?.pointIDs?.isNotEmpty() == true) {
                        // The noun is singular whenever fewer than two items are selected, which
                        // includes the "delete all" case with none.
                        if (selectedItems.size < 2) getString(R.string.point).lowercase(Locale.ENGLISH) else
                            getString(R.string.points).lowercase(Locale.ENGLISH)
                    } else {
                        if (dataListTypeId == R.id.data_list_polyline) {
                            if (selectedItems.size < 2) getString(R.string.polyline).lowercase(
                                Locale.ENGLISH
                            ) else
                                getString(R.string.polylines).lowercase(Locale.ENGLISH)
                        } else if (dataListTypeId == R.id.data_list_polygon) {
                            if (selectedItems.size < 2) getString(R.string.polygon).lowercase(Locale.ENGLISH) else
                                getString(R.string.polygons).lowercase(Locale.ENGLISH)
                        } else {
                            if (selectedItems.size < 2) getString(R.string.point).lowercase(Locale.ENGLISH) else
                                getString(R.string.points).lowercase(Locale.ENGLISH)
                        }
                    }
                )
            )
        )
        dialog.addItem(
            ItemButtons(getString(R.string.delete), getString(R.string.cancel), onClick = { v ->
                if (v.id == R.id.item_btn1) {
                    // This branch runs only when the multipoint filter is set and has at least one
                    // id. It deletes the selected ids or all of the multipoint's ids, then trims
                    // or empties the multipoint's list and saves it and the map.
                    if (filterMultiPoint?.pointIDs != null && filterMultiPoint?.pointIDs?.isNotEmpty() == true) {
                        StorageManager.getInstance()?.let { storageManager ->
                            if ((if (selectedItems.isNotEmpty()) storageManager.deleteAllMultiPoints(
                                    selectedItems
                                ) else storageManager.deleteAllMultiPoints(
                                    filterMultiPoint!!.pointIDs
                                )) == true
                            ) {
                                filterMultiPoint?.let { mp ->
                                    if (selectedItems.isNotEmpty()) {
                                        mp.pointIDs?.removeAll(selectedItems.toSet())
                                    } else mp.pointIDs = ArrayList()
                                    StorageManager.getInstance()?.updateMultipoint(mp)
                                    MapManager.getInstance()?.updateMultiPoint(mp)
                                }

                                GeneralMessages.toastShort(
                                    this,
                                    R.string.all_item_deleted,
                                    Toasty.Type.SUCCESS
                                )

                            } else {
                                GeneralMessages.toastShort(
                                    this,
                                    R.string.there_is_no_item_to_delete,
                                    Toasty.Type.WARNING
                                )
                            }
                        }
                    } else {
                        // Delete-all on the point list applies the current class and name filters,
                        // so only the points that match are removed. The returned ids are used to
                        // remove each point from the map.
                        if (dataListTypeId == R.id.data_list_point) {
                            StorageManager.getInstance()?.let { storageManager ->
                                val deletedPointsId = if (selectedItems.isNotEmpty()) {
                                    storageManager.deletePointsByIds(selectedItems)
                                } else storageManager.deleteAllPoints(
                                    if (filterByClassIndex == 0) null else PointClass.createByLabel(
                                        pointClasses[filterByClassIndex]
                                    ),
                                    filterByName
                                )
                                if (deletedPointsId.isNotEmpty()) {
                                    for (l: Long in deletedPointsId) {
                                        MapManager.getInstance()?.deletePoint(l)
                                    }
                                    GeneralMessages.toastShort(
                                        this,
                                        R.string.all_item_deleted,
                                        Toasty.Type.SUCCESS
                                    )
                                } else {
                                    GeneralMessages.toastShort(
                                        this,
                                        R.string.there_is_no_item_to_delete,
                                        Toasty.Type.WARNING
                                    )
                                }
                            }
                        } else if (dataListTypeId == R.id.data_list_polygon) {
                            // Polygon delete-all applies the name filter with type 1; the polyline
                            // branch below uses type 0.
                            StorageManager.getInstance()?.let { storageManager ->
                                val deletedId = if (selectedItems.isNotEmpty()) {
                                    storageManager.deleteAllMultiPointByIds(selectedItems)
                                } else storageManager.deleteAllMultiPointByFilter(
                                    filterByName,
                                    1
                                )
                                if (deletedId.isNotEmpty()) {
                                    for (l: Long in deletedId) {
                                        MapManager.getInstance()?.deletePolygon(l)
                                    }
                                    GeneralMessages.toastShort(
                                        this,
                                        R.string.all_item_deleted,
                                        Toasty.Type.SUCCESS
                                    )
                                } else {
                                    GeneralMessages.toastShort(
                                        this,
                                        R.string.there_is_no_item_to_delete,
                                        Toasty.Type.WARNING
                                    )
                                }
                            }
                        } else if (dataListTypeId == R.id.data_list_polyline) {
                            StorageManager.getInstance()?.let { storageManager ->
                                val deletedId = if (selectedItems.isNotEmpty()) {
                                    storageManager.deleteAllMultiPointByIds(selectedItems)
                                } else storageManager.deleteAllMultiPointByFilter(
                                    filterByName,
                                    0
                                )
                                if (deletedId.isNotEmpty()) {
                                    for (l: Long in deletedId) {
                                        MapManager.getInstance()?.deletePolyline(l)
                                    }
                                    GeneralMessages.toastShort(
                                        this,
                                        R.string.all_item_deleted,
                                        Toasty.Type.SUCCESS
                                    )
                                } else {
                                    GeneralMessages.toastShort(
                                        this,
                                        R.string.there_is_no_item_to_delete,
                                        Toasty.Type.WARNING
                                    )
                                }

                            }
                        }
                    }
                    // Every branch ends with a full reload from page one.
                    update()
                }
                dialog.dismiss()
            })
        )

        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When request code 4 returns OK, the photo dialog opens for the feature id kept in
        // PhotoUtil, and the dialog can start another capture. The id is passed to the dialog
        // before it is reset to -1.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 4)) {
            // take photo
            PhotoDialog(
                this,
                true,
                PhotoUtil.idRequestPhoto,
                PhotoUtil.isMultiPoint()
            ) { l, isMap ->
                PhotoUtil.dispatchTakePictureIntent(
                    this@ActData,
                    l,
                    isMap
                )
            }.show()
            PhotoUtil.idRequestPhoto = -1
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The sort constants are saved in preferences and used as radio tags, so their values have to
     * stay the same for saved settings to keep their meaning. EXTERA_MAP_POINT_INDEX is the result
     * extra that carries a multipoint id back to the calling activity.
     */
    companion object {
        private const val SORT_BY_ID_ASC = 0
        private const val SORT_BY_ID_DESC = 1
        private const val SORT_BY_NAME_ASC = 2
        private const val SORT_BY_NAME_DESC = 3
        const val EXTERA_MAP_POINT_INDEX = "mpi"
    }
}
