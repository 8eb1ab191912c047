/*
 * Shows a modal agreement dialog whose text turns two bracketed agreement titles into links that
 * open web pages in TTH5WebViewActivity. The exit button finishes the host only when it is a
 * FragmentActivity. The continue button saves the agreement flag in shared preferences and then
 * dismisses the dialog. Every dismiss calls the optional ContinueListener after the dialog has
 * closed.
 */
package com.zenvetia.app.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.zenvetia.app.R
import com.zenvetia.app.activity.TTH5WebViewActivity
import com.zenvetia.app.utils.TTConstants
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTSharedUtil
import com.zenvetia.app.utils.TTToastUtil

class TTProtocolAlertDialog(context: Context,private val continueListener: ContinueListener?) : Dialog(context, R.style.tt_dialog_style) {

    private val mContext: Context = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        val view = layoutInflater.inflate(R.layout.tt_protocol_alert_dialog,null)
        setContentView(view)

        val contentTv = view.findViewById<TextView>(R.id.content_tv)
        val content = context.resources.getString(R.string.protocol_alert)

        val spannableString = SpannableString(content)

        // indexOf gives -1 when the title is not in the string resource, and setSpan then rejects
        // the range; the end offset of 6 is the title's length, brackets included.
        val userProtocolStart = content.indexOf("《用户协议》")
        val userProtocolEnd = userProtocolStart + 6

        val policyStart = content.indexOf("《隐私协议》")
        val policyEnd = policyStart + 6

        spannableString.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                // Without a network the link only shows a toast and opens no page.
                if (!TTNetWorkUtils.isNetAvailable(mContext)) {
                    TTToastUtil.showCustomToast(mContext,mContext.getString(R.string.no_net))
                    return
                }

                val intent = Intent(context,TTH5WebViewActivity::class.java)
                intent.putExtra("title","用户协议")
                intent.putExtra("url","https://protocol.example/user_agreement.html")
                context.startActivity(intent)

            }

            // Draws the link in the set color with no underline, in place of the default link
            // style.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#4463E1")
                ds.isUnderlineText = false
            }
        },userProtocolStart,userProtocolEnd,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)


        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (!TTNetWorkUtils.isNetAvailable(mContext)) {
                    TTToastUtil.showCustomToast(mContext,mContext.getString(R.string.no_net))
                    return
                }

                val intent = Intent(context,TTH5WebViewActivity::class.java)
                intent.putExtra("title","隐私协议")
                intent.putExtra("url","https://protocol.example/privacy_agreement.html")
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#4463E1")
                ds.isUnderlineText = false
            }
        },policyStart,policyEnd,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // ClickableSpan only gets taps when LinkMovementMethod is set, and the transparent
        // highlight hides the tap background.
        contentTv.movementMethod = LinkMovementMethod.getInstance()
        contentTv.highlightColor = Color.TRANSPARENT
        contentTv.setText(spannableString)

        // If the context is not a FragmentActivity, this button does nothing, and the
        // non-cancelable dialog stays open.
        view.findViewById<View>(R.id.exit_btn).setOnClickListener{
            if (mContext is FragmentActivity) {
                mContext.finish()
            }

        }

        // The flag is saved before dismiss, so the listener called inside dismiss already sees
        // agreement recorded.
        view.findViewById<View>(R.id.continue_btn).setOnClickListener {
            //关闭dialog
            TTSharedUtil.putBoolean(context,TTConstants.HAS_AGREE_PROTOCOL,true)
            dismiss()
        }

        val metrics = context.resources.displayMetrics
        val window = window!!
        val params = window.attributes
        // The width is 79% of the screen, so a 1080 px wide screen gives 853 px.
        params.width = (metrics.widthPixels * 0.79).toInt()

        window.attributes = params

        // Outside taps and the back key cannot close the dialog, so only the two buttons can.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

    }

    /**
     * The listener runs on every dismissal, after the dialog has closed.
     */
    override fun dismiss() {
        super.dismiss()

        continueListener?.onContinue()
    }

    interface ContinueListener {
        fun onContinue()
    }
}
