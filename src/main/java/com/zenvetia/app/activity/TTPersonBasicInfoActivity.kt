/*
 * Collects and submits a user's basic profile form through one activity: education, loan use,
 * marital status, income, email, home location and company details. onCreate loads the province,
 * city and district tree from a cached JSON string or from fetchCityList. parseJson builds
 * geoLists, and initProCityArea flattens it into the three picker columns before calling
 * queryUserPerson. That query may switch the home row to device location and, when authStatus is
 * 1, prefills every field by mapping stored codes back to names. Device location runs
 * requestLocation, then requestLocationService, then realLocation, and onRequestPermissionsResult
 * or onResume pick it up again when it must wait on the user. Picker choices are kept as
 * zero-based indexes and region codes, which goSubmit validates and sends with each index raised
 * by one.
 */
package com.zenvetia.app.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.zenvetia.app.R
import com.zenvetia.app.base.BaseActivity
import com.zenvetia.app.beans.TTAreaInfo
import com.zenvetia.app.beans.TTBaseResponse
import com.zenvetia.app.beans.TTCityInfo
import com.zenvetia.app.beans.TTProvinceInfo
import com.zenvetia.app.beans.UserPersonResponse
import com.zenvetia.app.dialog.PermissionAlertDialog
import com.zenvetia.app.dialog.PermissionGuideDialog
import com.zenvetia.app.net.TTApiImp
import com.zenvetia.app.net.TTRetrofitNetHelper
import com.zenvetia.app.others.BaseCallback
import com.zenvetia.app.others.CallBack
import com.zenvetia.app.others.OnBackDialogListener
import com.zenvetia.app.utils.TTConstants
import com.zenvetia.app.utils.TTDeviceUtils
import com.zenvetia.app.utils.TTNetWorkUtils
import com.zenvetia.app.utils.TTSPUtils
import com.zenvetia.app.utils.TTSharedUtil
import com.zenvetia.app.utils.TTToastUtil
import com.zenvetia.app.utils.TTToolsUtil
import com.zenvetia.app.utils.TTUserUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity handles its own form rows' taps through onClick. As an OnBackDialogListener it
 * finishes on onClose, while onContinue leaves the user on the form.
 */
class TTPersonBasicInfoActivity : BaseActivity(), View.OnClickListener, OnBackDialogListener {

    var educationTv: TextView? = null
    var moneyTv: EditText? = null
    var liveTv: TextView? = null
    private var locationIv: ImageView? = null
    private var autoFillIv: ImageView? = null
    var companyDetailTv: EditText? = null
    var companyNameTv: EditText? = null
    var companyPhoneTv: EditText? = null
    var cityDetailTv: EditText? = null
    private var scrollView: ScrollView? = null
    private var useTv: TextView? = null
    private var marryTv: TextView? = null
    var protocolAlertView: View? = null
    /**
     * Zero-based index into educationArray. goSubmit sends educationCode + 1, so picking the third
     * entry stores 2 and submits "3". Prefill does the reverse, turning a stored "4" into index 3.
     */
    var educationCode = 1
    /**
     * Same scheme for useArray: the index is stored here and index + 1 is submitted.
     */
    var useCode = 1
    /**
     * Same scheme for marryArray, except that goSubmit sends an empty isMarried when the marital
     * label is blank.
     */
    var marryCode = 1
    /**
     * The index order here fixes the submitted codes: entry i goes out as i + 1. Reordering the
     * array changes what the server receives and how prefilled codes are shown.
     */
    var educationArray = arrayOf("初中及以下", "高中或中专", "大专", "本科", "硕士及以上")
    private var companyAddressTv: TextView? = null
    /**
     * Rebuilt on every showPop call. The picker's own cancel and confirm buttons act through this
     * field, so it must point at the picker being shown.
     */
    private var pickerView: OptionsPickerView<*>? = null
    /**
     * Region picker, built once on first use and then reused. All its selections go through one
     * callback, which reads addressType to decide which address it fills.
     */
    private var pvOptions: OptionsPickerView<*>? = null
    private var emailEdt: EditText? = null
    /**
     * Null until parseJson reads at least one province. The region callback and the prefill
     * lookups dereference it, so both depend on that parse finishing first.
     */
    private var geoLists: java.util.ArrayList<TTProvinceInfo>? = null
    /**
     * Names looked up from the stored home codes during prefill and joined into liveTv. The
     * mCompany fields below do the same for the company address.
     */
    private var mCurrentProvinceName = ""
    private var mCurrentCityName = ""
    private var mCurrentDistrictName = ""
    private var mCompanyCurrentProvinceName = ""
    private var mCompanyCurrentCityName = ""
    private var mCompanyCurrentDistrictName = ""

    /**
     * The three picker columns as parallel lists: provinceList[i] is a province, cityList[i][j]
     * the name of its j-th city, and districtList[i][j][k] a district name of that city. The
     * picker indexes options1, options2 and options3 index all three the same way, so the lists
     * must stay aligned.
     */
    private var provinceList = java.util.ArrayList<TTProvinceInfo>()// 选项1
    private val cityList = java.util.ArrayList<java.util.ArrayList<String>>()// 选项2
    private val districtList = java.util.ArrayList<java.util.ArrayList<java.util.ArrayList<String>>>()// 选项3
    private val useArray = arrayOf("生产经营", "教育", "旅游", "购物", "家庭消费", "其他", "游戏消费")
    private val marryArray = arrayOf("未婚", "已婚", "离异", "丧偶")
    /**
     * 1 targets the home address (liveTv and the home codes), 2 the company address. It is set
     * just before the shared region picker opens and is read only when a choice is confirmed.
     */
    private var addressType: Int = 1
    /**
     * Read from the "authStatus" intent extra, 0 when absent. A value of 1 turns off the back
     * confirmation and enables prefill in queryUserPerson.
     */
    private var authStatus: Int = 0
    /**
     * When true, back from the toolbar or from the key opens authBackDialog instead of finishing.
     */
    private var showAlert = true

