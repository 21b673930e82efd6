package com.fenrarex.xrush.toothbrush.ui.paradise

import android.Manifest
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.xrush.toothbrush.R
import com.fenrarex.xrush.toothbrush.start.recordSounds
import com.fenrarex.xrush.toothbrush.start.runFor
import com.fenrarex.xrush.toothbrush.start.runUntil
import com.fenrarex.xrush.toothbrush.ui.dialog.GuideMaskDialog
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Drives the paradise home as a user does: opens it, finds its dialogs, reads what they show, taps. */
object ParadiseHome {
    /** the sounds played since the home was opened */
    var sounds: List<String> = emptyList()

    /**
     * Pass grant = false to open without the storage and location permissions.
     */
    fun open(grant: Boolean = true): ParadiseActivity {
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION
        )
        // The recorder is reset before the activity is built, so sounds played during setup are
        // caught.
        sounds = recordSounds()
        return Robolectric.buildActivity(ParadiseActivity::class.java).setup().get()
    }

    /** The dialog shown with [tag], once its view is there. */
    fun ParadiseActivity.dialog(tag: String): DialogFragment {
        // Waits until the fragment exists and its view has been created. The cast is nullable
        // because the tag may not be there yet.
        runUntil { (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    /**
     * False both when no fragment has the tag and when it is no longer added.
     */
    fun ParadiseActivity.shows(tag: String) = supportFragmentManager.findFragmentByTag(tag)?.isAdded == true

    /**
     * Throws NoSuchElementException when no child fragment is an F.
     */
    inline fun <reified F : Fragment> DialogFragment.page(): F = childFragmentManager.fragments.first { it is F } as F

    fun texts(v: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // A hidden view hides its whole subtree. Blank texts are skipped, and the order is
            // depth first.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(v)
        return out
    }

    fun DialogFragment.texts() = texts(dialog!!.window!!.decorView)

    fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    fun ParadiseActivity.coins() = window.decorView.text(R.id.coin_value_tv)

    fun View.click(id: Int) = findViewById<View>(id)!!.performClick()

    fun Fragment.click(id: Int) = requireView().click(id)

    fun android.app.Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    /** Taps the item at [position] of the list [id] (the list's own click, or its view [child]). */
    fun View.tapItem(id: Int, position: Int, child: Int = 0) {
        // Only bound items have a view holder; an unbound position throws here.
        val item = findViewById<RecyclerView>(id)!!.findViewHolderForAdapterPosition(position)!!.itemView
        (if (child == 0) item else item.findViewById<View>(child)!!).performClick()
    }

    /** Taps the highlighted spot of the tour's mask shown with [tag], the finger moving half a pixel before it lifts. */
    fun ParadiseActivity.tapHighlight(tag: String) {
        val guide = dialog(tag) as GuideMaskDialog
        val args = guide.requireArguments()
        // The highlight centre: x = 100 and width = 60 give 130.
        val x = args.getInt("x") + args.getInt("width") / 2f
        // Subtracting the status bar height turns the screen y of the arguments into the mask's
        // coordinates.
        val y = args.getInt("y") - QMUIStatusBarHelper.getStatusbarHeight(this) + args.getInt("height") / 2f
        val mask = guide.requireView().findViewById<View>(R.id.mask_view)!!
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - 0.5f, y - 0.5f, 0))
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        // Gives the next step's mask time to appear.
        runFor(100)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** a w x h PNG, to tell the backend's pictures apart */
    fun png(w: Int, h: Int): ByteArray = java.io.ByteArrayOutputStream().also {
        // Type 2 is BufferedImage.TYPE_INT_ARGB. The image is blank and transparent, so only its
        // size tells pictures apart.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(w, h, 2), "png", it)
    }.toByteArray()
}
