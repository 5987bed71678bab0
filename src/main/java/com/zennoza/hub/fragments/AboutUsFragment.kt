/*
 * Shows the About screen. Creating the view makes the host activity's frame container visible and
 * logs the screen, and destroying the view hides that container again. The about text becomes a
 * SpannableString with one clickable span over the musician URL, which opens through an
 * ACTION_VIEW intent. Other web addresses are linkified.
 */
package com.zennoza.hub.fragments

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView

import com.zennoza.hub.R

class AboutUsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The container is looked up in the host activity, not in this fragment's layout;
        // requireActivity throws if the fragment is detached.
        val frameLayout = requireActivity().findViewById<FrameLayout>(R.id.frame_container)
        frameLayout.visibility = View.VISIBLE
        trackScreen("About Us")
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val textView_about = view.findViewById<AppCompatTextView>(R.id.textView_about)

        textView_about.isClickable = true
        // The later text and movement-method assignments replace this setup.
        textView_about.movementMethod = ScrollingMovementMethod()
        Linkify.addLinks(textView_about, Linkify.WEB_URLS)

        val link = getString(R.string.about_content)
        val spannableString = SpannableString(link)

        // If the URL is absent from the text, indexOf gives -1 and no span is set.
        val musicianUrlStart = link.indexOf(getString(R.string.musician_url))
        // Span covers the URL itself, from its first character to its last.
        if (musicianUrlStart >= 0) spannableString.setSpan(
            object : ClickableSpan() {
                // Each tap reads the musician URL string again and hands it to whatever activity
                // handles ACTION_VIEW for that URI.
                override fun onClick(textView: View) {
                    val musicianUrl = getString(R.string.musician_url)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(musicianUrl)
                    startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Keeps the span's default link styling but drops the underline.
                    ds.isUnderlineText = false
                }
            },
            musicianUrlStart,
            musicianUrlStart + getString(R.string.musician_url).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Assigning the spanned text replaces whatever the earlier linkify pass set.
        textView_about.text = spannableString
        // Without LinkMovementMethod, taps on the clickable span would not reach onClick.
        textView_about.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the flash that would otherwise show on a pressed link.
        textView_about.highlightColor = Color.TRANSPARENT
        Linkify.addLinks(textView_about, Linkify.WEB_URLS)
    }

    override fun onDestroyView() {
        val frameLayout = requireActivity().findViewById<FrameLayout>(R.id.frame_container)
        // Undoes the visibility change made in onCreateView, so the container shows only while
        // this view exists.
        frameLayout.visibility = View.GONE
        super.onDestroyView()
    }
}