    /**
     * Region codes that goSubmit submits. They come either from prefill or from the region
     * picker's callback.
     */
    private var provinceCodeStr = ""
    private var cityCodeStr = ""
    private var districtCodeStr = ""
    private var companyProvinceCodeStr = ""
    private var companyCityCodeStr = ""
    private var companyDistrictCodeStr = ""
    /**
     * Filled only from a prefilled profile. goSubmit and realLocation treat a non-empty latitude
     * as an existing location.
     */
    private var latitude = ""
    private var longitude = ""
    /**
     * Home region names, sent as homeProvinceName, homeCityName and homeCountyName. They are set
     * from the prefilled profile or from the geocoded address of a device fix, never from the
     * region picker.
     */
    private var provinceName = ""
    private var cityName = ""
    private var districtName = ""
    /**
     * The server's emailDefault. Tapping autoFillIv copies it into the email field only when it is
     * non-empty.
     */
    private var defaultEmailAddress: String? = null
    private var needLocationPermission: Boolean = false//是否需要定位权限
    /**
     * Set as soon as realLocation starts an attempt, whatever its outcome. That alone is enough to
     * pass goSubmit's location check.
     */
    private var hasRequestLocation: Boolean = false
    /**
     * The latest fix, or the last known location fetched in realLocation. The failure messages in
     * onDisagree and onResume appear only while it is null.
     */
    private var location: Location? = null//定位信息
    /**
     * Set when the user is sent to the system location settings. onResume consumes it once to
     * retry.
     */
    private var needAutoLocation = false//是否需要自动定位
    /**
     * True from the start of realLocation until a geocoded fix or the 3000 ms timeout.
     * realLocation returns early while it is set, so taps during an attempt start nothing new.
     */
    private var isLocating: Boolean = false


