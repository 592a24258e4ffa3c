/*
 * Drives a phone-number-and-password login screen. The text watcher keeps the login button enabled
 * only while both fields hold text, login() validates the input and sends the request through
 * ApiClient with this activity as the callback, and onSuccess2/onError2 route the outcome. The
 * pending flag is shared state: login() sets it, onCancel clears it, and every result path returns
 * early while it is false, so the late reply of a cancelled attempt is ignored. Error codes lead
 * to other screens, a company picker or an inline message, and the verification screen comes back
 * through onActivityResult with request code 60, which reuses the stored username and password to
 * retry.
 */
package net.quanotec.app.yodoosaas.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.yodoo.crec.android.R
import net.quanotec.app.base.common.Constants
import net.quanotec.app.yodoosaas.ChatManager
import net.quanotec.app.yodoosaas.YodooApplication
import net.quanotec.app.yodoosaas.api.ApiClient
import net.quanotec.app.yodoosaas.api.HttpRequest
import net.quanotec.app.yodoosaas.controller.UserController
import net.quanotec.app.yodoosaas.entity.User
import net.quanotec.app.yodoosaas.entity.UserColleague
import net.quanotec.app.yodoosaas.util.ActivityUtils2
import net.quanotec.app.yodoosaas.util.AppUtils2
import net.quanotec.app.yodoosaas.util.JsonUtils
import net.quanotec.app.yodoosaas.view.LoadingDialog
import net.quanotec.app.yodoosaas.view.UserSelectDialog

/**
 * 登录界面
 */
class LoginJTK : BaseActivity(), DialogInterface.OnCancelListener, TextWatcher, HttpRequest.ResultCallback<User> {
    /** 用户名输入框 */
    private lateinit var tvUsername: EditText
    /** 密码输入框 */
    private lateinit var tvPassword: EditText
    /** 错误提示 */
    private lateinit var tvError: TextView
    /** 登录按钮 */
    private lateinit var btnLogin: Button

    /** 登陆请求是否在处理中 */
    private var pending: Boolean = false
    /** 用户名 */
    private var username: String? = null
    /** 密码 */
    private var password: String? = null
    /** 加载进度框 */
    private var progressDialog: LoadingDialog? = null



    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    /**
     * Both fields register this watcher, so identity comparison with the username field's editable
     * tells which field changed. Clearing the password calls this method again for the password
     * field. The button is enabled only when both trimmed texts are non-empty: "13800000000" with
     * an empty password leaves it disabled.
     */
    override fun afterTextChanged(s: Editable) {
        //一旦用户改变用户名, 就清空密码框
        if (s === tvUsername!!.editableText) {
            tvPassword!!.setText(null)
        }

        val account = getTrimedText(tvUsername)
        val password = getTrimedText(tvPassword)
        val enabled = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
        btnLogin!!.isEnabled = enabled
    }

    /**
     * 返回按钮点击事件
     *
     * @param v
     */
    override fun onBackClick(v: View) {
        super.onBackClick(v)
    }

    /**
     * 取消了对话框, 结束登录处理
     */
    override fun onCancel(dialog: DialogInterface) {

        // Nothing here stops the HTTP request; only the callbacks' pending checks make its
        // eventual reply a no-op.
        pending = false
    }

