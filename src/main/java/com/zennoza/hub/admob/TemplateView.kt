/*
 * Wraps each native ad in a single UnifiedNativeAdView that is created lazily and holds one
 * headline text view. setStyles changes only this frame's background, and setNativeAd can be
 * called again with later ads.
 */
package com.zennoza.hub.admob

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * Shows a native ad's headline in the ads SDK's native ad view, styled by a NativeTemplateStyle.
 */
class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val headlineView = AppCompatTextView(context)
    private var adView: UnifiedNativeAdView? = null

    fun setStyles(styles: NativeTemplateStyle) {
        styles.mainBackgroundColor?.let { background = it }
    }

    fun setNativeAd(nativeAd: UnifiedNativeAd) {
        // The ad view is built only for the first ad and reused after that, so the headline view
        // is never given a second parent.
        val view = adView ?: UnifiedNativeAdView(context).also {
            it.addView(headlineView)
            it.headlineView = headlineView
            addView(it)
            adView = it
        }
        headlineView.text = nativeAd.headline
        view.setNativeAd(nativeAd)
    }
}