    /**
     * authStatus is read before the region load because that load ends in queryUserPerson, which
     * reads it to decide on prefill. All views are bound before any listener or callback can touch
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_person_basic_info_activity)
        educationTv = findViewById(R.id.tv_education)
        moneyTv = findViewById(R.id.et_money)
        liveTv = findViewById(R.id.tv_live)
        companyDetailTv = findViewById(R.id.et_detail)
        companyNameTv = findViewById(R.id.et_compney)
        companyPhoneTv = findViewById(R.id.et_compneyphone)
        useTv = findViewById(R.id.use_tv)
        marryTv = findViewById(R.id.marry_tv)
        companyAddressTv = findViewById(R.id.company_address_tv)
        cityDetailTv = findViewById(R.id.et_fdetail)
        scrollView = findViewById(R.id.scroll_view)
        protocolAlertView = findViewById(R.id.protocol_alert_holder)
        locationIv = findViewById(R.id.location_iv)
        autoFillIv = findViewById(R.id.auto_fill_iv)
        emailEdt = findViewById(R.id.email_edt)

        // Only afterTextChanged acts here. It shows auto_fill_icon on autoFillIv while the trimmed
        // email is empty and edit_email_icon otherwise.
        emailEdt!!.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val currentEmail = emailEdt!!.text.toString().trim()
                autoFillIv!!.setImageResource(if (TextUtils.isEmpty(currentEmail)) R.mipmap.auto_fill_icon else R.mipmap.edit_email_icon)
            }
        })

        // The mobile number keys the location-agreement flag per user. A missing user or any error
        // while reading it leaves the number empty.
        var mobile: String
        mobile = try {
            val info = TTUserUtils.getUserInfo(this)
            info?.mobile ?: ""
        } catch (e: Exception) {
            ""
        }

        val permissionKey = mobile + "hasAgreeLocation"

        // The flag defaults to false when never stored, and SHOW_PROTOCOL_DIALOG defaults to 1.
        // The overlay therefore shows unless that setting was changed or this user has agreed.
        val hasAgreeLocation = TTSPUtils.get(mContext, permissionKey, false) as Boolean
        val showProtocolDialog = TTSPUtils.get(mContext, TTConstants.SHOW_PROTOCOL_DIALOG, 1) as Int
        if (showProtocolDialog == 1 && !hasAgreeLocation) {
            protocolAlertView!!.visibility = View.VISIBLE
            protocolAlertView!!.setOnClickListener {
                // The icon and layout are chosen on each tap, from needLocationPermission as
                // queryUserPerson last set it. Taps before the profile loads show the base_info
                // variant.
                val alertDialog = PermissionAlertDialog.getInstance(if (needLocationPermission) {
                    R.mipmap.location_permission_icon
                } else {
                    R.mipmap.base_info_icon
                }, if (needLocationPermission) {
                    R.layout.location_permission_content
                } else {
                    R.layout.base_info_content
                })
                alertDialog.setOnAgreeOrNotListener(object : PermissionAlertDialog.OnAgreeOrNotListener {
                    override fun onAgree() {
                        // Agreement is stored under the per-mobile key, so later visits by the
                        // same user skip the overlay. Disagreeing changes nothing and leaves the
                        // overlay in place.
                        TTSPUtils.put(mContext, permissionKey, true)
                        protocolAlertView!!.visibility = View.GONE
                    }

                    override fun onDisagree() {

                    }
                })
                alertDialog.show(supportFragmentManager, "permissionAlertDialog")
            }
        }
        findViewById<View>(R.id.doctor_layout)!!.setOnClickListener(this)
        findViewById<View>(R.id.live_layout)!!.setOnClickListener(this)
        findViewById<View>(R.id.company_address_layout)!!.setOnClickListener(this)
        findViewById<View>(R.id.btn_next)!!.setOnClickListener(this)
        findViewById<View>(R.id.moneyuse_layout)!!.setOnClickListener(this)
        findViewById<View>(R.id.marry_layout)!!.setOnClickListener(this)
        autoFillIv!!.setOnClickListener(this)


        val bundle = intent.extras
        if (bundle != null) {
            authStatus = bundle.getInt("authStatus")
            // Only authStatus 1 disables the back confirmation. A missing bundle leaves authStatus
            // at 0 and showAlert true.
            if (authStatus == 1) {
                showAlert = false
            }
        }

        mToolBarHelper!!.setToolbarTitle("基本信息")

        // Mirrors onKeyDown so that both ways back behave the same.
        mToolBarHelper!!.getToolbarBack().setOnClickListener {
            if (showAlert) {
                authBackDialog().show()
            } else {
                finish()
            }
        }

        // Either branch leads to parseJson, then initProCityArea, then queryUserPerson. The fetch
        // branch gets there after the network reply; the cached branch gets there right here.
        val jsonStr = TTSharedUtil.getString(this, TTConstants.PRO_CITY_AREA_STR)
        if (TextUtils.isEmpty(jsonStr)) {
            fetchCityList()
        } else {
            parseJson(jsonStr)
        }

        // The progress value comes from the "authProgress" extra, 0 when absent. The strings and
        // the image are fixed for this step.
        setAuthProgress(intent.getIntExtra("authProgress", 0),
            "完成基础认证",
            "享5000元提额奖励",
            "请正确填写相关信息获取授信额度",
            R.mipmap.base_info_alert_bg)
        // getCeaseAuthReason is called only when the back confirmation is enabled and no reason is
        // cached under CEASE_AUTH_REASON.
        if (showAlert) {
            val ceaseAuthReason = TTSharedUtil.getString(this, TTConstants.CEASE_AUTH_REASON)
            if (TextUtils.isEmpty(ceaseAuthReason)) {
                getCeaseAuthReason()
            }
        }
    }


    /**
     * Builds geoLists from a root object whose "data" string parses to the province array. Each
     * province needs province_code, province_name and a "cites" array. Each city needs city_code,
     * city_name and an "areas" array, and each area needs area_code and area_name. A missing key
     * throws JSONException.
     */
    private fun parseJson(jsonStr: String) {
        try {
            val jsonObject = JSONObject(jsonStr)
            val jsonArray = JSONArray(jsonObject.getString("data"))
            // An empty province array leaves geoLists null and skips initProCityArea.
            // queryUserPerson then never runs and nothing is prefilled.
            if (jsonArray.length() >= 1) {
                geoLists = java.util.ArrayList()
                for (indexA in 0 until jsonArray.length()) {
                    val itemLv1 = jsonArray.getJSONObject(indexA)
                    val proId = itemLv1.getString("province_code")
                    val proName = itemLv1.getString("province_name")
                    val proInfo = TTProvinceInfo()
                    proInfo.province_code = proId
                    proInfo.province_name = proName

                    val cityArray = itemLv1.getJSONArray("cites")
                    val cityInfoList = mutableListOf<TTCityInfo>()
                    if (cityArray != null && cityArray.length() > 0) {
                        for (indexB in 0 until cityArray.length()) {
                            val cityInfo = TTCityInfo()
                            val itemLv2 = cityArray.getJSONObject(indexB)
                            val cityName = itemLv2.getString("city_name")
                            cityInfo.city_code = itemLv2.getString("city_code")
                            cityInfo.city_name = cityName

                            val areaArray = itemLv2.getJSONArray("areas")

                            val areaList = mutableListOf<TTAreaInfo>()
                            if (areaArray != null && areaArray.length() > 0) {
                                for (indexC in 0 until areaArray.length()) {
                                    val areaObj = areaArray.getJSONObject(indexC)
                                    val area = TTAreaInfo()
                                    val areaName = areaObj.getString("area_name")
                                    val areaCode = areaObj.getString("area_code")
                                    area.area_name = areaName
                                    area.area_code = areaCode

                                    areaList.add(area)
                                }
                            }
                            cityInfo.areas = areaList
                            cityInfoList.add(cityInfo)
                        }
                    }
                    proInfo.cites = cityInfoList
                    geoLists!!.add(proInfo)
                }

                initProCityArea()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            TTSharedUtil.putString(this, TTConstants.PRO_CITY_AREA_STR, "")
            finish()
        }

    }

    /**
     * Turns geoLists into the picker's parallel columns, then starts the profile query. cityList
     * and districtList are only ever appended to, so running this twice would duplicate every
     * column.
     */
    private fun initProCityArea() {
        if (geoLists != null) {
            if (geoLists!!.size > 0) {
                // provinceList becomes the same list object as geoLists, not a copy, so province
                // index i in the picker is geoLists[i].
                provinceList = geoLists!!
                for (i in geoLists!!.indices) // 遍历省份
                {
                    val cities = java.util.ArrayList<String>()

                    val city_AreaList = java.util.ArrayList<java.util.ArrayList<String>>()// 该省的所有地区列表（第三级）

                    for (j in 0 until geoLists!![i].cites.size) {
                        val cityName = geoLists!![i].cites[j].city_name// 市区名字
                        cities.add(cityName)

                        val cityarea_list = java.util.ArrayList<String>()

                        // A city without districts gets one empty name, so the third column always
                        // has an item at index 0. Choosing it adds nothing to the address label
                        // and matches no area code.
                        if (geoLists!![i].cites[j].areas == null) {
                            cityarea_list.add("")
                        } else {
                            if (geoLists!![i].cites[j].areas.size == 0) {
                                cityarea_list.add("")
                            } else {
                                for (area in geoLists!![i].cites[j].areas) {
                                    cityarea_list.add(area.area_name)
                                }
                            }

                        }

                        city_AreaList.add(cityarea_list)

                    }
                    this.cityList.add(cities)
                    this.districtList.add(city_AreaList)
                }
                // Called here rather than from onCreate, so the prefill lookups always have
                // geoLists.
                queryUserPerson()
            }
        }
    }

    /**
     * Shows the shared three-column region picker, creating it on the first call. Later calls only
     * show it again, with the columns it was built with.
     */
    private fun showProCityAreaDialog() {
        if (pvOptions == null) {
            //条件选择器
            val view = OptionsPickerBuilder(this) { options1, options2, options3, v ->
                val opt1tx = provinceList[options1].pickerViewText

                // Names are read back from the same columns the picker shows, so options1 to
                // options3 are always valid indexes here.
                val opt2tx = cityList[options1][options2]

                val opt3tx = districtList[options1][options2][options3]

                // Labels are joined with no separator. For example, province "A", city "B" and an
                // empty district placeholder give "AB".
                if (addressType == 1) {
                    liveTv!!.text = opt1tx + opt2tx + opt3tx
                } else if (addressType == 2) {
                    companyAddressTv!!.text = opt1tx + opt2tx + opt3tx
                }


                // Codes are recovered by matching the chosen names back against geoLists, and the
                // first match wins. If a province or city has no match, its code keeps the previous
                // value; a city's district code is cleared first, so a city without districts
                // sends none.
                for (info in geoLists!!) {
                    if (opt1tx == info.province_name) {
                        if (addressType == 1) {
                            provinceCodeStr = info.province_code
                        } else {
                            // goSubmit sends this as companyProvinceCode.
                            companyProvinceCodeStr = info.province_code
                        }
                        val cities = info.cites
                        if (cities != null && cities.size > 0) {
                            for (cityInfo in cities) {
                                if (opt2tx == cityInfo.city_name) {
                                    if (addressType == 1) {
                                        cityCodeStr = cityInfo.city_code
                                        districtCodeStr = ""
                                    } else {
                                        // Sent as companyCityCode.
                                        companyCityCodeStr = cityInfo.city_code
                                        companyDistrictCodeStr = ""
                                    }
                                    val areas = cityInfo.areas
                                    if (areas != null && areas.size > 0) {
                                        for (areaInfo in areas) {
                                            if (opt3tx == areaInfo.area_name) {
                                                if (addressType == 1) {
                                                    districtCodeStr = areaInfo.area_code
                                                } else {
                                                    // Sent as companyCountyCode.
                                                    companyDistrictCodeStr = areaInfo.area_code
                                                }
                                                break
                                            }
                                        }
                                    }
                                    break
                                }
                            }
                        }
                        break
                    }
                }


            }.setLayoutRes(R.layout.custom_options_picker_view) { v ->
                val cancelBtn = v.findViewById<View>(R.id.cancel_tv)
                // The custom layout supplies the buttons. Cancel only dismisses; confirm calls
                // returnData, which runs the selection callback above, and then dismisses.
                cancelBtn.setOnClickListener { pvOptions!!.dismiss() }
                val sureBtn = v.findViewById<View>(R.id.sure_tv)
                sureBtn.setOnClickListener { pvOptions!!.returnData(); pvOptions!!.dismiss() }
                val titleTv = v.findViewById<TextView>(R.id.title_tv)
                titleTv.text = "城市选择"
            }.setLineSpacingMultiplier(3.4f)
                //设置分割线的颜色
                .setDividerColor(Color.parseColor("#10000000"))
                .setTextColorCenter(Color.parseColor("#4463E1"))
                .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                .setContentTextSize(16).build<Any>()
            pvOptions = view
            view.setPicker(provinceList, cityList, districtList) //三级选择器
        }
        pvOptions!!.show()
    }

    /**
     * Fetches the saved profile behind a loading dialog. Codes 2 and 3 force a new login, 0
     * applies the data, and any other code shows the server message. A null response only
     * dismisses the loading dialog.
     */
    private fun queryUserPerson() {
        showLoadingDialog()
        val retrofitNetHelper = TTRetrofitNetHelper.getInstance(this)
        retrofitNetHelper.queryBaseInfo { response ->
            disLoadingDialog()
            if (response != null) {
                if (response.code == 3 || response.code == 2) {
                    TTToolsUtil.reLogin(this, true)
                } else {
                    when (response.code) {
                        0 -> {
                            val data = response.data

                            // baseLocationConfig 1 switches the home row to device location. The
                            // detail field and its divider are hidden, and tapping the row then
                            // requests location instead of opening the picker.
                            needLocationPermission = data.baseLocationConfig == 1

                            if (needLocationPermission) {
                                cityDetailTv!!.visibility = View.GONE
                                findViewById<View>(R.id.line_view).visibility = View.GONE
                                locationIv!!.setImageResource(R.mipmap.location_normal_icon)
                            }

                            defaultEmailAddress = data.emailDefault

                            // Fields are prefilled only for authStatus 1. For other statuses the
                            // response still sets location mode and the default email.
                            if (authStatus == 1) {
                                // Latitude and longitude are taken only as a pair, so one empty
                                // value leaves both unset.
                                if (!TextUtils.isEmpty(data.latitude) && !TextUtils.isEmpty(data.longitude)) {
                                    latitude = data.latitude
                                    longitude = data.longitude
                                }
                                if (!TextUtils.isEmpty(data.homeProvinceName)) {
                                    provinceName = data.homeProvinceName
                                }
                                if (!TextUtils.isEmpty(data.homeCityName)) {
                                    cityName = data.homeCityName
                                }
                                if (!TextUtils.isEmpty(data.homeCountyName)) {
                                    districtName = data.homeCountyName
                                }


                                emailEdt!!.setText(data.email)
                                // Stored codes are one-based: loanUse "3" gives useCode 2 and
                                // shows useArray[2]. A code out of range leaves the label empty,
                                // though the index is still kept.
                                useCode = data.loanUse.toInt() - 1
                                if (useCode in 0 until useArray.size) {
                                    useTv!!.text = useArray[useCode]
                                }

                                educationCode = data.highestEducation.toInt() - 1
                                if (educationCode in 0 until educationArray.size) {
                                    educationTv!!.text = educationArray[educationCode]
                                }

                                // An empty isMarried leaves marryCode at its default and marryTv
                                // blank. goSubmit then sends an empty isMarried.
                                if (!TextUtils.isEmpty(data.isMarried)) {
                                    marryCode = data.isMarried.toInt() - 1
                                    if (marryCode >= 0 && marryCode < marryArray.size) {
                                        marryTv!!.text = marryArray[marryCode]
                                    }
                                }


                                moneyTv!!.setText(data.income)
                                provinceCodeStr = data.homeProvinceCode
                                cityCodeStr = data.homeCityCode
                                districtCodeStr = data.homeCountyCode

                                // In picker mode the stored home codes are turned back into names
                                // by walking geoLists, stopping at the first match at each level.
                                // A code with no match leaves that name empty. Any exception is
                                // swallowed, which keeps whatever names were found so far.
                                if (!needLocationPermission) {
                                    try {
                                        for (info in geoLists!!) {
                                            if (provinceCodeStr == info.province_code) {
                                                mCurrentProvinceName = info.province_name

                                                for (cyInfo in info.cites) {
                                                    if (cityCodeStr == cyInfo.city_code) {
                                                        mCurrentCityName = cyInfo.city_name
                                                        for (areaInfo in cyInfo.areas) {
                                                            if (districtCodeStr == areaInfo.area_code) {
                                                                mCurrentDistrictName =
                                                                    areaInfo.area_name
                                                                break
                                                            }
                                                        }
                                                        break
                                                    }
                                                }
                                                break
                                            }
                                        }
                                    } catch (e: Exception) {
                                    }
                                    // An empty result leaves liveTv blank, which goSubmit rejects,
                                    // so the user must pick the region again.
                                    liveTv!!.text =
                                        "$mCurrentProvinceName$mCurrentCityName$mCurrentDistrictName"
                                } else if (!TextUtils.isEmpty(data.homeCityName)) {
                                    liveTv!!.text = data.homeCityName
                                }

                                companyNameTv!!.setText(data.companyName)
                                companyPhoneTv!!.setText(data.companyMobile)
                                companyDetailTv!!.setText(data.companyAddressDetail)
                                cityDetailTv!!.setText(data.homeAddressDetail)
                                // The company codes are resolved the same way in both modes, since
                                // only the home row switches to device location.
                                companyProvinceCodeStr = data.companyProvinceCode
                                companyCityCodeStr = data.companyCityCode
                                companyDistrictCodeStr = data.companyCountyCode
                                try {
                                    for (info in geoLists!!) {
                                        if (companyProvinceCodeStr == info.province_code) {
                                            mCompanyCurrentProvinceName = info.province_name

                                            for (cyInfo in info.cites) {
                                                if (companyCityCodeStr == cyInfo.city_code) {
                                                    mCompanyCurrentCityName = cyInfo.city_name
                                                    for (areaInfo in cyInfo.areas) {
                                                        if (companyDistrictCodeStr == areaInfo.area_code) {
                                                            mCompanyCurrentDistrictName =
                                                                areaInfo.area_name
                                                            break
                                                        }
                                                    }
                                                    break
                                                }
                                            }
                                            break
                                        }
                                    }
                                } catch (e: Exception) {
                                }

                                companyAddressTv!!.text =
                                    "$mCompanyCurrentProvinceName$mCompanyCurrentCityName$mCompanyCurrentDistrictName"

                            }

                        }
                        else -> TTToastUtil.showCustomToast(this, response.msg)
                    }
                }
            }
        }
    }


    /**
     * Asks for location permission when neither fine nor coarse location is granted, using request
     * code 200. The flow then continues in onRequestPermissionsResult instead of here.
     */
    private fun requestLocation() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {

            ActivityCompat.requestPermissions(this,
                arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                200)

            return
        }
        requestLocationService()
    }

