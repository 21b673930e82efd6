/*
 * Pages through four fixed launch images in a ViewPager. Each page inflates one view, adds it to
 * the container and uses that view itself as the page key.
 */
package com.fenrarex.xrush.toothbrush.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.fenrarex.xrush.toothbrush.R

class GuideAdapter(private val context: Context) : PagerAdapter() {

    private val layoutInflater:LayoutInflater=LayoutInflater.from(context)
    private val img=intArrayOf(R.mipmap.launch_one,R.mipmap.launch_two,R.mipmap.launch_three
    ,R.mipmap.launch_four)

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The identity check works because instantiateItem returns the very view it added.
        return view===obj
    }

    override fun getCount(): Int {
        return img.size
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = layoutInflater.inflate(R.layout.viewpager_item, null)
        val imageView = view.findViewById<ImageView>(R.id.iv)
        imageView.setImageResource(img[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The key is the view, so the cast and removal undo exactly what instantiateItem added.
        container.removeView(obj as View)
    }

}
