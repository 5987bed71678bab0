/*
 * Shows the first guide screen by logging it as "Guide" and inflating the fragment_guide1 layout,
 * with no further view setup.
 */
package com.zennoza.hub.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zennoza.hub.R

class Guide1Fragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Runs every time the view is created, so returning to this screen logs it again.
        trackScreen("Guide")
        return inflater.inflate(R.layout.fragment_guide1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
