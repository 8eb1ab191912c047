/*
 * Base for the app's activities: by default each layout set through setContentView gets a
 * BaseBarHelper toolbar placed above its content, and the window draws under a transparent status
 * bar. It also keeps at most one loading dialog per activity, passes activity results on to hosted
 * fragments and blocks repeat launches until the activity resumes. It caches cease-auth reasons
 * fetched from the server in shared preferences and fills a shared auth progress header. Window
 * setup happens in onCreate, ahead of any content.
 */
package com.zenvetia.app.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenvetia.app.R
import com.zenvetia.app.beans.CeaseAuthReasonResponse
import com.zenvetia.app.dialog.TTAuthBackAlertDialog
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.utils.NetWorkUtils
import com.zenvetia.app.utils.TTConstants
import com.zenvetia.app.utils.TTJsonUtils
import com.zenvetia.app.utils.TTSharedUtil
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.view.ArcDrawable
import com.zenvetia.app.view.TTLoadingDialog

open class BaseActivity : AppCompatActivity() {

    @JvmField
    protected var isHomePage: Boolean = false

    /**
     * Non-null exactly while a loading dialog is shown; showProgress is the only code that writes
     * it.
     */
    private var dialog: TTLoadingDialog? = null
    /**
     * Built anew on each toolbar layout in setContentView and stays null when only ToolBarType.NO
     * layouts were set, in which case setNavigateColor does nothing.
     */
    @JvmField
    protected var mToolBarHelper: BaseBarHelper? = null
    @JvmField
    var mContext: Context? = null
    /**
     * Cleared after a launch in startActivityForResult and set again in onResume, so a second tap
     * before coming back to this activity starts nothing.
     */
    private var clickable = true