    /**
     * 创建视图
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Every request still running on the shared HTTP client is cancelled when this screen is
        // created.
        HttpRequest.getHttpClient().cancelAllRequests(true)

        // statusBarColor exists only from API 21, hence the version guard around drawing content
        // under a transparent status bar.
        if(AppUtils2.isLollipop()){
            //状态栏透明, 内容延伸到状态栏下
            val win = window
            win.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            win.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun initView(savedInstanceState: Bundle?) {


        tvUsername=findViewById(R.id.username) as EditText
        tvPassword=findViewById(R.id.password) as EditText
        tvError=findViewById(R.id.tv_error_note) as TextView
        btnLogin=findViewById(R.id.btn_login) as Button

    }

    override fun initData(savedInstanceState: Bundle?) {

        //隐藏顶部栏
        titleView.visibility=android.view.View.GONE
        // The button starts disabled; afterTextChanged re-enables it once both fields have text.
        btnLogin.setEnabled(false)
        tvUsername.requestFocus()
        backButton.visibility=View.GONE

        initTitleBar()
    }

    override fun initListener(savedInstanceState: Bundle?) {

        tvUsername.addTextChangedListener(this)
        tvPassword.addTextChangedListener(this)
    }

    /**
     * 从其他Activity返回回调此函数
     *
     * @param requestCode 请求代码
     * @param resultCode  结果代码
     * @param data        返回数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Returning from AccountVerifyActivity (request code 60, opened on error 1003). The
            // fields are refilled with the credentials from the last attempt, and the login is
            // retried when the verification returned RESULT_OK.
            60 -> {

                progressDialog?.dismiss()
                // When either stored credential is empty, the chat callback is cleared, but the
                // fields are still refilled with whatever is stored.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ChatManager.getInstance().setChatCallback(null)
                }
                tvUsername.setText(username)
                tvPassword.setText(password)

                // The cursor is placed at the end of whatever text the fields now hold.
                tvUsername.setSelection(tvUsername.text.length)
                tvPassword.setSelection(tvPassword.text.length)


                // Any result other than RESULT_OK also clears the chat callback and ends here
                // without retrying; only RESULT_OK goes on to call login again with the refilled
                // fields.
                if (resultCode != RESULT_OK) {
                    ChatManager.getInstance().setChatCallback(null)
                    return
                }
                //重新登录
                login(null)
            }
        }
    }

    /**
     * 处理返回按钮
     */
    override fun onBackPressed() {
        handleBackPress()
    }

    //==============================================================================================
    // 点击事件
    //==============================================================================================

    /**
     * 忘记密码
     */
    fun forgetPassword(view:View) {
        logDebug("forget password==")
        val bundle = Bundle()
        bundle.putBoolean("isForgetPwd", true)
        // The same registration screen serves password recovery, told apart by the isForgetPwd
        // flag in the bundle.
        openActivity(RegisterActivity::class.java, bundle)
    }

    /**
     * 注册账号
     */
    fun register(view:View) {
        val bundle = Bundle()
        bundle.putBoolean("isForgetPwd", false)
        openActivity(RegisterActivity::class.java)
    }

    /**
     * 登录按键点击事件
     *
     * @param view
     */
    fun login(view: View?) {
        hideKeyboard()

        // INVISIBLE rather than GONE, so the error line keeps its space in the layout between
        // attempts.
        tvError!!.setVisibility(View.INVISIBLE)
        //检查网络
        if (!ActivityUtils2.isNetworkAvailable(this)) {
            showToast(R.string.network_isnot_available)
            return
        }
        // trim with it <= ' ' strips leading and trailing spaces and control characters, so "
        // 13800000000 " becomes "13800000000".
        username = getTrimedText(tvUsername).trim { it <= ' ' }
        password = getTrimedText(tvPassword).trim { it <= ' ' }

        // Checks run in order (empty username, phone format, empty password); the first failure
        // shows a toast and returns before pending is set, so no request is sent.
        if (TextUtils.isEmpty(username)) {
            showToast(R.string.User_name_cannot_be_empty)
            return
        }else if (!AppUtils2.isValidPhone(username!!)) {
            //手机号非法性验证
            showToast(R.string.toast_mobile_numer_error)
            return
        }else if (TextUtils.isEmpty(password)) {
            showToast(R.string.Password_cannot_be_empty)
            return
        }

        // pending must be true before the request goes out, otherwise every callback would discard
        // the reply.
        pending = true

        val pd = showLoadingDialog(currentActivity, R.string.Is_landing)
        progressDialog = pd
        pd.setCanceledOnTouchOutside(false)
        // Touching outside cannot dismiss the dialog, but cancelling it by other means calls
        // onCancel and abandons the attempt.
        pd.setOnCancelListener(this)
        //显示等待窗口
        if (!pd.isShowing) {
            pd.show()
        }
        //清空登录标记
        YodooApplication.getInstance().setLoggedIn(false)
        // The reply arrives through onSuccess2 or onError2 on this activity; the logged-in flag
        // was reset just before, so it stays false until a later step sets it.
        ApiClient.getInstance(currentActivity).login("", username!!, password!!, this)

    }

