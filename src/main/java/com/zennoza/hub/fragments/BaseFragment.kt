/*
 * Serves as the base for the app's fragments, giving each subclass a trackScreen helper that
 * reports a screen name to the shared Firebase Analytics instance.
 */
package com.zennoza.hub.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.zennoza.hub.MyApplication

open class BaseFragment : Fragment() {
    private val TAG = "Flurry"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    fun trackScreen(screenName: String) {
        // A failure, including requireActivity throwing when detached, is only printed, so it
        // never reaches the caller.
        try {
            MyApplication.mFirebaseAnalytics.setCurrentScreen(requireActivity(),
                screenName, null /* class override */)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
