/*
 * Shows the bank accounts a user can send a remittance to. Once the host activity exists, the
 * fragment sets up its title bar and a button that opens a web page, then posts a signed request
 * for account info. The callback recomputes a checksum over the returned card fields. Only when
 * that checksum matches the server's value does it store the result in mRemittanceInfo and fill
 * the views on the UI thread. updateView chooses a card by isHasButlerCard and, when that flag is
 * true, adds two tabs that switch between icbcCardInfo and defaultCardInfo through bindData.
 */
package com.selvetix.htkjtrip.ui.fragment

import android.content.res.Resources
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.selvetix.htkjtrip.config.CorpConfig
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher
import com.selvetix.htkjtrip.corpfoundation.http.NetworkResponse
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils
import com.selvetix.htkjtrip.imageloader.ImageLoader
import com.selvetix.htkjtrip.imageloader.ImageLoaderUtil
import com.selvetix.htkjtrip.leoma.Leoma
import com.selvetix.htkjtrip.leoma.LeomaHandlerGenerator
import com.selvetix.htkjtrip.leoma.model.FrameInfo
import com.selvetix.htkjtrip.leoma.model.InitFrame
import com.selvetix.htkjtrip.model.dto.ICBCInfoResponse
import com.selvetix.htkjtrip.model.dto.RemittanceInfoResponse
import com.selvetix.htkjtrip.model.handler.NativeStorage
import com.selvetix.htkjtrip.model.http.extension.HttpUtils
import com.selvetix.htkjtrip.util.EncryptUtils
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.yodoo.crec.android.R

import java.lang.reflect.Field

/**
 * Created through newInstance, which takes no arguments, so every instance starts with the same
 * empty state and loads its data over the network.
 */
class RemittanceInfo : Fragment() {


    companion object {
        /**
         * Relative path that HttpUtils.apiToAbsLocationWithoutDir turns into the address of the
         * web page the account button opens.
         */
        const val REMITTANCE_INFO_URL = "platformapp/main/prestore/remittance?f=nap"

        fun newInstance(): RemittanceInfo {
            return RemittanceInfo()
        }
    }