    /**
     * 每当切换到当前界面的时候调用
     */
    override fun onResume() {
        super.onResume()
        tvError!!.setVisibility(View.INVISIBLE)
        // With an empty username field and a non-empty application token, the token text is
        // written into the username field and focus moves to password; otherwise focus goes to
        // password when a username is already present, else to the username field.
        val token = YodooApplication.getInstance().getToken()
        if (TextUtils.isEmpty(getTrimedText(tvUsername))) {
            if (!TextUtils.isEmpty(token)) {
                tvPassword.requestFocus()
                tvUsername.setText(token)
                return
            }
        }
        if (!TextUtils.isEmpty(getTrimedText(tvUsername))) {
            tvPassword.requestFocus()
        } else {
            tvUsername.requestFocus()
        }
    }

    /**
     * 关闭前触发事件
     */
    override fun finish() {
        hideKeyboard()
        super.finish()
    }

    /**
     * 登陆成功回调
     */
    override fun onSuccess2(result: User) {

        //登录已取消时不再处理
        if (!pending) {
            return
        }
        //加载用户数据
        try {
            // Sync failures are printed and swallowed, so navigation to the main screen still
            // happens.
            UserController.getInstance().syncUserData()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        navigateToMain(result)
    }

    /**
     * 登录失败回调
     *
     * @param code  错误码
     * @param error 错误信息
     */
    override fun onError2(code: Int, error: String) {
        //登录已取消时不再处理
        if (!pending) {
            return
        }

        // The dialog is dismissed only while the activity is not finishing, avoiding dismissal on
        // a window that is going away.
        val pd = progressDialog
        if (!isFinishing && pd != null) {
            if (pd.isShowing) {
                pd.dismiss()
            }
        }
        // The error string is read as JSON: its data field feeds the follow-up screens, and its
        // msg field is shown for codes not handled here.
        if (code == 1003) {
            val bundle = Bundle()
            bundle.putString("phone", username)
            openActivityForResult(AccountVerifyActivity::class.java, bundle, 60)
        } else if (code == 60106) {
            val bundle = Bundle()
            bundle.putInt("error_code", 60106)
            bundle.putString("CompleteUser", JsonUtils.getField(error, "data"))
            openActivity(CompleteUserInfoActivity::class.java, bundle)
        } else if (code == 60107) {
            openActivity(CompanySelectActivity::class.java)
        } else if (code == 60108 || code == 60109) {
            val bundle = Bundle()
            bundle.putInt("appvole_error_code", code)
            if (code == 60108) {
                try {
                    // For 60108 the data is parsed as a UserColleague whose token becomes the
                    // application password; orgCode falls back to the company's orgCode when
                    // empty. A parse failure is only logged, and the screen still opens without
                    // orgCode.
                    val colleague = JsonUtils.fromJson<UserColleague>(JsonUtils.getField(error, "data"), UserColleague::class.java)
                    YodooApplication.getInstance().password = colleague.token
                    var orgCode: String? = colleague.orgCode
                    if (TextUtils.isEmpty(orgCode)) {
                        orgCode = colleague.company.orgCode
                    }
                    bundle.putString("orgCode", orgCode)
                } catch (e: Exception) {
                    logDebug("json format exception")
                    e.printStackTrace()
                }
            }
            openActivity(RegisterCompleteActivity::class.java, bundle)
        } else if (code == 201) {
            //弹框选择公司
            val userList = JsonUtils.fromJson<List<User>>(JsonUtils.getField(error, "data"), UserListTypeToken().getType())
            val userSelectDialog = UserSelectDialog(this, userList)
            userSelectDialog.setOnUserSelectListener(object : UserSelectDialog.OnUserSelectListener {
                // which == -2 does nothing and leaves the login screen as it is.
                override fun onUserSelected(which: Int, corp: User?) {
                    //-2 表示取消选择
                    if (which == -2) {
                    } else {
                        val status = corp!!.status
                        YodooApplication.getInstance().password = corp.token
                        YodooApplication.getInstance().userList = userList
                        // Status 1 stores the chosen user and its easemobId, then reuses
                        // onSuccess2, which still needs pending to be true. Any other status opens
                        // registration completion with code 60110 for status 2 and 60108
                        // otherwise, plus the user as JSON.
                        if (status == 1) {
                            val easemobId = corp.easemobId
                            YodooApplication.getInstance().setUser(corp)
                            YodooApplication.getInstance().setUsername(easemobId)
                            onSuccess2(corp)
                        } else {
                            val bundle = Bundle()
                            var orgCode: String? = corp.orgCode
                            if (TextUtils.isEmpty(orgCode)) {
                                orgCode = corp.company.orgCode
                            }
                            bundle.putString("orgCode", orgCode)
                            bundle.putInt("appvole_error_code", if (status == 2) 60110 else 60108)
                            bundle.putString("CompleteUser", JsonUtils.toJson(corp))
                            openActivity(RegisterCompleteActivity::class.java, bundle)
                        }
                    }
                }
            })
            userSelectDialog.setCanceledOnTouchOutside(false)
            userSelectDialog.show()
        } else {

            // The msg field, if empty, makes showError fall back to its own lookup.
            showError(code, JsonUtils.getField(error, "msg"))
        }
    }

    /**
     * Subclassing TypeToken records List<User> as the generic supertype so Gson can read it at
     * runtime.
     */
    private class UserListTypeToken : TypeToken<List<User>>()

    /**
     * 进入主界面
     */
    private fun navigateToMain(corp: User) {

        //登录已取消时不再处理
        if (!pending) {
            return
        }
        /**
         * The remark of the logged-in user is kept in a static field of the application class.
         */
        YodooApplication.emptyText = corp.remark
        val pd = progressDialog
        if (!isFinishing && pd != null) {
            if (pd.isShowing) {
                pd.dismiss()
            }
        }
        /**
         * Whatever extras started this screen are passed on unchanged to MainActivity.
         */
        val bundle = intentBundle
        openActivity(MainActivity::class.java, bundle)
        /**
         * finish() calls hideKeyboard() before the activity closes.
         */
        finish()
    }

    //==============================================================================================
    // 辅助方法
    //==============================================================================================

    /**
     * 显示错误信息
     *
     * @param code 错误码
     * @param info 错误信息
     */
    private fun showError(code: Int, info: String) {

        //登录已取消时不再处理
        if (!pending) {
            return
        }
        val pd = progressDialog
        if (!isFinishing && pd != null) {
            if (pd.isShowing) {
                pd.dismiss()
            }
        }
        tvError!!.setVisibility(View.VISIBLE)
        // Message order: the server's msg first, then the Constants lookup by code, then a generic
        // network-error string when both are empty.
        if (!TextUtils.isEmpty(info)) {
            tvError!!.setText(info)
        } else {
            val message = Constants.ErrorMessages.getMessage(code)
            if (!TextUtils.isEmpty(message)) {
                tvError!!.setText(message)
            } else {
                tvError!!.setText(R.string.quanotec_toast_net_exception)
            }
        }
    }
}
