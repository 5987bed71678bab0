/*
 * Shows a three-page onboarding pager built from string arrays and drawables, and records in
 * shared preferences that the guide has been shown. The guide items are filled before the adapter
 * is built, because the adapter is handed that list. A page-change listener relabels the button
 * "Get Started" on the last page and "Skip" on every other page. In both cases, tapping the button
 * simply finishes the activity.
 */
package com.zennoza.hub.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.viewpager.widget.ViewPager
import com.zennoza.hub.R
import com.zennoza.hub.adapters.CustomPagerAdapter
import com.zennoza.hub.pojos.GuideItem
import com.zennoza.hub.utils.SPHelper
import com.zennoza.hub.utils.Utils

class GuideActivity : BaseActivity() {
    private lateinit var customPagerAdapter : CustomPagerAdapter
    private val guideItems = ArrayList<GuideItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val button_get_started = findViewById<AppCompatButton>(R.id.button_get_started)
        // The flag is written as soon as the screen opens, so it stays set even if the user leaves
        // before reaching the last page.
        SPHelper.putBooleanData(Utils.IS_SET, true)

        // This must run before the adapter is created, so that the adapter receives the filled
        // list rather than an empty one.
        prepareList()

        customPagerAdapter =  CustomPagerAdapter(this,guideItems)
        viewPager.adapter = customPagerAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The last index is count minus one, so with three pages, position 2 shows "Get
                // Started" and positions 0 and 1 show "Skip".
                val count = viewPager.adapter?.count?: throw NullPointerException()

                if((count - 1) == position){
                    button_get_started.text = "Get Started"
                }else{
                    button_get_started.text = "Skip"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        button_get_started.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    /**
     * Pairs index i of the title and content arrays with the i-th drawable. If either array holds
     * fewer than three entries, indexing throws, the trace is printed, and the list keeps only the
     * items added before that point.
     */
    private fun prepareList() {
        try {
            val titles = resources.getStringArray(R.array.guides_title)
            val contents = resources.getStringArray(R.array.guides_content)
            val pictures = arrayOf(
                R.drawable.guide_1,
                R.drawable.guide_2,
                R.drawable.guide_3
            )

            // Clearing first keeps a repeated call from duplicating the pages.
            guideItems.clear()
            for (i in 0 until 3) {
                val item = GuideItem()
                item.title = titles[i]
                item.content = contents[i]
                item.resourceId = pictures[i]
                guideItems.add(item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
