/*
 * Shows a paged, filterable and sortable table of a project's points, polylines or polygons,
 * picked by the "id" intent extra, or the points of one multipoint once a multipoint filter is
 * set. Every reload goes through update(), which sets the title, fetches the "Data List" column
 * template, redraws the fixed header and calls one of the prepare*Data methods. Those run a page
 * query inside a progress dialog, add one row per item and append a load-more row while more pages
 * remain. The paging cursor, page counter, filter and sort fields are shared by the loaders, the
 * dialogs and onBackPressed, and each change to them is followed by a fresh load. The first load
 * runs from onCreateOptionsMenu because the loaders touch menu items that exist only after it, and
 * edits made in dialogs go through the view model and are mirrored on the map via MapManager.
 */
package net.ralnetra.raysurvey.ui.reports

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityDataBinding
import net.ralnetra.raysurvey.files.exports.ExportUtil
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.photo.PhotoDialog
import net.ralnetra.raysurvey.photo.PhotoUtil
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.ui.main.MainUIUtil
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.Utils
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.CustomRadioGroup
import net.obnevik.ui.items.ItemAutoComplete
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemRadioButton
import net.obnevik.ui.items.ItemSelectableTableRow
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemTrimmedEditText
import timber.log.Timber

/**
 * The constructor passes the title resource and the binding inflater to the base activity. The
 * bottom app bar reports its clicks to onMenuItemClick, while the top toolbar's items arrive in
 * onOptionsItemSelected.
 */
