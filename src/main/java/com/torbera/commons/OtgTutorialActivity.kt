/*
 * Shows a four-step OTG setup tutorial in a ViewPager2, with tab indicators, left and right arrows
 * and a done button. onCreate passes the step list to a TutorialAdapter, links the tabs through
 * TabLayoutMediator, and wires click and page-change listeners that receive this activity.
 * updateArrowVisibility sets the arrows for a given page position and is called once for the
 * starting page.
 */
package com.torbera.commons

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import unnamed.DialogHelper
import unnamed.IdResources
import unnamed.ImageResources
import unnamed.LayoutResources
import unnamed.PageChangeCallback
import unnamed.StepClickListener
import unnamed.StringResources
import unnamed.TabConfigurator
import unnamed.TutorialAdapter
import unnamed.TutorialStep

class OtgTutorialActivity : MyActivity() {
    companion object {
        const val defaultIndex = 0
    }

    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout
    lateinit var doneButton: MixButton
    lateinit var arrowLeft: ImageView
    lateinit var arrowRight: ImageView

    /**
     * Built as a property initializer, so the string lookups through DialogHelper run when the
     * activity object is constructed, before onCreate.
     */
    private val steps = listOf(
        TutorialStep(ImageResources.otg_tut_1, DialogHelper.getStringRes(StringResources.step_1_open_the_settings_app_on_your_phone)),
        TutorialStep(ImageResources.otg_tut_2, DialogHelper.getStringRes(StringResources.step_2_scroll_down_and_tap_on_system_or_additional_settings)),
        TutorialStep(ImageResources.otg_tut_3, DialogHelper.getStringRes(StringResources.step_3_find_otg_connection_or_otg_storage_option_to_enable_it)),
        TutorialStep(ImageResources.otg_tut_4, DialogHelper.getStringRes(StringResources.step_4_turn_on_the_otg_option))
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutResources.activity_otg_tutorial)

        viewPager = findViewById(IdResources.view_pager_tutorial)
        tabLayout = findViewById(IdResources.tab_layout_tutorial)
        doneButton = findViewById(IdResources.button_done)
        arrowLeft = findViewById(IdResources.image_arrow_left)
        arrowRight = findViewById(IdResources.image_arrow_right)

        val adapter = TutorialAdapter(steps)
        viewPager.adapter = adapter

        // attach() creates the tabs and keeps them in sync with the pager; without it, the tab
        // strip would stay empty.
        TabLayoutMediator(tabLayout, viewPager, TabConfigurator(23)).attach()

        arrowLeft.setOnClickListener(StepClickListener(this, 0))
        arrowRight.setOnClickListener(StepClickListener(this, 1))

        doneButton.setOnClickListener(StepClickListener(this, 2))

        doneButton.visibility = View.VISIBLE
        tabLayout.visibility = View.VISIBLE

        // The page-change callback gets the adapter as well as the activity.
        viewPager.registerOnPageChangeCallback(PageChangeCallback(this, adapter))

        // For the starting position 0 with 4 steps, the left arrow is hidden and the right arrow
        // shown.
        updateArrowVisibility(viewPager.currentItem, adapter.items.size)
    }

    /**
     * Cases are checked in order, so a size of 0 or 1 hides both arrows even at position 0. With
     * size 4, position 0 hides the left arrow, 3 hides the right, and 1 or 2 shows both. A
     * position outside 0 to size-1 also shows both.
     */
    fun updateArrowVisibility(position: Int, size: Int) {
        when {
            size <= 1 -> {
                arrowLeft.visibility = View.GONE
                arrowRight.visibility = View.GONE
            }

            position == 0 -> {
                arrowLeft.visibility = View.GONE
                arrowRight.visibility = View.VISIBLE
            }

            position == size - 1 -> {
                arrowLeft.visibility = View.VISIBLE
                arrowRight.visibility = View.GONE
            }

            else -> {
                arrowLeft.visibility = View.VISIBLE
                arrowRight.visibility = View.VISIBLE
            }
        }
    }
}
