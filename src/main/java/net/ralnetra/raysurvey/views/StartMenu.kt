/*
 * Shows one panel at a time of a menu inflated from the start_menu layout and reports each button
 * press to a single optional listener as a MenuItem. setMenuState hides every panel and shows the
 * one for the given state, and onClick turns each button into a MenuItem. Only the Survey and
 * Stakeout buttons switch the panel themselves. Every other button just notifies, so the host has
 * to call setMenuState for every other change, including going back after CLOSE. The
 * single-measure button's item depends on currentState, so the host must set the right measure
 * state before that panel is used.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.StartMenuBinding

class StartMenu @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet), View.OnClickListener {


    /**
     * Assigned in init before setMenuState runs, because setMenuState reads the panels through it.
     */
    private var binding: StartMenuBinding
    /**
     * MEASURE_COGO and MEASURE_LOCALIZATION show the same clSingleMeasure panel and differ only in
     * the item its measure button reports.
     */
    enum class MenuState {
        START, SURVEY, STAKEOUT, MEASURE_COGO, MEASURE_LOCALIZATION, CHANGE_TO_ROVER
    }

    /**
     * Assigning this directly does not change which panel is visible; only setMenuState does both.
     */
    var currentState: MenuState = MenuState.START

    /**
     * Every value is sent by onClick. Two menu buttons share MENU and three close buttons share
     * CLOSE.
     */
    enum class MenuItem {
        SURVEY, STAKEOUT, COGO, MENU, CLOSE, CHANGE_TO_ROVER,
        LOCALIZATION_MEASURE, COGO_MEASURE, AUTO_MEASURE, MEASURE, STAKEOUT_MEASURE, STAKEOUT_START,
        OPERATION_MODE, RADIO
    }

    interface ClickListener {
        fun onClickStartMenuItem(menuItem: MenuItem)
    }

    /**
     * Only one listener is held. Until one is set, clicks still switch panels for Survey and
     * Stakeout but notify no one.
     */
    private var clickListener: ClickListener? = null

    init{
        inflate(context, R.layout.start_menu, this)
        binding = StartMenuBinding.bind(this)
        setMenuState(MenuState.START) // to show only START
        binding.btnSurvey.setOnClickListener(this)
        binding.btnStakeout.setOnClickListener(this)
        binding.btnCogo.setOnClickListener(this)
        binding.btnMenu.setOnClickListener(this)
        binding.btnMeasure.setOnClickListener(this)
        binding.btnStakeoutMeasure.setOnClickListener(this)
        binding.btnStartStakeout.setOnClickListener(this)
        binding.btnSingleMeasure.setOnClickListener(this)
        binding.btnSurveyClose.setOnClickListener(this)
        binding.btnStakeoutClose.setOnClickListener(this)
        binding.btnCloseSingleMeasure.setOnClickListener(this)
        binding.btnAuto.setOnClickListener(this)
        binding.btnChangeToRover.setOnClickListener(this)
        binding.btnOperationMode.setOnClickListener(this)
        binding.btnRadioSettings.setOnClickListener(this)
        binding.btnBaseMenu.setOnClickListener(this)

    }

    /**
     * All five panels are hidden first, so exactly one is visible afterwards. The when covers
     * every MenuState value.
     */
    fun setMenuState(state: MenuState){
        currentState = state
        binding.clStart.visibility = View.GONE
        binding.clSurvey.visibility = View.GONE
        binding.clStakeout.visibility = View.GONE
        binding.clSingleMeasure.visibility = View.GONE
        binding.clChangeToRover.visibility = View.GONE

        when(state){
            MenuState.START -> binding.clStart.visibility = View.VISIBLE
            MenuState.SURVEY -> binding.clSurvey.visibility = View.VISIBLE
            MenuState.STAKEOUT -> binding.clStakeout.visibility = View.VISIBLE
            MenuState.MEASURE_COGO -> binding.clSingleMeasure.visibility = View.VISIBLE
            MenuState.MEASURE_LOCALIZATION -> binding.clSingleMeasure.visibility = View.VISIBLE
            MenuState.CHANGE_TO_ROVER -> binding.clChangeToRover.visibility = View.VISIBLE
        }
    }

    fun setMenuClickListener(clickListener: ClickListener){
        this.clickListener = clickListener
    }

    /**
     * Buttons are told apart by comparing v with the binding's view references; a null or unknown
     * view matches no branch.
     */
    override fun onClick(v: View?) {
        when {
            v == binding.btnSurvey -> {
                setMenuState(MenuState.SURVEY)
                clickListener?.onClickStartMenuItem(MenuItem.SURVEY)
            }
            v == binding.btnStakeout -> {
                setMenuState(MenuState.STAKEOUT)
                clickListener?.onClickStartMenuItem(MenuItem.STAKEOUT)
            }
            // The panel is left unchanged here; only the listener is told.
            v == binding.btnCogo -> clickListener?.onClickStartMenuItem(MenuItem.COGO)
            v == binding.btnMenu || v == binding.btnBaseMenu ->
                clickListener?.onClickStartMenuItem(MenuItem.MENU)
            // Closing does not return to START by itself; the host must call setMenuState.
            v == binding.btnStakeoutClose || v == binding.btnSurveyClose
                    || v == binding.btnCloseSingleMeasure ->
                clickListener?.onClickStartMenuItem(MenuItem.CLOSE)
            v == binding.btnChangeToRover ->
                clickListener?.onClickStartMenuItem(MenuItem.CHANGE_TO_ROVER)
            v == binding.btnOperationMode ->
                clickListener?.onClickStartMenuItem(MenuItem.OPERATION_MODE)
            v == binding.btnRadioSettings -> clickListener?.onClickStartMenuItem(MenuItem.RADIO)
            // In any state other than the two measure states, this button sends nothing.
            v == binding.btnSingleMeasure -> {
                when {
                    currentState == MenuState.MEASURE_LOCALIZATION ->
                        clickListener?.onClickStartMenuItem(MenuItem.LOCALIZATION_MEASURE)
                    currentState == MenuState.MEASURE_COGO ->
                        clickListener?.onClickStartMenuItem(MenuItem.COGO_MEASURE)
                }
            }
            v == binding.btnMeasure -> clickListener?.onClickStartMenuItem(MenuItem.MEASURE)
            v == binding.btnStakeoutMeasure ->
                clickListener?.onClickStartMenuItem(MenuItem.STAKEOUT_MEASURE)
            v == binding.btnStartStakeout ->
                clickListener?.onClickStartMenuItem(MenuItem.STAKEOUT_START)
            v == binding.btnAuto -> clickListener?.onClickStartMenuItem(MenuItem.AUTO_MEASURE)
        }
    }

    /**
     * The same icon goes to the measure image on the survey, stakeout and single-measure panels so
     * all three match.
     */
    fun setMeasureIcon(resId: Int) = with(binding){
        ivMeasure.setImageResource(resId)
        ivStakeoutMeasure.setImageResource(resId)
        ivSingleMeasure.setImageResource(resId)
    }

    fun setMeasureTitle(title: String) {
        binding.tvMeasure.text = title
    }

    fun setAutoMeasureIcon(resId: Int) {
        binding.ivAuto.setImageResource(resId)
    }

    /**
     * Gives callers the title TextView itself so they can change its text or look directly.
     */
    fun getStakeoutTitleView(): TextView = binding.tvStakeoutTitle
}