@AndroidEntryPoint
class ActivityReport :
    Hilt_ActivityReport<ActivityDataBinding?>(R.string.data_list, ActivityDataBinding::inflate),
    Toolbar.OnMenuItemClickListener {
  private val viewModel: ReportViewModel by viewModels()
  private lateinit var progressDialog: CustomProgressDialog
  /**
   * The row appended at the end of a page when more data may follow. The load-more path removes
   * the adapter's last item before loading, so this row must stay last.
   */
  private var loadMoreButton: BaseHolder? = null
  private lateinit var template: ModelColumnsTemplate
  /**
   * Labels for the class filter spinner, in spinner order. Index 0 is the "any class" label; every
   * other index is turned back into a PointClass with createByLabel.
   */
  private lateinit var pointClasses: Array<String>
  private lateinit var filterMenu: MenuItem
  private lateinit var sortMenu: MenuItem
  private lateinit var exportMenu: MenuItem
  /**
   * Page counter used only when a multipoint's points are listed. Int.MAX_VALUE marks the last
   * page as loaded.
   */
  private var nextPage = 0
  /**
   * Rows fetched per query. A page with fewer rows than this ends paging.
   */
  private var pageSize = 24
  private var filterByName = ""
  /**
   * Index into pointClasses, where 0 means no class filter.
   */
  private var filterByClassIndex = 0
  private var filterByQuickCode = false
  /**
   * One of the DATA_LIST_* constants, read from the "id" extra. Any other value makes update() log
   * an error and go back.
   */
  private var dataListTypeId = 0
  /**
   * When not null, the list shows this multipoint's points whatever dataListTypeId says. It is set
   * from the intent or from the multipoint details dialog, and cleared by onBackPressed.
   */
  private var filterMultiPoint: ModelMultipoint? = null
  /**
   * Reset to Long.MAX_VALUE on each fresh load and set to Long.MIN_VALUE after a multipoint page.
   * The load-more checks in the listeners compare against Long.MIN_VALUE.
   */
  private var smallestLoadedId: Long = Long.MAX_VALUE
  /**
   * Read once when the activity is built, and written back by the sort dialog under the same key,
   * so the choice survives restarts.
   */
  private var sortBy = Prefs.getInt("data_sort_by", SORT_BY_ID_DESC)
  // Paging cursor: id or name of the last loaded item, depending on sortBy; "-1" means no more pages
  private var lastItemValue = ""
  private lateinit var mAdapter: DataAdapter
  /**
   * Taken from the view model in bindView and passed to every row builder and details dialog.
   */
  private var projectSpatialRef = 0

  /**
   * Wires the toolbar, the list, the add button and the view-model observers. It loads no data
   * itself; loading waits for onCreateOptionsMenu.
   */
  override fun bindView() {
    ApplicationManager.showDataListMenu = true
    pointClasses =
        arrayOf(
            getString(R.string.filter_class_any),
            PointClass.UNKNOWN.label,
            PointClass.MANUAL.label,
            PointClass.MEASURE.label,
            PointClass.MEASURE_STAKEOUT.label,
            PointClass.COGO.label,
            PointClass.AUTO.label,
            PointClass.IMPORT.label,
            PointClass.BASE_LOCATION.label)
    // Read before any row is built, since every row-data method converts coordinates with it.
    projectSpatialRef = viewModel.spatialReference
    setSupportActionBar(binding!!.toolbarTop.root)
    binding!!.toolbarTop.root.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
    binding!!.toolbarTop.root.setNavigationOnClickListener { onBackPressed() }
    mAdapter = DataAdapter()
    binding!!.recyclerView.setHasFixedSize(true)
    val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    binding!!.recyclerView.layoutManager = layoutManager
    binding!!.recyclerView.addItemDecoration(
        DividerItemDecoration(binding!!.recyclerView.context, layoutManager.orientation))
    binding!!.recyclerView.adapter = mAdapter
    // Must be read before setLastPointValue, because the name-descending cursor depends on the
    // list type.
    dataListTypeId = intent.getIntExtra("id", 0)
    setLastPointValue()
    // -1 is the "no filter" value. A real id must resolve to a multipoint, because the first
    // element of the result is taken without a check.
    val filterMultiPointId = intent.getLongExtra("filterMultiPointId", -1L)
    if (filterMultiPointId != -1L) {
      val ids = ArrayList<Long>()
      ids.add(filterMultiPointId)
      filterMultiPoint = viewModel.getAllMultipoints(ids)[0]
    }
    val loadMoreListener =
        View.OnClickListener {
          // Point paging handles both plain point lists and multipoint point lists. Only
          // unfiltered polyline and polygon lists use their own loaders.
          if (dataListTypeId != DATA_LIST_POINT && filterMultiPoint == null) {
            if (dataListTypeId == DATA_LIST_POLYLINE) {
              preparePolylineData(true)
            } else if (dataListTypeId == DATA_LIST_POLYGON) {
              preparePolygonData(true)
            }
          } else {
            preparePointData(true)
          }
        }
    loadMoreButton =
        ItemTextView(getString(R.string.tap_load_more), "", onClickListener = loadMoreListener)
    // With a multipoint filter, the add button inserts an existing point into that multipoint.
    // Otherwise it creates a line or area, or opens manual point entry, depending on the list
    // type.
    binding!!.fabAddNew.setOnClickListener {
      if (filterMultiPoint != null) {
        filterMultiPoint?.let { showAddPointToMultipointDialog(it) }
      } else if (dataListTypeId == DATA_LIST_POLYLINE || dataListTypeId == DATA_LIST_POLYGON) {
        showAddMultipointDialog()
      } else if (dataListTypeId == DATA_LIST_POINT) {
        showAddPointDialog()
      }
    }
    binding!!.bottomAppBar.setOnMenuItemClickListener(this)
    exportMenu = binding!!.bottomAppBar.menu.findItem(R.id.menu_export)
    // Points stored elsewhere appear at the top of a point list at once, without a reload or a
    // change to the paging cursor.
    viewModel.storePoint.observe(this) { point: ModelPoint ->
      if (dataListTypeId == DATA_LIST_POINT) {
        addPointToAdapter(point, 0)
        mAdapter.updateUI()
      }
    }
    // Type 0 is stored for lines and type 1 for areas (see showAddMultipointDialog). A new
    // multipoint is shown only in the list of its own type, inserted at the top.
    viewModel.storeMultiPoint.observe(this) { mp: ModelMultipoint ->
      if (dataListTypeId == DATA_LIST_POLYLINE && mp.type == 0) {
        addPolylineToAdapter(mp, 0)
        mAdapter.updateUI()
      } else if (dataListTypeId == DATA_LIST_POLYGON && mp.type == 1) {
        addPolygonToAdapter(mp, 0)
        mAdapter.updateUI()
      }
    }
  }

  /**
   * Sets the paging cursor to the value before the first row of the current sort. Ascending ids
   * start at 0, descending ids at Long.MAX_VALUE, ascending names at the empty string, and
   * descending names at the view model's largest name for the list type. An unknown list type gets
   * the empty string.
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
        lastItemValue =
            when (dataListTypeId) {
              DATA_LIST_POINT -> {
                viewModel.maxPointNameValue
              }
              DATA_LIST_POLYLINE -> {
                viewModel.maxPolyLineNameValue
              }
              DATA_LIST_POLYGON -> {
                viewModel.maxPolyGonNameValue
              }
              else -> {
                ""
              }
            }
      }
    }
  }

  /**
   * Full reload, always from the first page. The template has to be fetched before drawHeader and
   * before any row is built, since both read it. If no template is found, the method returns and
   * the list is left as it was.
   */
  private fun update() {
    setTitle()
    template = ColumnsUtil.getTemplate("Data List") ?: return
    drawHeader()
    // A multipoint filter takes priority, so a polyline or polygon list shows point rows while it
    // is set.
    if (filterMultiPoint != null) {
      preparePointData(false)
    } else
        when (dataListTypeId) {
          DATA_LIST_POINT -> {
            preparePointData(false)
          }
          DATA_LIST_POLYLINE -> {
            preparePolylineData(false)
          }
          DATA_LIST_POLYGON -> {
            preparePolygonData(false)
          }
          else -> {
            Timber.e("data activity call by invalid id!")
            onBackPressed()
          }
        }
  }

  private fun setTitle() {
    var title = ""
    if (filterMultiPoint != null) {
      title = getString(R.string.point_data) + " (" + filterMultiPoint!!.name + ")"
    } else {
      when (dataListTypeId) {
        DATA_LIST_POINT -> {
          title = getString(R.string.point_data)
        }
        DATA_LIST_POLYLINE -> {
          title = getString(R.string.line_data)
        }
        DATA_LIST_POLYGON -> {
          title = getString(R.string.area_data)
        }
        else -> {
          Timber.e("data activity call by invalid id!")
          onBackPressed()
        }
      }
    }
    setTitle(title)
  }

  /**
   * Builds the column header for the current list and pins it above the rows. Header callbacks
   * call update() so the table is rebuilt after the columns change.
   */
  private fun drawHeader() {
    val header: View
    if (filterMultiPoint != null) {
      header = ColumnsUtil.getPointHeader(template, binding!!.frameLayout) { update() }
    } else
        when (dataListTypeId) {
          DATA_LIST_POINT -> {
            header = ColumnsUtil.getPointHeader(template, binding!!.frameLayout) { update() }
          }
          DATA_LIST_POLYLINE -> {
            header = ColumnsUtil.getPolylineHeader(template, binding!!.frameLayout) { update() }
          }
          DATA_LIST_POLYGON -> {
            header = ColumnsUtil.getPolygonHeader(template, binding!!.frameLayout) { update() }
          }
          else -> {
            Timber.e("data activity call by invalid id!")
            onBackPressed()
            return
          }
        }
    header.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryDark))
    // Every child of the header is cast to TextView for recolouring, so headers built by
    // ColumnsUtil may contain only text cells.
    for (i in 0 until (header as ViewGroup).childCount) {
      val c = header.getChildAt(i)
      (c as TextView).setTextColor(ContextCompat.getColor(this, R.color.textLight))
    }
    // The frame holds the list plus at most one header. When a header is already present it is
    // replaced, and the list's top margin set on the first draw is kept.
    if (binding!!.frameLayout.childCount == 2) {
      binding!!.frameLayout.removeViewAt(1)
    } else {
      // On the first draw the header is measured and its height becomes the list's top margin, so
      // the first row is not covered by the header.
      header.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      val params = binding!!.recyclerView.layoutParams as FrameLayout.LayoutParams
      params.topMargin = header.measuredHeight
      binding!!.recyclerView.layoutParams = params
    }
    binding!!.frameLayout.addView(header)
  }

  /**
   * The default position appends after the rows already shown. Callers pass 0 to put new items at
   * the top.
   */
  private fun addPointToAdapter(p: ModelPoint, position: Int = mAdapter.itemCount) {
    val row = getPointRowItem(p)
    mAdapter.addItem(row, position)
  }

  /**
   * The row id is the point id. The edit and delete callbacks use it later to find the row's
   * current position.
   */
  private fun getPointRowItem(p: ModelPoint): ItemSelectableTableRow {
    val row =
        ItemSelectableTableRow(
            getPointRowData(p),
            p.id,
            isHeader = false,
            this)
    row.setOnClickListener { showDetailsDialog(p, row.id) }
    return row
  }

  private fun getPolylineRowItem(mp: ModelMultipoint): ItemSelectableTableRow {
    val row =
        ItemSelectableTableRow(
            getPolylineRowData(mp),
            mp.id,
            isHeader = false,
            this)
    row.setOnClickListener { showMultiPointDetailsDialog(mp, row.id) }
    return row
  }

  private fun addPolylineToAdapter(p: ModelMultipoint, position: Int = mAdapter!!.itemCount) {
    val row = getPolylineRowItem(p)
    mAdapter!!.addItem(row, position)
  }

  private fun getPolygonRowItem(mp: ModelMultipoint): ItemSelectableTableRow {
    val row =
        ItemSelectableTableRow(
            getPolygonRowData(mp),
            mp.id,
            isHeader = false,
            this)
    row.setOnClickListener { showMultiPointDetailsDialog(mp, row.id) }
    return row
  }

  private fun addPolygonToAdapter(p: ModelMultipoint, position: Int = mAdapter!!.itemCount) {
    val row = getPolygonRowItem(p)
    mAdapter!!.addItem(row, position)
  }

  /**
   * Loads one page of points. With isLoadMore false it clears the list and resets the cursor and
   * page counter first; otherwise it drops the trailing load-more row and continues from the
   * cursor.
   */
  private fun preparePointData(isLoadMore: Boolean) {
    updateMenuItems()
    progressDialog = CustomProgressDialog(this)
    progressDialog.style = 1
    progressDialog.setCancelable(false)
    if (!isLoadMore) {
      mAdapter!!.clear()
      smallestLoadedId = Long.MAX_VALUE
      nextPage = 0
      setLastPointValue()
    } else {
      if (mAdapter!!.itemCount > 0) mAdapter!!.removeItem(mAdapter!!.itemCount - 1)
    }
    // The query and the row building run inside the progress dialog's run block. Rows are added
    // here, but the adapter is refreshed only from the update listener below.
    progressDialog.setRun {
      val data = ArrayList<ModelPoint>()
      if (filterMultiPoint != null) {
        updateMenuItems()
        val pageData: List<ModelPoint> =
            viewModel.getSomePoints(
                filterMultiPoint!!.pointIDs, pageSize, nextPage, isMultipoint = true, sortBy)
        data.addAll(pageData)
        // Multipoint pages are counted by index, not by cursor. With 50 ids and pageSize 24,
        // pages 0, 1 and 2 load, and after page 2 the check sets nextPage to Int.MAX_VALUE,
        // which hides the load-more row.
        if ((nextPage + 1) * pageSize >= filterMultiPoint!!.pointIDs.size) {
          nextPage = Int.MAX_VALUE
        } else {
          nextPage++
        }
        smallestLoadedId = Long.MIN_VALUE
      } else {
        // Class index 0 passes no class, so points of every class match.
        val pointClass =
            if (filterByClassIndex == 0) {
              null
            } else {
              PointClass.createByLabel(pointClasses[filterByClassIndex])
            }
        val pageData =
            viewModel.getPointsWithOrder(
                filterByName, pointClass, filterByQuickCode, lastItemValue, pageSize, sortBy)
        data.addAll(pageData)
        // Cursor example with pageSize 24 and 30 matching points sorted by id descending: the
        // first page returns 24 rows and the cursor becomes the 24th row's id; the next page
        // returns 6 rows, so the cursor becomes "-1" and no load-more row is added.
        if (sortBy == SORT_BY_ID_DESC || sortBy == SORT_BY_ID_ASC) {
          lastItemValue = if (data.size >= pageSize) data[data.size - 1].id.toString() else "-1"
        } else if (sortBy == SORT_BY_NAME_ASC || sortBy == SORT_BY_NAME_DESC) {
          lastItemValue = if (data.size >= pageSize) data[data.size - 1].name else "-1"
        }
      }
      progressDialog.setMax(data.size)
      Timber.d("%s point retrieved", data.size.toString())
      data.forEach {
        addPointToAdapter(it)
        progressDialog.update(null, true)
      }
      progressDialog.update(false, false)
    }
    progressDialog.setOnUpdateListener(
        object : CustomProgressDialog.OnUpdateListener {
          // Acts only on updates that carry a non-null object. The condition groups as (a && b &&
          // c) || (d && e) || (f && g), because && binds tighter than ||. For plain point lists
          // the row is added unless the cursor is "-1"; for multipoint lists it is added unless
          // nextPage is Int.MAX_VALUE.
          override fun onUpdate(passObject: Any?) {
            if (passObject != null) {
              if (filterMultiPoint == null && smallestLoadedId != Long.MIN_VALUE &&
                  lastItemValue == "" ||
                  lastItemValue != "-1" && filterMultiPoint == null ||
                  nextPage != Int.MAX_VALUE && filterMultiPoint != null) {
                loadMoreButton?.let { mAdapter!!.addItem(it) }
              }
              mAdapter!!.updateUI()
            }
          }
        })
    progressDialog.start()
  }

  /**
   * Same flow as preparePointData but for lines, with the cursor set by setNextOrder. There is no
   * class or quick-code filter, only the name filter.
   */
  private fun preparePolylineData(isLoadMore: Boolean) {
    updateMenuItems()
    progressDialog = CustomProgressDialog(this)
    progressDialog.style = 1
    progressDialog.setCancelable(false)
    if (!isLoadMore) {
      mAdapter!!.clear()
      smallestLoadedId = Long.MAX_VALUE
      nextPage = 0
      setLastPointValue()
    } else {
      if (mAdapter!!.itemCount > 0) mAdapter!!.removeItem(mAdapter!!.itemCount - 1)
    }
    progressDialog.setRun {
      val data =
          viewModel.getPolylinesByOrder(filterByName, lastItemValue, pageSize, sortBy).also {
            setNextOrder(it)
          }
      progressDialog.setMax(data.size)
      data.forEach {
        addPolylineToAdapter(it)
        progressDialog.update(null, true)
      }
      progressDialog.update(false, false)
    }
    progressDialog.setOnUpdateListener(
        object : CustomProgressDialog.OnUpdateListener {
          override fun onUpdate(passObject: Any?) {
            if (passObject != null) {
              // The load-more row comes back only while the cursor is not "-1" and
              // smallestLoadedId is not Long.MIN_VALUE.
              if (smallestLoadedId != Long.MIN_VALUE && lastItemValue != "-1") {
                loadMoreButton?.let { mAdapter!!.addItem(it) }
              }
              mAdapter!!.updateUI()
            }
          }
        })
    progressDialog.start()
  }

  /**
   * Same flow as preparePolylineData, with the polygon query and polygon rows.
   */
  private fun preparePolygonData(isLoadMore: Boolean) {
    updateMenuItems()
    progressDialog = CustomProgressDialog(this)
    progressDialog.style = 1
    progressDialog.setCancelable(false)
    if (!isLoadMore) {
      mAdapter!!.clear()
      smallestLoadedId = Long.MAX_VALUE
      nextPage = 0
      setLastPointValue()
    } else {
      if (mAdapter!!.itemCount > 0) mAdapter!!.removeItem(mAdapter!!.itemCount - 1)
    }
    progressDialog.setRun {
      val data =
          viewModel.getPolygonsByOrder(filterByName, lastItemValue, pageSize, sortBy).also {
            setNextOrder(it)
          }
      progressDialog.setMax(data.size)
      for (p in data) {
        addPolygonToAdapter(p)
        progressDialog.update(null, true)
      }
      progressDialog.update(false, false)
    }
    progressDialog.setOnUpdateListener(
        object : CustomProgressDialog.OnUpdateListener {
          override fun onUpdate(passObject: Any?) {
            if (passObject != null) {
              if (smallestLoadedId != Long.MIN_VALUE && lastItemValue != "-1") {
                loadMoreButton?.let { mAdapter!!.addItem(it) }
              }
              mAdapter!!.updateUI()
            }
          }
        })
    progressDialog.start()
  }

  /**
   * Moves the multipoint cursor the same way preparePointData does for points: the last row's id
   * or name after a full page, and "-1" after a short or empty page. Any other sortBy value leaves
   * the cursor unchanged.
   */
  private fun setNextOrder(it: ArrayList<ModelMultipoint>) {
    if (sortBy == SORT_BY_ID_DESC || sortBy == SORT_BY_ID_ASC) {
      lastItemValue = if (it.size >= pageSize) it[it.size - 1].id.toString() else "-1"
    } else if (sortBy == SORT_BY_NAME_ASC || sortBy == SORT_BY_NAME_DESC) {
      lastItemValue = if (it.size >= pageSize) it[it.size - 1].name else "-1"
    }
  }

  /**
   * Cells follow the template's point header columns, so the rows line up with the header that
   * drawHeader shows.
   */
  private fun getPointRowData(modelPoint: ModelPoint): ArrayList<String> {
    return ColumnsUtil.getPointRowData(
        modelPoint, false, projectSpatialRef, ColumnsUtil.getPointHeaderData(template))
  }

  private fun getPolylineRowData(p: ModelMultipoint): List<String> {
    return ColumnsUtil.getPolylineRowData(p, projectSpatialRef, template.visiblePolylineColumns)
  }

  private fun getPolygonRowData(p: ModelMultipoint): List<String> {
    return ColumnsUtil.getPolygonRowData(p, projectSpatialRef, template.visiblePolygonColumns)
  }

  /**
   * The callback that receives an edited point rebuilds its row in place, found by id, and updates
   * the point on the map. The delete callback routes to deletePoint, and the photo callback starts
   * the camera intent.
   */
  private fun showDetailsDialog(point: ModelPoint, id: Long) {
    Utils.showPointDetailsDialog(
        this,
        template,
        projectSpatialRef,
        point,
        filterMultiPoint != null,
        true,
        filterMultiPoint == null,
        viewModel.storageManager,
        { finish() },
        { point: ModelPoint ->
          mAdapter!!.setitem(mAdapter!!.getItemPositionById(id), getPointRowItem(point))
          mAdapter!!.updateUI()
          MapManager.getInstance()?.updatePoint(point)
        },
        { deletePoint(point, id) },
        { finish() }) { id: Long, isMultiPoint: Boolean ->
      PhotoUtil.dispatchTakePictureIntent(this, id, isMultiPoint)
    }
  }

  /**
   * Behaviour depends on the list. In a plain point list the point itself is deleted. In a
   * multipoint list only its id is removed from the multipoint, and the point-link record is
   * deleted after the multipoint update succeeds.
   */
  private fun deletePoint(point: ModelPoint, id: Long?) {
    if (filterMultiPoint == null) {
      if (viewModel.deletePoint(point.id)) {
        toastShort(this, R.string.deleted_success, Toasty.Type.SUCCESS)
        if (id != null) {
          // If the row can no longer be found by id, the whole list is reloaded instead.
          if (mAdapter!!.getItemPositionById(id) != -1) {
            mAdapter!!.removeItem(mAdapter!!.getItemPositionById(id))
            mAdapter!!.updateUI()
          } else {
            update()
          }
        } else {
          update()
        }
        MapManager.getInstance()?.deletePoint(point.id)
      } else {
        toastShort(this, R.string.can_not_delete, Toasty.Type.ERROR)
        Timber.e("Could not deletePoint feature!")
      }
    } else {
      // The id is removed from the in-memory list before the update is saved. If saving fails, the
      // removal stays in memory and the row stays on screen.
      filterMultiPoint!!.pointIDs.remove(point.id)
      if (viewModel.updateMultipoint(filterMultiPoint!!)) {
        viewModel.deleteMultipointPoint(point.id)
        if (id != null) {
          if (mAdapter!!.getItemPositionById(id) != -1) {
            mAdapter!!.removeItem(mAdapter!!.getItemPositionById(id))
            mAdapter!!.updateUI()
          } else {
            update()
          }
        }
        MapManager.getInstance()?.updateMultiPoint(filterMultiPoint!!)
      } else {
        Timber.e("Could not deletePoint feature from multipoint!")
      }
    }
  }

  /**
   * The edit callback replaces the row at its current position using the line or area row builder
   * chosen by list type. The remove callback drops the row or reloads when it is missing. The
   * points callback switches the list to this multipoint's points.
   */
  private fun showMultiPointDetailsDialog(modelMultipoint: ModelMultipoint, id: Long) {
    Utils.showMultiPointDetailsDialog(
        this,
        template,
        projectSpatialRef,
        modelMultipoint,
        viewModel.storageManager,
        { mp: ModelMultipoint ->
          val row =
              if (dataListTypeId == DATA_LIST_POLYLINE) getPolylineRowItem(modelMultipoint)
              else getPolygonRowItem(modelMultipoint)
          mAdapter!!.setitem(mAdapter!!.getItemPositionById(id), row)
          mAdapter!!.updateUI()
          MapManager.getInstance()?.updateMultiPoint(modelMultipoint)
        },
        {
          if (mAdapter!!.getItemPositionById(id) != -1) {
            mAdapter!!.removeItem(mAdapter!!.getItemPositionById(id))
            mAdapter!!.updateUI()
          } else {
            update()
          }
        },
        { finish() },
        { showMultipointPointsList(modelMultipoint) },
        { finish() }) { iId: Long, isMultiPoint: Boolean ->
      PhotoUtil.dispatchTakePictureIntent(this, iId, isMultiPoint)
    }
  }

  /**
   * The dialog's local items shadow the filter fields of the same name, so the fields are reached
   * through this. Values are copied back only when the apply button is pressed, and then the list
   * reloads from page 0.
   */
  private fun showFilterDialog() {
    val dialog = CustomDialog(this, R.string.filter, mode = CustomDialog.DialogMode.NORMAL)
    val filterByName = ItemEditText(getString(R.string.filter_by_name), this.filterByName)
    dialog.addItem(filterByName)
    val filterByQuickCode =
        ItemCheckBox(getString(R.string.filter_by_quick_code), "", this.filterByQuickCode)
    // Choosing any class other than "any" unchecks and disables the quick-code box, so a class
    // filter and a quick-code filter are never applied together from this dialog.
    val fClass: (Int, Long) -> Unit = { index: Int, _: Long ->
      if (index == 0) {
        filterByQuickCode.isEnable = true
      } else {
        filterByQuickCode.isChecked = false
        filterByQuickCode.isEnable = false
      }
      dialog.adapter.updateUI()
    }
    val classSpinner =
        ItemSpinner(
            getString(R.string.filter_by_class),
            pointClasses,
            onItemSelected = fClass)
    classSpinner.setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
    // The class and quick-code filters are offered only for point lists, including multipoint
    // point lists. Line and area lists filter by name only.
    if (dataListTypeId == DATA_LIST_POINT || filterMultiPoint != null) {
      classSpinner.selectedIndex = filterByClassIndex
      dialog.addItem(classSpinner)
      dialog.addItem(filterByQuickCode)
    }
    val okListener =
        View.OnClickListener { view: View ->
          if (view.id == R.id.item_btn1) {
            this.filterByName = filterByName.text
            if (dataListTypeId == DATA_LIST_POINT || filterMultiPoint != null) {
              filterByClassIndex = classSpinner.selectedIndex
              this.filterByQuickCode = filterByQuickCode.isChecked
            }
            update()
          }
          dialog.dismiss()
        }
    dialog.addItem(ItemButtons(getString(R.string.apply), getString(R.string.back), null, okListener))
    dialog.show()
  }

  /**
   * Adds an existing point, chosen by name, to the multipoint, before or after a named member
   * point. The "from map" button instead returns the multipoint id to the caller with RESULT_OK
   * and closes this screen.
   */
  private fun showAddPointToMultipointDialog(mp: ModelMultipoint) {
    val list = viewModel.getPointsByIds(mp.pointIDs, true)
    val multipointPointsName = ArrayList<String>()
    for (p in list) {
      multipointPointsName.add(p.name)
    }
    val data = viewModel.selectAllPoints()
    val dialog = CustomDialog(this, R.string.add_point, mode = CustomDialog.DialogMode.NORMAL)
    val pointName = ItemAutoComplete(getString(R.string.add_this_point), this)
    pointName.dataList = data.map { it.name }.toTypedArray()
    dialog.addItem(pointName)
    val beforeAfter =
        ItemSpinner(
            getString(R.string.before_after),
            arrayOf(getString(R.string.before), getString(R.string.after)))
    dialog.addItem(beforeAfter)
    val pointInMultipoint = ItemAutoComplete(getString(R.string.this_point), this)
    pointInMultipoint.dataList = multipointPointsName.toTypedArray()
    dialog.addItem(pointInMultipoint)
    val fromMapListener = View.OnClickListener {
      dialog.dismiss()
      ApplicationManager.showDataListMenu = false
      setResult(RESULT_OK, Intent().putExtra(EXTRA_MAP_POINT_INDEX, mp.id))
      finish()
    }
    dialog.addItem(ItemButtons(getString(R.string.from_map), null, null, fromMapListener))
    val okListener =
        View.OnClickListener { view: View ->
          if (view.id == R.id.item_btn1) {
            // Names are matched exactly. When member names repeat, indexOf takes the first match.
            val thisPoint = data.firstOrNull { it.name == pointName.text }
            // Placement example with members [A, B, C]: choosing B with "before" keeps index 1,
            // giving [A, new, B, C]. B with "after" gives index 2, giving [A, B, new, C]. C with
            // "after" gives 3, which equals the size, so the point is appended. An unknown member
            // name also appends.
            var newPointIndex = multipointPointsName.indexOf(pointInMultipoint.text)
            if (thisPoint == null) {
              showToast(
                  this,
                  String.format(
                      Locale.ENGLISH, getString(R.string.point_not_exist), pointName.text),
                  Toasty.Type.ERROR)
              dialog.dismiss()
              return@OnClickListener
            } else if (newPointIndex == -1) {
              newPointIndex = mp.pointIDs.size
            } else if (beforeAfter.selectedIndex != 0) {
              if (beforeAfter.selectedIndex == 1) {
                if (newPointIndex >= mp.pointIDs.size - 1) newPointIndex = mp.pointIDs.size
                else newPointIndex++
              } else newPointIndex = 0
            }
            // The id list is changed and saved only after storeMultipointPoint succeeds. The map
            // then redraws this multipoint.
            if (viewModel.storeMultipointPoint(thisPoint)) {
              mp.pointIDs.add(newPointIndex, thisPoint.id)
              viewModel.updateMultipoint(mp)
              val mps = ArrayList<ModelMultipoint>()
              mps.add(mp)
              MapManager.getInstance()?.updateMultiPoints(mps)
              val point = ArrayList<Long>()
              point.add(thisPoint.id)
              val p = viewModel.getPointsByIds(point, true)
              // Rows past the loaded pages (the load-more row ends the list) are left to load more.
              val loadedRows =
                  if (mAdapter.getItem(mAdapter.itemCount - 1) == loadMoreButton) mAdapter.itemCount - 1
                  else mAdapter.itemCount
              // Example: 24 rows are loaded plus the load-more row (itemCount 25), so loadedRows
              // is 24. An insert at index 5 adds a row at 5, while index 30 adds none and the
              // point appears when later pages load.
              if (p.isNotEmpty() && (newPointIndex <= loadedRows || loadedRows == mAdapter.itemCount)) {
                addPointToAdapter(p[0], minOf(newPointIndex, loadedRows))
              }
              mAdapter!!.updateUI()
            }
          }
          dialog.dismiss()
        }
    dialog.addItem(ItemButtons(getString(R.string.add), getString(R.string.cancel), null, okListener))
    dialog.show()
  }

  /**
   * Creates an empty line or area. The type is 0 for lines and 1 for areas, both in the
   * duplicate-name check and in the stored model.
   */
  private fun showAddMultipointDialog() {
    val dialog =
        CustomDialog(
            this,
            if (dataListTypeId == DATA_LIST_POLYLINE) R.string.add_line else R.string.add_polygon,
            mode = CustomDialog.DialogMode.NORMAL)
    val multipointName = ItemTrimmedEditText(getString(R.string.name))
    dialog.addItem(multipointName)
    val okListener =
        View.OnClickListener { view: View ->
          if (view.id == R.id.item_btn1) {
            // These early returns skip dialog.dismiss(), so the dialog stays open for the name to
            // be corrected.
            if (multipointName.text.isEmpty()) {
              toastShort(
                  this,
                  if (dataListTypeId == DATA_LIST_POLYLINE) R.string.please_insert_line_name
                  else R.string.please_insert_area_name,
                  Toasty.Type.ERROR)
              return@OnClickListener
            } else if (viewModel.checkMultipointIsExist(
                multipointName.text, if (dataListTypeId == DATA_LIST_POLYLINE) 0 else 1)) {
              toastShort(
                  this,
                  if (dataListTypeId == DATA_LIST_POLYLINE) R.string.line_name_exists_change_it
                  else R.string.area_name_exists_change_it,
                  Toasty.Type.ERROR)
              return@OnClickListener
            } else {
              val mp = ModelMultipoint()
              mp.name = multipointName.text
              mp.pointIDs = ArrayList()
              mp.type = if (dataListTypeId == DATA_LIST_POLYLINE) 0 else 1
              viewModel.storeMultipoint(mp)
              // An id still equal to -1 after storing means no record was created. Nothing is
              // added to the map or list, and the dialog stays open.
              if (mp.id == -1L) {
                return@OnClickListener
              }
              MapManager.getInstance()?.addMultiPoint(mp)
              if (dataListTypeId == DATA_LIST_POLYLINE) {
                addPolylineToAdapter(mp, 0)
              } else if (dataListTypeId == DATA_LIST_POLYGON) {
                addPolygonToAdapter(mp, 0)
              }
              mAdapter!!.updateUI()
            }
          }
          dialog.dismiss()
        }
    dialog.addItem(ItemButtons(getString(R.string.add), getString(R.string.back), null, okListener))
    dialog.show()
  }

  private fun showAddPointDialog() {
    viewModel.showManualPoint(this)
  }

  /**
   * Browsing a multipoint's points reuses the point loader. onBackPressed clears the filter and
   * returns to the previous list.
   */
  private fun showMultipointPointsList(mp: ModelMultipoint) {
    filterMultiPoint = mp
    update()
  }

  /**
   * The menu items found here are lateinit fields that updateMenuItems reads. That is why the
   * first update() runs at this point and not in bindView.
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.data_menu, menu)
    filterMenu = menu.findItem(R.id.action_search)
    sortMenu = menu.findItem(R.id.action_sort)
    updateMenuItems()
    if (dataListTypeId == 0) {
      getSomePoints()
    }
    update()
    return true
  }

  /**
   * Calls the point query with the same filter arguments that preparePointData builds, including
   * class index 0 mapping to no class.
   */
  private fun getSomePoints() {
    viewModel.getPointsWithOrder(
        filterByName,
        if (filterByClassIndex == 0) {
          null
        } else {
          PointClass.createByLabel(pointClasses[filterByClassIndex])
        },
        filterByQuickCode,
        lastItemValue,
        pageSize,
        sortBy)
  }

  /**
   * Posted to the UI thread because it is also called from inside the progress dialog's run block.
   * Filtering, sorting and export are hidden while a multipoint's points are listed.
   */
  private fun updateMenuItems() {
    runOnUiThread {
      filterMenu.isVisible = filterMultiPoint == null
      filterMenu.isEnabled = filterMultiPoint == null
      exportMenu.isVisible = filterMultiPoint == null
      sortMenu.isVisible = filterMultiPoint == null
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.action_search -> showFilterDialog()
      R.id.action_sort -> showSortConfigDialog()
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Back clears filters in steps. First a name or class filter is cleared, together with quick
   * code. Then quick code and any multipoint filter are cleared. Only with nothing left does the
   * activity close. Each clearing step reloads the list.
   */
  override fun onBackPressed() {
    if (filterByName == "" && filterByClassIndex == 0) {
      if (filterMultiPoint == null && !(filterByQuickCode && filterByClassIndex == 0)) {
        super.onBackPressed()
      } else {
        filterByQuickCode = false
        filterMultiPoint = null
        update()
      }
    } else {
      if (filterByQuickCode) {
        filterByQuickCode = false
      }
      filterByName = ""
      filterByClassIndex = 0
      update()
    }
  }

  /**
   * Handles the bottom app bar. Delete works on the checked rows, or on everything matching the
   * filters when none are checked. Export runs only when the list has rows, and passes the current
   * filters, sort and checked ids.
   */
  override fun onMenuItemClick(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.menu_delete -> {
        showDeleteAllDialog(getAllSelectedItems())
      }
      R.id.menu_export -> {
        if (mAdapter!!.itemCount > 0) {
          when (dataListTypeId) {
            DATA_LIST_POINT -> {
              val exportUtil =
                  ExportUtil(this, viewModel.storageManager) { filePath, format, pointIds ->
                    MainUIUtil(this).shareFile(viewModel.projectName, format, filePath, pointIds)
                  }
              // The export for points passes the same class mapping as the loaders, where index 0
              // means no class. Line and area exports always pass no class.
              exportUtil.showExportLayerDialog(
                  ExportUtil.GeometryType.POINT,
                  filterByName,
                  if (filterByClassIndex == 0) null
                  else PointClass.createByLabel(pointClasses[filterByClassIndex]),
                  filterByQuickCode,
                  sortBy,
                  getAllSelectedItems(),
                  viewModel.projectName)
            }
            DATA_LIST_POLYLINE -> {
              ExportUtil(this, viewModel.storageManager) { filePath, format, multipointIds ->
                    MainUIUtil(this).shareFile(viewModel.projectName,
                        format,
                        filePath,
                        multipointIds)
                  }
                  .showExportLayerDialog(
                      ExportUtil.GeometryType.POLYLINE,
                      filterByName,
                      null,
                      filterByQuickCode,
                      sortBy,
                      getAllSelectedItems(),
                      viewModel.projectName)
            }
            DATA_LIST_POLYGON -> {
              ExportUtil(this, viewModel.storageManager) { filePath, format, multipointIds ->
                    MainUIUtil(this).shareFile(viewModel.projectName,
                        format,
                        filePath,
                        multipointIds)
                  }
                  .showExportLayerDialog(
                      ExportUtil.GeometryType.POLYGON,
                      filterByName,
                      null,
                      filterByQuickCode,
                      sortBy,
                      getAllSelectedItems(),
                      viewModel.projectName)
            }
          }
        } else {
          toastLong(this, R.string.there_is_no_item_to_export, Toasty.Type.INFO)
        }
      }
    }
    return true
  }

  /**
   * Each row's tag is read as a (selected, id) pair, and rows with no tag are skipped. Ids are
   * returned in list order, and only for rows currently loaded in the adapter.
   */
  private fun getAllSelectedItems(): List<Long> {
    val itemIds: MutableList<Long> = ArrayList()
    for (i in 0 until mAdapter!!.itemCount) {
      val row = mAdapter!!.getItem(i)
      if (row?.tag != null) {
        val selectItem = row.tag as Pair<Boolean, Long>
        if (selectItem.first) {
          itemIds.add(selectItem.second)
        }
      }
    }
    return itemIds
  }

  /**
   * Each radio button carries its SORT_BY_* value as a tag. On apply, the value is saved to
   * preferences and the list reloads from the start of the new order.
   */
  private fun showSortConfigDialog() {
    val dialog = CustomDialog(this, R.string.sort_by, mode = CustomDialog.DialogMode.NORMAL)
    val group = CustomRadioGroup(dialog.adapter)
    val rbAscending = ItemRadioButton(getString(R.string.date_asc), group = group)
    val rbDesending = ItemRadioButton(getString(R.string.date_desc), group = group)
    val rbNameAsc = ItemRadioButton(getString(R.string.name_asc), group = group)
    val rbNameDesc = ItemRadioButton(getString(R.string.name_desc), group = group)
    rbAscending.bindTag(SORT_BY_ID_ASC)
    rbDesending.bindTag(SORT_BY_ID_DESC)
    rbNameAsc.bindTag(SORT_BY_NAME_ASC)
    rbNameDesc.bindTag(SORT_BY_NAME_DESC)
    dialog.addItem(rbAscending)
    dialog.addItem(rbDesending)
    dialog.addItem(rbNameAsc)
    dialog.addItem(rbNameDesc)
    when (sortBy) {
      SORT_BY_ID_ASC -> group.setRadioChecked(rbAscending)
      SORT_BY_ID_DESC -> group.setRadioChecked(rbDesending)
      SORT_BY_NAME_ASC -> group.setRadioChecked(rbNameAsc)
      SORT_BY_NAME_DESC -> group.setRadioChecked(rbNameDesc)
    }
    val okListener =
        View.OnClickListener { view: View ->
          if (view.id == R.id.item_btn1) {
            // One of the four buttons is checked above for every known sortBy value, so a selected
            // item is expected here.
            sortBy = group.selectedItem!!.tag as Int
            Prefs.putInt("data_sort_by", sortBy)
            setLastPointValue()
            update()
          }
          dialog.dismiss()
        }
    dialog.addItem(ItemButtons(getString(R.string.apply), getString(R.string.back), null, okListener))
    dialog.show()
  }

  /**
   * Returns with a notice only when nothing is checked and the list is empty. Otherwise the prompt
   * covers either the checked ids or everything matching the current filters.
   */
  private fun showDeleteAllDialog(selectedItemIds: List<Long>) {
    if (selectedItemIds.isEmpty() && mAdapter!!.itemCount == 0) {
      toastShort(this, R.string.there_is_nothing_to_delete, Toasty.Type.INFO)
      return
    }
    val title =
        if (selectedItemIds.isNotEmpty()) {
          if (selectedItemIds.size < 2) {
            getString(R.string.delete_selected_item, selectedItemIds.size)
          } else getString(R.string.delete_selected_items, selectedItemIds.size)
        } else getString(R.string.delete_all)
    val dialog = CustomDialog(this, titleText = title, mode = CustomDialog.DialogMode.ALERT)
    val textRes =
        if (selectedItemIds.isNotEmpty()) {
          R.string.are_sure_delete_selected
        } else {
          R.string.are_sure_delete_all
        }
    // The noun is picked as singular or plural from the count of checked ids (a count under 2
    // gives the singular) and lowercased before it fills the message.
    val text =
        String.format(
            getString(textRes),
            getString(
                    if (filterMultiPoint?.pointIDs?.isNotEmpty() == true) {
                      if (selectedItemIds.size < 2) R.string.point else R.string.points
                    } else {
                      when (dataListTypeId) {
                        DATA_LIST_POLYLINE -> {
                          if (selectedItemIds.size < 2) R.string.polyline else R.string.polylines
                        }
                        DATA_LIST_POLYGON -> {
                          if (selectedItemIds.size < 2) R.string.polygon else R.string.polygons
                        }
                        else -> {
                          if (selectedItemIds.size < 2) R.string.point else R.string.points
                        }
                      }
                    })
                .lowercase(Locale.ENGLISH))
    val itemInfo = ItemTextView(text)
    dialog.addItem(itemInfo)
    val okListener =
        View.OnClickListener { view: View ->
          if (view.id == R.id.item_btn1) {
            // A multipoint with points deletes its point-link records and then shrinks and saves
            // its own id list. With no selection the whole list is replaced by an empty one.
            if (filterMultiPoint?.pointIDs?.isNotEmpty() == true) {
              val pointIds =
                  if (selectedItemIds.isNotEmpty()) {
                    viewModel.deleteAllMultiPoints(selectedItemIds)
                  } else {
                    viewModel.deleteAllMultiPoints(filterMultiPoint!!.pointIDs)
                  }
              if (pointIds) {
                if (filterMultiPoint != null) {
                  if (selectedItemIds.isNotEmpty()) {
                    filterMultiPoint!!.pointIDs.removeAll(selectedItemIds)
                  } else {
                    filterMultiPoint!!.pointIDs = ArrayList()
                  }
                  viewModel.updateMultipoint(filterMultiPoint!!)
                  MapManager.getInstance()?.updateMultiPoint(filterMultiPoint!!)
                }
                val x = R.string.all_item_deleted
                toastShort(this, x, Toasty.Type.SUCCESS)
              } else {
                toastShort(this, R.string.there_is_no_item_to_delete, Toasty.Type.ERROR)
              }
            } else {
              when (dataListTypeId) {
                DATA_LIST_POINT -> {
                  // In a plain point list, the ids reported as deleted are removed from the map
                  // one by one. An empty result shows the "no item" error.
                  val ids =
                      if (selectedItemIds.isNotEmpty()) {
                        viewModel.deletePointsByIds(selectedItemIds)
                      } else {
                        viewModel.deleteAllPoints(
                            if (filterByClassIndex == 0) null
                            else PointClass.createByLabel(pointClasses[filterByClassIndex]),
                            filterByQuickCode,
                            filterByName)
                      }
                  if (ids.isNotEmpty()) {
                    for (id in ids) {
                      MapManager.getInstance()?.deletePoint(id.toLong())
                    }
                    toastShort(this, R.string.all_item_deleted, Toasty.Type.SUCCESS)
                  } else {
                    toastShort(this, R.string.there_is_no_item_to_delete, Toasty.Type.ERROR)
                  }
                }
                DATA_LIST_POLYLINE -> {
                  val ids =
                      if (selectedItemIds.isNotEmpty()) {
                        viewModel.deleteAllMultiPointByIds(selectedItemIds)
                      } else viewModel.deleteAllMultiPointByFilter(filterByName, 0)
                  if (ids.isNotEmpty()) {
                    for (id in ids) {
                      MapManager.getInstance()?.deletePolyline(id.toLong())
                    }
                    toastShort(this, R.string.all_item_deleted, Toasty.Type.SUCCESS)
                  } else {
                    toastShort(this, R.string.there_is_no_item_to_delete, Toasty.Type.ERROR)
                  }
                }
                DATA_LIST_POLYGON -> {
                  val ids =
                      if (selectedItemIds.isNotEmpty()) {
                        viewModel.deleteAllMultiPointByIds(selectedItemIds)
                      } else viewModel.deleteAllMultiPointByFilter(filterByName, 1)
                  if (ids.isNotEmpty()) {
                    for (id in ids) {
                      MapManager.getInstance()?.deletePolygon(id.toLong())
                    }
                    toastShort(this, R.string.all_item_deleted, Toasty.Type.SUCCESS)
                  } else {
                    toastShort(this, R.string.there_is_no_item_to_delete, Toasty.Type.ERROR)
                  }
                }
              }
            }
            // The list reloads after any confirmed delete, whether it succeeded or not, so rows
            // and paging match storage again.
            update()
          }
          dialog.dismiss()
        }
    dialog.addItem(ItemButtons(getString(R.string.delete), getString(R.string.cancel), null, okListener))
    dialog.show()
  }

  /**
   * The photo dialog opens for the item stored in PhotoUtil when the capture was requested. The
   * stored id is then reset to -1.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (resultCode == RESULT_OK && requestCode == 4) {
      val pd =
          PhotoDialog(
              this,
              true,
              PhotoUtil.idRequestPhoto,
              PhotoUtil.isMultiPoint,
              viewModel.storageManager) { id, isMultiPoint ->
                PhotoUtil.dispatchTakePictureIntent(this, id, isMultiPoint)
              }
      pd.show()
      PhotoUtil.idRequestPhoto = -1
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  companion object {
    /**
     * Values of the "id" extra that select what the list shows.
     */
    const val DATA_LIST_POINT = 0
    const val DATA_LIST_POLYLINE = 1
    const val DATA_LIST_POLYGON = 2
    /**
     * Result extra that carries the multipoint id when "from map" is chosen.
     */
    const val EXTRA_MAP_POINT_INDEX = "mpi"
    /**
     * Sort values are saved in preferences under "data_sort_by", so changing them would remap
     * choices already saved.
     */
    private const val SORT_BY_ID_ASC = 0
    private const val SORT_BY_ID_DESC = 1
    private const val SORT_BY_NAME_ASC = 2
    private const val SORT_BY_NAME_DESC = 3
  }
}
