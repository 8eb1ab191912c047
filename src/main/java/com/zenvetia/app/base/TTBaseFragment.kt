/*
 * Base for fragments that inflate the layout from layoutResourceId, hand it to initViews before
 * returning it, and show a loading dialog the same way BaseActivity does. The dialog field is
 * non-null exactly while shown; a failed show is dropped so the next call retries, and hiding
 * always clears it.
 */
package com.zenvetia.app.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenvetia.app.R
import com.zenvetia.app.view.TTLoadingDialog

abstract class TTBaseFragment : Fragment() {

    protected abstract fun initViews(view: View)

    protected abstract fun layoutResourceId(): Int

    private var dialog: TTLoadingDialog? = null

    private val showingProgress: Boolean
        get() = dialog != null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to the container here, since the fragment manager adds the view itself.
        val view = inflater.inflate(layoutResourceId(), container, false)
        initViews(view)
        return view
    }

    fun disLoadingDialog() {
        showProgress(false)
    }

    fun showLoadingDialog() {
        showProgress(true)
    }

    @Synchronized
    fun showProgress(show: Boolean) {
        if (show && !showingProgress) {
            // Uses the host activity as context, so it needs the fragment to be attached.
            dialog = TTLoadingDialog(activity, R.style.CustomDialog)
            try {
                dialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
                dialog = null
            }

        } else if (!show && showingProgress) {
            try {
                dialog!!.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            dialog = null
        }
    }
}