    private val showingProgress: Boolean
        get() = dialog != null

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature may only be requested before content is added, so this precedes
        // super.onCreate and any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setTranslucentStatus() //设置沉浸式
        NetWorkUtils.instance().init(this)
        mContext = this
    }


    private fun setTranslucentStatus() {
        // From Lollipop the layout extends under a fully transparent status bar with the light-bar
        // flag set; on KitKat only the older translucent flag is used, and below that nothing
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Routes each plain layout call through the default toolbar type, so subclasses get a toolbar
     * without asking for one.
     */
    override fun setContentView(layoutResID: Int) {
        setContentView(layoutResID, ToolBarType.Default)
    }

    fun setContentView(layoutResID: Int, type: ToolBarType) {
        // Inflated with no parent, so the root's XML layout params are not applied here.
        val contentView = layoutInflater.inflate(layoutResID, null)
        if(ToolBarType.NO == type){
            super.setContentView(contentView)
        }else{
            mToolBarHelper = BaseBarHelper(this)
            setContentView(contentView, type, View.NO_ID)
        }
    }

    /**
     * 修改工具栏背景色
     */
    protected fun setNavigateColor(resId: Int) {
        mToolBarHelper?.let {
            it.toolBarView.findViewById<View>(R.id.toolbar_parent).setBackgroundResource(resId)
        }
    }

    /**
     * For a DrawerLayout the toolbar goes into its first child, the content, leaving the drawer
     * panes alone. The back arrow, when the helper has one, just calls onBackPressed.
     * mToolBarHelper must be set before this runs.
     */
    private fun setContentView(view: View, type: ToolBarType, layout_toolbar_id: Int) {
        //利用toolbar自定义一个标题栏，替换actionbar操作
        if (view is DrawerLayout) {
            val contentWrapper = view.getChildAt(0)
            addTitleView(view, contentWrapper, type, layout_toolbar_id)
        } else {
            addTitleView(view, view, type, layout_toolbar_id)
        }
        val back = mToolBarHelper!!.toolbarBack
        back?.setOnClickListener { onBackPressed() }
    }

    /**
     * 将工具栏添加到布局顶部
     */
    private fun addTitleView(parentView: View, view: View, type: ToolBarType, layout_toolbar_id: Int) {
        // A real id puts the toolbar inside that container, with its padding cleared. View.NO_ID
        // means there is no such container.
        if (View.NO_ID != layout_toolbar_id) {
            val toolbarParent = parentView.findViewById<View>(layout_toolbar_id) as ViewGroup
            mToolBarHelper!!.toolBarView.setPadding(0, 0, 0, 0)
            toolbarParent.addView(mToolBarHelper!!)
            super.setContentView(parentView)
        }
        // A LinearLayout root takes the toolbar directly as its first child, so no extra wrapper
        // is built.
        if (view is LinearLayout) {
            view.addView(mToolBarHelper!!, 0)
            super.setContentView(parentView)
        }

        if (type != ToolBarType.Default) {
            return
        }
        // In any other root (a RelativeLayout or FrameLayout, say) the toolbar would overlap the
        // content. For the default type, both are stacked in a new vertical LinearLayout with the
        // toolbar on top.
        if (view is LinearLayout) {
            return
        }

        val toolbarBox = LinearLayout(this)
        toolbarBox.orientation = LinearLayout.VERTICAL
        toolbarBox.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )

        toolbarBox.addView(mToolBarHelper, 0)
        // In a drawer the box takes the content's place as the drawer's first child.
        if (parentView !== view) {
            (parentView as ViewGroup).removeView(view)
            parentView.addView(toolbarBox, 0, view.layoutParams)
        }
        toolbarBox.addView(view)
        // A drawer stays the root with the box inside it; otherwise the new box becomes the root.
        super.setContentView(if (parentView === view) toolbarBox else parentView)
    }

    /**
     * Passes each result on to every non-null fragment in the support fragment manager, so
     * fragments also see results of launches made by the activity; a null or empty list ends it
     * early.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments = supportFragmentManager.fragments
        if (null == fragments || fragments.size <= 0) {
            return
        }
        for (fragment in fragments) {
            if (null == fragment) {
                continue
            }
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 通用展示
     */
    open fun showLoadingDialog() {
        showProgress(true)
    }

    /**
     * Synchronized so two calls cannot both see no dialog and create two. Repeated show or hide
     * calls do nothing. A dialog whose show throws is dropped, so the next call tries again, and
     * hiding clears the field even if dismiss throws.
     */
    @Synchronized
    fun showProgress(show: Boolean) {
        if (show && !showingProgress) {
            dialog = TTLoadingDialog(this, R.style.CustomDialog)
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

    open fun disLoadingDialog() {
        showProgress(false)
    }

    override fun onResume() {
        super.onResume()
        clickable = true
    }

    /**
     * Only the activity whose simple class name is TTNameIdInfoActivity launches without the lock;
     * elsewhere a launch while locked is dropped without notice until onResume.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        if ("TTNameIdInfoActivity" == this.javaClass.simpleName) {
            super.startActivityForResult(intent, requestCode, options)
            return
        }
        if (clickable) {
            // Locked only once the launch went through: a launch that throws leaves it open.
            super.startActivityForResult(intent, requestCode, options)
            lockClick()
        }
    }

    private fun lockClick() {
        clickable = false
    }

    fun showToast(str: String?) {
        TTToastUtil.showCustomToast(this,str)
    }

    protected fun authBackDialog(): Dialog {
        return TTAuthBackAlertDialog(this)
    }

    /**
     * 获取挽留原因
     */
    protected open fun getCeaseAuthReason() {
        // Only a code 0 reply with a non-empty data list is cached, stored as the raw reply text;
        // any other reply or a failure leaves the earlier cached value in place.
        TTApiImp.getCeaseAuthReason(this, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                val ceaseAuthReasonResponse = TTJsonUtils.fromJson(result, CeaseAuthReasonResponse::class.java)
                if (ceaseAuthReasonResponse.code == 0 && ceaseAuthReasonResponse.data != null) {
                    val items = ceaseAuthReasonResponse.data
                    if (!items.isNullOrEmpty()) {
                        TTSharedUtil.putString(this@BaseActivity, TTConstants.CEASE_AUTH_REASON, result)
                    }
                }
            }

            override fun onFails(code: String) {

            }
        })
    }

    /**
     * The current layout must contain auth_name_tv, benefit_tv, alert_tv, alert_iv, progress_tv
     * and progress_iv. For progress 75 the text reads "75%" with "75" at 1.5 times size, and the
     * arc rate is set to 0.75.
     */
    protected fun setAuthProgress(progress : Int, authName : String, benefit : String, alertString : String, alertIcon : Int){
        findViewById<TextView>(R.id.auth_name_tv).text = authName
        findViewById<TextView>(R.id.benefit_tv).text = benefit
        findViewById<TextView>(R.id.alert_tv).text = alertString
        findViewById<View>(R.id.alert_iv).setBackgroundResource(alertIcon)
        val progressString = SpannableString(progress.toString() + "%")
        progressString.setSpan(RelativeSizeSpan(1.5f), 0, progress.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.progress_tv).text = progressString
        val imgView = findViewById<ImageView>(R.id.progress_iv)
        val drawable = ArcDrawable(this)
        imgView.setImageDrawable(drawable)
        drawable.setRate(progress / 100f)
    }
}