    /**
     * Locating needs the GPS or the network provider switched on. Otherwise a guide dialog offers
     * the system settings; agreeing opens them and sets needAutoLocation, so onResume retries once
     * the user returns.
     */
    private fun requestLocationService() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            realLocation(locationManager)
        } else {
            val guideDialog = PermissionGuideDialog.getInstance("位置服务", getString(R.string.location_service_guide), true)
            guideDialog.setOnAgreeOrNotListener(object : PermissionGuideDialog.OnAgreeOrNotListener {
                override fun onAgree() {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    needAutoLocation = true
                }

                override fun onDisagree() {
                    // Declining shows the failure state only when no location has been obtained,
                    // which keeps an earlier result on screen.
                    if (location == null) {
                        liveTv!!.text = "定位失败"
                        liveTv!!.setTextColor(Color.parseColor("#FF3E19"))
                        locationIv!!.setImageResource(R.mipmap.location_fail_icon)
                    }
                }
            })
            guideDialog.show(supportFragmentManager, "permissionGuideDialog")
        }
    }

    /**
     * Runs one location attempt. It shows the locating state, starts a 3000 ms timeout and asks
     * the best enabled low-power provider for updates. On the first fix it reverse-geocodes the
     * location into the home region names and the detail address.
     */
    private fun realLocation(locationManager: LocationManager) {
        if (isLocating) {
            return
        }

        // Set before any step that can return early, so goSubmit treats any started attempt as
        // enough.
        hasRequestLocation = true

        isLocating = true
        liveTv!!.text = "定位中"
        liveTv!!.setTextColor(Color.parseColor("#333333"))
        locationIv!!.setImageResource(R.mipmap.locating_icon)
        var animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation)
        locationIv!!.startAnimation(animation)
        // This main-looper handler carries only the timeout, so removeCallbacksAndMessages(null)
        // on a fix cancels exactly that runnable.
        var handler = Handler(Looper.getMainLooper())
        // Kept in a var so the timeout can remove the listener registered below. It stays null
        // when no provider was found.
        var listener: LocationListener? = null
        // After 3000 ms the locating state ends whether or not a fix arrived, and the location
        // request with it. A fix that arrives first cancels this runnable.
        handler.postDelayed(Runnable {
            listener?.let { locationManager.removeUpdates(it) }
            if (isLocating) {
                isLocating = false
                liveTv!!.text = "定位成功"
                liveTv!!.setTextColor(Color.parseColor("#333333"))
                locationIv!!.clearAnimation()
                locationIv!!.setImageResource(R.mipmap.location_success_icon)

            }
        }, 3000)

        // The last known location is only stored here, not geocoded. This happens only when there
        // is neither a fix nor a prefilled latitude.
        if (location == null && TextUtils.isEmpty(latitude)) {
            location = TTDeviceUtils.getLastKnowLocation(this)
        }
        // Asks for coarse accuracy, no altitude or bearing, cost allowed and low power.
        // getBestProvider with enabledOnly true returns only a provider that is currently enabled,
        // or null when none is.
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_COARSE
        criteria.isAltitudeRequired = false
        criteria.isBearingRequired = false
        criteria.isCostAllowed = true
        criteria.powerRequirement = Criteria.POWER_LOW
        val provider = locationManager.getBestProvider(criteria, true)
        // With no provider nothing is requested, and the timeout alone ends the locating state.
        if (!TextUtils.isEmpty(provider)) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                //用户未授权访问手机位置信息
                return
            }

            // The request allows updates every 100 ms and 10 m. The listener unregisters itself on
            // the first fix, so only one location is used.
            locationManager.requestLocationUpdates(provider!!, 100L, 10.0f, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    this@TTPersonBasicInfoActivity.location = location
                    locationManager.removeUpdates(this)
                    try {
                        val geocoder = Geocoder(this@TTPersonBasicInfoActivity)
                        val addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                        // An empty address list, or an exception from geocoding, leaves isLocating
                        // true and the timeout pending. Since the listener is already removed, the
                        // timeout then ends the attempt.
                        if (!addressList.isEmpty()) {
                            // An address may lack any of these levels; the name is then empty.
                            provinceName = addressList[0].adminArea ?: ""
                            cityName = addressList[0].locality ?: ""
                            districtName = addressList[0].subLocality ?: ""
                            // featureName goes into the detail field even though that field is
                            // hidden in location mode. goSubmit still sends it as
                            // homeAddressDetail.
                            cityDetailTv!!.setText(addressList[0].featureName)
                            isLocating = false
                            handler.removeCallbacksAndMessages(null)
                            // When the geocoder gives no city name, the fixed success text is
                            // shown instead.
                            if (TextUtils.isEmpty(cityName)) {
                                liveTv!!.text = "定位成功"
                            } else {
                                liveTv!!.text = cityName
                            }
                            liveTv!!.setTextColor(Color.parseColor("#333333"))
                            locationIv!!.clearAnimation()
                            locationIv!!.setImageResource(R.mipmap.location_success_icon)
                        }
                    } catch (e: Exception) {
                    }

                }

                override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

                }

                override fun onProviderEnabled(provider: String) {

                }

                override fun onProviderDisabled(provider: String) {

                }
            }.also { listener = it })
        }
    }

    /**
     * Retries location once after the user returns from the system settings, if a provider is now
     * on. Otherwise it shows the failure state when no location was obtained.
     */
    override fun onResume() {
        super.onResume()
        if (needAutoLocation) {
            needAutoLocation = false
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                realLocation(locationManager)
            } else {
                if (location == null) {
                    liveTv!!.text = "定位失败"
                    liveTv!!.setTextColor(Color.parseColor("#FF3E19"))
                    locationIv!!.setImageResource(R.mipmap.location_fail_icon)
                }
            }
        }
    }

    /**
     * Only request code 200, from requestLocation, is handled here. Other codes go to the base
     * class only.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) {
            // Fine or approximate location, as realLocation accepts, lets location continue.
            if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
                requestLocationService()
            } else {
                // Denying both permissions shows a guide dialog and leaves the attempt unstarted.
                PermissionGuideDialog.getInstance("定位授权", getString(R.string.location_permission_guide)).show(supportFragmentManager, "permissionGuideDialog")
            }
        }
    }

    /**
     * Downloads the region tree. On code 0 the raw response is cached under PRO_CITY_AREA_STR
     * before parsing, so later visits skip the download. Any other code, an unparsable reply or a
     * network failure shows a toast and closes the page.
     */
    private fun fetchCityList() {
        showLoadingDialog()
        TTApiImp.queryProCity(this, object : CallBack {
            override fun onSuccess(result: String, url: String) {
                disLoadingDialog()
                try {
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.optInt("code")
                    if (code == 0) {
                        TTSharedUtil.putString(this@TTPersonBasicInfoActivity, TTConstants.PRO_CITY_AREA_STR, result)
                        parseJson(result)
                    } else {
                        TTToastUtil.showCustomToast(this@TTPersonBasicInfoActivity, "获取省市区失败")
                        finish()
                    }
                } catch (e: Exception) {
                    TTToastUtil.showCustomToast(this@TTPersonBasicInfoActivity, "获取省市区失败")
                    finish()
                }

            }

            override fun onFails(code: String) {
                disLoadingDialog()
                TTToastUtil.showCustomToast(this@TTPersonBasicInfoActivity, getString(R.string.net_error))
                finish()
            }
        })
    }

    /**
     * Picker rows first hide the keyboard and then post their picker to a Handler with a 200 ms
     * delay.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.doctor_layout) {
            hideSoftKeyboard(this)
            Handler().postDelayed({ this.showPop(0) }, 200)
        } else if (v.id == R.id.live_layout) {
            hideSoftKeyboard(this)
            // In location mode the home row starts a location attempt. Otherwise it opens the
            // region picker for the home address.
            if (needLocationPermission) {
                requestLocation()
            } else {
                Handler().postDelayed({
                    addressType = 1
                    showProCityAreaDialog()
                }, 200)
            }
        } else if (v.id == R.id.company_address_layout) {
            hideSoftKeyboard(this)
            // addressType is set inside the delayed block, right before the shared picker is
            // shown, so the confirm callback writes the company fields.
            Handler().postDelayed({
                addressType = 2
                showProCityAreaDialog()
            }, 200)
        } else if (v.id == R.id.money_layout) {
            hideSoftKeyboard(this)
            Handler().postDelayed({ this.showPop(2) }, 200)
        } else if (v.id == R.id.btn_next) {
            goSubmit()
        } else if (v.id == R.id.moneyuse_layout) {
            hideSoftKeyboard(this)
            Handler().postDelayed({ this.showPop(3) }, 200)
        } else if (v.id == R.id.marry_layout) {
            hideSoftKeyboard(this)
            Handler().postDelayed({ this.showPop(4) }, 200)
        } else if (v.id == R.id.auto_fill_iv) {
            // Fills in the server's default email and places the cursor at its end. With no
            // default, the tap does nothing.
            if (!TextUtils.isEmpty(defaultEmailAddress)) {
                emailEdt!!.setText(defaultEmailAddress)
                emailEdt!!.setSelection(defaultEmailAddress!!.length)
                hideSoftKeyboard(this)
            }
        }
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to pass.
     */
    private fun hideSoftKeyboard(activity: Activity) {
        val view = activity.currentFocus
        if (view != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun scrollToBottom() {
        scrollView!!.fullScroll(ScrollView.FOCUS_DOWN)
    }

    /**
     * Validates the form top to bottom and stops at the first failure with a toast. The form is
     * sent only when it passes every check and the network is available.
     */
    private fun goSubmit() {
        val educationStr = educationTv!!.text.toString().trim()
        val useStr = useTv!!.text.toString().trim()
        val marryStr = marryTv!!.text.toString().trim()
        val moneyStr = moneyTv!!.text.toString().trim()
        val liveStr = liveTv!!.text.toString().trim()
        val detailStr = companyDetailTv!!.text.toString().trim()//单位详细地址
        val cityDetailStr = cityDetailTv!!.text.toString().trim()//所在城市详细地址
        val compneyStr = companyNameTv!!.text.toString().trim()
        val compneyphoneStr = companyPhoneTv!!.text.toString().trim()
        val compneyaddressStr = companyAddressTv!!.text.toString().trim()

        // In location mode the home checks are relaxed: the form is blocked only when no attempt
        // was started, no latitude was prefilled and no city name is known. In picker mode both
        // the region label and the detail address are required.
        if (needLocationPermission) {
            if (!hasRequestLocation && TextUtils.isEmpty(latitude) && TextUtils.isEmpty(cityName)) {
                Toast.makeText(mContext, "请先定位所在城市", Toast.LENGTH_SHORT).show()
                return
            }
        } else {
            if (TextUtils.isEmpty(liveStr)) {
                Toast.makeText(mContext, "请选择所在城市", Toast.LENGTH_SHORT).show()
                return
            }
            if (TextUtils.isEmpty(cityDetailStr)) {
                Toast.makeText(mContext, "请输入所在城市详细地址", Toast.LENGTH_SHORT).show()
                return
            }
        }
        if (TextUtils.isEmpty(useStr)) {
            Toast.makeText(mContext, "请选择贷款用途", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(educationStr)) {
            Toast.makeText(mContext, "请选择最高学历", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(moneyStr)) {
            Toast.makeText(mContext, "请输入收入", Toast.LENGTH_SHORT).show()
            return
        }
        val emailStr = emailEdt!!.text.toString().trim()
        if (TextUtils.isEmpty(emailStr)) {
            Toast.makeText(mContext, "请输入邮箱地址", Toast.LENGTH_SHORT).show()
            return
        }

        // The only email format check is the presence of "@".
        if (!emailStr.contains("@")) {
            Toast.makeText(mContext, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show()
            return
        }

        // The company fields sit low in the form, so each failure scrolls down. The text fields
        // also take focus; the address picker does not.
        if (TextUtils.isEmpty(compneyStr)) {
            Toast.makeText(mContext, "请输入公司名称", Toast.LENGTH_SHORT).show()
            scrollToBottom()
            companyNameTv!!.requestFocus()
            return
        }
        if (TextUtils.isEmpty(compneyphoneStr)) {
            Toast.makeText(mContext, "请输入公司电话", Toast.LENGTH_SHORT).show()
            scrollToBottom()
            companyPhoneTv!!.requestFocus()
            return
        }
        if (TextUtils.isEmpty(compneyaddressStr)) {
            Toast.makeText(mContext, "请选择公司地址", Toast.LENGTH_SHORT).show()
            scrollToBottom()
            return
        }
        if (TextUtils.isEmpty(detailStr)) {
            Toast.makeText(mContext, "请输入公司详细地址", Toast.LENGTH_SHORT).show()
            scrollToBottom()
            companyDetailTv!!.requestFocus()
            return
        }

        // The network check comes after validation, so field errors are reported even when
        // offline.
        if (!TTNetWorkUtils.isNetAvailable(this)) {
            TTToastUtil.showCustomToast(this, getString(R.string.no_net))
            return
        }
        // The submit callback dismisses this loading dialog whatever the response.
        showLoadingDialog()

        // Codes and names come from the state fields rather than from the labels. The labels were
        // only checked for being non-empty.
        val data = UserPersonResponse().Data()
        data.companyAddressDetail = detailStr//公司详细住址
        data.companyCityCode = companyCityCodeStr//公司市code
        data.companyCountyCode = companyDistrictCodeStr//公司县code
        data.companyMobile = compneyphoneStr//公司电话
        data.companyName = compneyStr//公司名称
        data.companyProvinceCode = companyProvinceCodeStr//公司省份code
        data.email = emailStr//邮箱地址
        // Indexes go out one-based: educationCode 2 is sent as "3".
        data.highestEducation = (educationCode + 1).toString()//最高学历
        data.homeAddressDetail = cityDetailStr//家庭居住地址
        data.homeCityCode = cityCodeStr
        // Home names come only from prefill or geocoding. In picker mode, a new region choice
        // updates the codes here but not these names.
        data.homeCityName = cityName
        data.homeCountyCode = districtCodeStr
        data.homeCountyName = districtName
        data.homeProvinceCode = provinceCodeStr
        data.homeProvinceName = provinceName
        // The income is sent as typed, untrimmed, although the emptiness check above used the
        // trimmed text.
        data.income = moneyTv!!.text.toString()
        // A blank marital label sends an empty string; otherwise marryCode + 1 is sent.
        data.isMarried = if (TextUtils.isEmpty(marryStr)) "" else (marryCode + 1).toString()
        data.loanUse = (useCode + 1).toString()
        TTRetrofitNetHelper.getInstance(this).commitBaseInfo(data, object : BaseCallback {
            override fun call(response: TTBaseResponse?) {
                disLoadingDialog()
                // A null response is treated as a network error. Codes 2 and 3 force a new login,
                // as in queryUserPerson.
                if (response == null) {
                    TTToastUtil.showCustomToast(this@TTPersonBasicInfoActivity, getString(R.string.net_error))
                } else if (response.code == 3 || response.code == 2) {
                    TTToolsUtil.reLogin(this@TTPersonBasicInfoActivity, true)
                } else {
                    when (response.code) {
                        0 -> {
                            showToast("基本信息提交成功")
                            // Result code 10 is set for the caller before the page closes.
                            setResult(10)
                            finish()
                        }
                        else -> TTToastUtil.showCustomToast(this@TTPersonBasicInfoActivity, response.msg)
                    }
                }
            }

        })

    }

    /**
     * Builds a new single-column picker for educationArray (0), useArray (3) or marryArray (4) and
     * preselects the entry that matches the current label.
     */
    private fun showPop(pickerType: Int) {
        val optionList: List<String>?
        val targetTv: TextView?
        val title: String
        // Only picker types 0, 3 and 4 have option lists. Any other type leaves optionList null and
        // shows nothing.
        optionList = when (pickerType) {
            0 -> {
                title = "最高学历"
                educationArray.toList()
            }
            3 -> {
                title = "贷款用途"
                useArray.toList()
            }
            4 -> {
                title = "婚姻状况"
                marryArray.toList()
            }
            else -> {
                title = ""
                null
            }
        }

        if (optionList != null) {
            // The current label is looked up among the options. An empty label, or one not in the
            // list, preselects index 0.
            var selectedOption = 0
            when (pickerType) {
                0 -> targetTv = educationTv
                3 -> targetTv = useTv
                4 -> targetTv = marryTv
                else -> targetTv = null
            }
            // The non-null assertion holds because optionList is non-null only for 0, 3 and 4, and
            // each of these sets a TextView.
            val currentLabel = targetTv!!.text.toString()
            if (!TextUtils.isEmpty(currentLabel)) {
                val position = optionList.indexOf(currentLabel)
                selectedOption = if (position >= 0) {
                    position
                } else {
                    0
                }

            }

            val view = OptionsPickerBuilder(this) { options1, options2, options3, v ->
                //返回的分别是三个级别的选中位置
                if (pickerType == 0) {
                    // Both the label and the index are stored; goSubmit sends the index, not the
                    // text.
                    educationTv!!.text = optionList[options1]
                    educationCode = options1
                } else if (pickerType == 3) {
                    useTv!!.text = optionList[options1]
                    useCode = options1
                } else if (pickerType == 4) {
                    marryTv!!.text = optionList[options1]
                    marryCode = options1
                }
            }.setLayoutRes(R.layout.custom_options_picker_view) { v ->
                val cancelBtn = v.findViewById<View>(R.id.cancel_tv)
                // As with the region picker's layout, cancel only dismisses, and confirm runs the
                // callback through returnData first.
                cancelBtn.setOnClickListener { pickerView!!.dismiss() }
                val sureBtn = v.findViewById<View>(R.id.sure_tv)
                sureBtn.setOnClickListener { pickerView!!.returnData(); pickerView!!.dismiss() }
                val titleTv = v.findViewById<TextView>(R.id.title_tv)
                titleTv.text = title
            }.setLineSpacingMultiplier(3.4f)
                .setDividerColor(Color.parseColor("#10000000"))
                .setTextColorCenter(Color.parseColor("#4463E1"))
                .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                .setContentTextSize(16)
                .setSelectOptions(selectedOption).build<String>()
            // Stored before setPicker and show, so the layout's buttons, which read pickerView
            // when clicked, act on this picker.
            pickerView = view

            view.setPicker(optionList)
            pickerView!!.show()
        }

    }

    /**
     * Handles only the first event of a back press. Repeats from a held key, and all other keys,
     * go to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            if (showAlert) {
                authBackDialog().show()
            } else {
                finish()
            }
            // Returning true consumes the press, so the default back handling does not also run.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Closing through the back-dialog listener finishes the page without submitting the form.
     */
    override fun onClose() {
        finish()
    }

    /**
     * Continuing does nothing, which leaves the user on the form with its fields intact.
     */
    override fun onContinue() {

    }
}