    /**
     * Assigned only in the request callback after the checksum matches. updateView and the tab
     * listener read it, so they must run only after a verified response.
     */
    private lateinit var mRemittanceInfo: ICBCInfoResponse

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        CorpLog.e("RemittanceInfo", "onCreateView")
        return inflater.inflate(R.layout.fragment_remittance_info, container, false)
    }


    /**
     * initView runs before getRemittanceInfo so the click handlers exist while the request is in
     * flight. Both steps use view!!, which is non-null once onCreateView has returned the inflated
     * layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        getRemittanceInfo()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes the handler registered under "NativeScene.remittance_info" from the Leoma
        // singleton's map when the fragment is destroyed.
        Leoma.getInstance().removeHandlerFromMap("NativeScene.remittance_info")
    }


    private fun initView() {
        view!!.findViewById<View>(R.id.title_bar)
            .findViewById<TextView>(R.id.tv_title).text = resources.getString(R.string.remittance_info_title)
        view!!.findViewById<View>(R.id.title_bar)
            .findViewById<RelativeLayout>(R.id.layout_cancel).setOnClickListener {
                //标题栏返回
                activity?.onBackPressed()
            }
        // A tap builds an InitFrame with navi 0 and isNow true that points at the remittance page.
        // It wraps the frame in an "AppNavigator.init_frame" handler and dispatches it through
        // Leoma with a null second argument.
        view!!.findViewById<LinearLayout>(R.id.btn_remittance_account).setOnClickListener {
            val initFrame = InitFrame()
            val frameInfo = FrameInfo()
            //h5地址
            frameInfo.site = HttpUtils.apiToAbsLocationWithoutDir(REMITTANCE_INFO_URL)
            initFrame.navi = 0
            initFrame.isNow = true
            initFrame.frame = frameInfo
            val handler = LeomaHandlerGenerator.getInstance().generateLeomaHandler(
                "AppNavigator.init_frame",
                initFrame
            )
            Leoma.getInstance().LeomaInterActionDispatcher(handler, null)
        }
    }

    /**
     * Builds the signed request. encryptResult is the lowercase MD5 hex of clientId,
     * clientVersion, sourceId, token, timestamp and OSVersion, joined in that fixed order with
     * CorpConfig.eVersion appended. Every value is hashed exactly as it is sent, so changing any
     * of them or their order produces a different signature.
     */
    private fun getRemittanceInfo() {
        val clientId = CorpConfig.PUSH_TOKEN
        val clientVersion = DeviceUtils.getVersionName()
        val sourceId = DeviceUtils.getChannelID()
        var token = NativeStorage.getValueFromStorage("token")
        // Quote characters are stripped from the stored token so the same unquoted string goes
        // into both the hash and the token parameter; for example "\"abc\"" becomes "abc".
        if (!TextUtils.isEmpty(token) && token.contains("\"")) {
            token = token.replace("\"", "")
        }
        // The timestamp is read once and reused, so the hashed value and the sent value are
        // identical.
        val timestamp = System.currentTimeMillis().toString()
        val OSVersion = DeviceUtils.getReleaseVersion()
        val encryptedStr = "$clientId$clientVersion$sourceId$token$timestamp$OSVersion"
        val encryptResult = EncryptUtils.md5(encryptedStr + CorpConfig.eVersion).lowercase()

        val jsonParams = hashMapOf<String, String>()

        jsonParams["clientID"] = clientId
        jsonParams["clientVersion"] = clientVersion
        jsonParams["sourceID"] = sourceId
        jsonParams["token"] = token
        jsonParams["timestamp"] = timestamp
        jsonParams["OSVersion"] = OSVersion
        jsonParams["encryptResult"] = encryptResult
        val httpParams = HttpParams()
        // Each entry of the map becomes a parameter of the POST body built by OkGo.
        httpParams.put(jsonParams, true)
        OkGo.post<String>(HttpUtils.apiToAbsLocation("PlatformGathering/ICBCInfo"))
            .params(httpParams)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    response.apply {
                        // Only an HTTP 200 with a non-empty body is processed. Any other result
                        // leaves mRemittanceInfo unassigned and the views unchanged.
                        if (code() == 200) {
                            val responseStr = body()
                            if (responseStr.isNotEmpty()) {
                                val icbcInfoResponse: NetworkResponse<ICBCInfoResponse> =
                                    JsonUtils.fromJson(
                                        responseStr,
                                        object : TypeToken<NetworkResponse<ICBCInfoResponse>>() {}
                                    )
                                val icbcInfo = icbcInfoResponse.response
                                val icbcInfoStringBuilder = StringBuilder()
                                val defaultCardInfo = icbcInfo.defaultCardInfo
                                val icbcCardInfo = icbcInfo.icbcCardInfo
                                // The checksum input is the six fields of defaultCardInfo followed
                                // by the six fields of icbcCardInfo. Each card contributes, in
                                // order, icon URL, bank name, account number, account name,
                                // deposit bank and address. A null card adds nothing, and a null
                                // field is appended as the text null.
                                defaultCardInfo?.apply {
                                    icbcInfoStringBuilder.append(bankIconUrl)
                                        .append(bankName)
                                        .append(bankAccountNumber)
                                        .append(bankAccountName)
                                        .append(depositBank)
                                        .append(bankAddress)
                                }
                                icbcCardInfo?.apply {
                                    icbcInfoStringBuilder.append(bankIconUrl)
                                        .append(bankName)
                                        .append(bankAccountNumber)
                                        .append(bankAccountName)
                                        .append(depositBank)
                                        .append(bankAddress)
                                }
                                val encryptedStrServer = icbcInfoStringBuilder.toString()
                                CorpLog.e("plainText",encryptedStrServer)
                                // This uses the same salt and lowercase hex as the request. It
                                // equals serverEncryptResult only if both sides concatenated
                                // identical text, and on a mismatch the response is dropped
                                // without any message.
                                val encryptResultServer =
                                    EncryptUtils.md5(encryptedStrServer + CorpConfig.eVersion)
                                        .lowercase()
                                val serverEncryptResult =
                                    icbcInfo.serverEncryptResult
                                if (encryptResultServer == serverEncryptResult) {
                                    mRemittanceInfo = icbcInfo
                                    // View work is posted through
                                    // CorpTaskDispatcher.runOnUIThread, so updateView touches
                                    // widgets on the UI thread.
                                    CorpTaskDispatcher.runOnUIThread {
                                        updateView()
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    private fun updateView() {
        // When isHasButlerCard is true, the tab bar is shown, icbcCardInfo is bound first and the
        // account button is hidden. Otherwise this method leaves the tab layout's visibility alone
        // and binds defaultCardInfo, keeping the button as laid out.
        if (mRemittanceInfo.isHasButlerCard) {
            view!!.findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
            initTabLayout()
            view!!.findViewById<LinearLayout>(R.id.btn_remittance_account).visibility =
                View.GONE
            view!!.findViewById<TextView>(R.id.tv_tip1).text =
                "以上账号是中铁商旅为您分配的专属收款账号，使用任意银行账号汇款均可完成中铁商旅账户加款"
            val icbcCardInfo = mRemittanceInfo.icbcCardInfo
            bindData(icbcCardInfo)
        } else {
            view!!.findViewById<TextView>(R.id.tv_tip1).text =
                "需使用公司常用银行汇款账号完成汇款，请提前维护公司常用汇款账号"
            val defaultCardInfo = mRemittanceInfo.defaultCardInfo
            bindData(defaultCardInfo)
        }
        // The listener is attached in both branches. Selecting tab 0 rebinds icbcCardInfo and
        // hides the account button, while tab 1 rebinds defaultCardInfo and shows it, and the tip
        // text changes to match. Positions follow the order in which initTabLayout adds the tabs.
        view!!.findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    when (tab.position) {
                        0 -> {
                            bindData(mRemittanceInfo.icbcCardInfo)
                            view!!.findViewById<LinearLayout>(R.id.btn_remittance_account).visibility =
                                View.GONE
                            view!!.findViewById<TextView>(R.id.tv_tip1).text =
                                "以上账号是中铁商旅为您分配的专属收款账号，使用任意银行账号汇款均可完成中铁商旅账户加款"
                        }
                        1 -> {
                            bindData(mRemittanceInfo.defaultCardInfo)
                            view!!.findViewById<LinearLayout>(R.id.btn_remittance_account).visibility =
                                View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_tip1).text =
                                "需使用公司常用银行汇款账号完成汇款，请提前维护公司常用汇款账号"
                        }
                    }
                }

                // No action is needed on reselect or unselect, because onTabSelected fully rebinds
                // the views each time.
                override fun onTabReselected(tab: TabLayout.Tab) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }
            })
    }

    /**
     * Adds the two tabs as positions 0 then 1, sets the normal and selected text colors, and then
     * narrows each tab with 65 dip side margins.
     */
    private fun initTabLayout() {
        view!!.findViewById<TabLayout>(R.id.tabLayout)
            .addTab(view!!.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("境内汇款"))
        view!!.findViewById<TabLayout>(R.id.tabLayout)
            .addTab(view!!.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("境外汇款"))
        view!!.findViewById<TabLayout>(R.id.tabLayout)
            .setTabTextColors(
                context!!.resources.getColor(R.color.text_color_black_rest),
                context!!.resources.getColor(R.color.multi_thread_car_selected_color)
            )
        setIndicator(view!!.findViewById<TabLayout>(R.id.tabLayout), 65, 65)
    }

    /**
     * Reads TabLayout's private mTabStrip field by reflection to reach the LinearLayout that holds
     * the tab views. A failed lookup or access is only printed, which leaves mTabStrip null.
     */
    private fun setIndicator(tabs: TabLayout, leftDip: Int, rightDip: Int) {
        var field: Field? = null
        try {
            field = tabs.javaClass.getDeclaredField("mTabStrip")
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }

        field?.setAccessible(true)
        var mTabStrip: LinearLayout? = null
        try {
            mTabStrip = field?.get(tabs) as LinearLayout
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // Converts dip to pixels with the system display metrics; at density 2.0, for example, 65
        // dip becomes 130 px.
        val left = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, leftDip.toFloat(), Resources.getSystem().displayMetrics
        ).toInt()
        val right = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            rightDip.toFloat(),
            Resources.getSystem().displayMetrics
        ).toInt()
        for (i in 0 until mTabStrip!!.childCount) {
            val tabView = mTabStrip.getChildAt(i)

            // Clearing each tab's own padding lets the margins alone set the spacing.
            tabView.setPadding(0, 0, 0, 0)

            // Zero width with weight 1 gives every tab an equal share of the strip's width after
            // its left and right margins are taken out.
            val params = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
            )
            params.leftMargin = left
            params.rightMargin = right
            tabView.layoutParams = params

            tabView.invalidate()
        }
    }

    /**
     * Copies one card's fields into the shared views and starts loading its bank icon through
     * ImageLoaderUtil. Called again on every tab switch, it overwrites whatever the previous card
     * showed.
     */
    private fun bindData(cardInfo: RemittanceInfoResponse) {
        val displayImageOptions = ImageLoader.Builder()
            .imgView(view!!.findViewById<ImageView>(R.id.iv_bank_icon))
            .url(cardInfo.bankIconUrl)
            .build()
        ImageLoaderUtil.getInstance().loadImage(
            displayImageOptions
        )
        view!!.findViewById<TextView>(R.id.tv_bank_name).text = cardInfo.bankName
        view!!.findViewById<TextView>(R.id.tv_bank_account).text =
            cardInfo.bankAccountNumber
        view!!.findViewById<TextView>(R.id.tv_account_number).text =
            cardInfo.bankAccountNumber
        view!!.findViewById<TextView>(R.id.tv_bank_account_name).text =
            cardInfo.bankAccountName
        view!!.findViewById<TextView>(R.id.tv_deposit_bank).text =
            cardInfo.depositBank
        view!!.findViewById<TextView>(R.id.tv_bank_address).text =
            cardInfo.bankAddress
    }
}
