/*
 * Builds one guide page per GuideItem for a ViewPager. instantiateItem inflates the page, fills in
 * the image, title and body, adds the page to the container and returns the view itself as the
 * page key. isViewFromObject matches by identity and destroyItem removes that same view. If
 * filling the page fails, the error is printed and the page is still added.
 */
package com.zennoza.hub.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.PagerAdapter
import com.zennoza.hub.R
import com.zennoza.hub.pojos.GuideItem

class CustomPagerAdapter(private val mContext: Context, private val guideItems: List<GuideItem>) :
        PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(mContext)
        val page = layoutInflater.inflate(R.layout.adapter_item_guide, collection, false)
        try {
            page.findViewById<AppCompatImageView>(R.id.imageView_screen)
                    .setImageResource(guideItems[position].resourceId)
            page.findViewById<AppCompatTextView>(R.id.textView_1).text =
                    guideItems[position].title
            page.findViewById<AppCompatTextView>(R.id.textView_2).text =
                    guideItems[position].content

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The inflate call above passes attachToRoot as false, so the page must be added here.
        collection.addView(page)
        return page
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int = guideItems.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * Every page gets an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }
}
