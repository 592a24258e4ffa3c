/*
 * Lets users view and edit their profile: name, email, mobile, English name, country, identity
 * document, passports and avatar. initData requests the user info, and showUserInfo fills the form
 * and sets countryCode and defaultPassport, which the save check and updateUserInfo later read.
 * Single fields are edited in input dialogs whose results return to onActivityResult by request
 * code. The Save button validates the form and sends it through updateUserInfo. Avatars go from
 * AvatarPicker to onSave, then an upload, then saveAvatar, and each successful update changes the
 * cached login user to match.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.base.view.ClearEditText;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.Country;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.InputDialogUtils;
import net.quanotec.app.yodoosaas.view.AvatarPicker;

/**
 * @Description 我的信息
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener, HttpRequest.ResultCallback, AvatarPicker.OnSaveListener, AvatarPicker.CropListener {
    // 用户名、手机、邮箱
    private TextView nameText, mobileText, emailText;
    // 头像
    private ImageButton avatarButton;

    private AvatarPicker photoPicker;

    private ClearEditText enSurnameInput;

    private ClearEditText enNameInput;

    private TextView countryText;

    /**
     * ISO code of the chosen country, set by showUserInfo or a country selection. It decides which
     * ID label and field apply and whether a passport is required.
     */
    private String countryCode;

    private TextView idCardText;

    private LinearLayout idCardLayout;

    private ClearEditText idCardInput;

    private ClearEditText passportInput;

    /**
     * 0 marks the passport as default and 1 the work passport, as set by the label taps in
     * onClick.
     */
    private int defaultPassport;

    private TextView passportWorkText;

    private TextView defaultPassportText;

    private TextView defaultPassportWorkText;

    /**
     * True while a country list request is out, so repeated taps on the country row send only one
     * request.
     */
    private boolean loadingCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        nameText = (TextView) findViewById(R.id.tv_name);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        emailText = (TextView) findViewById(R.id.tv_email);
        avatarButton = (ImageButton) findViewById(R.id.ib_avatar);
        enSurnameInput = (ClearEditText) findViewById(R.id.et_en_sur);
        enNameInput = (ClearEditText) findViewById(R.id.et_en_name);
        countryText = (TextView) findViewById(R.id.tv_country);
        idCardText = (TextView) findViewById(R.id.tv_idcard);
        idCardLayout = (LinearLayout) findViewById(R.id.ll_idcard);
        idCardInput = (ClearEditText) findViewById(R.id.et_idcard);
        passportWorkText = (TextView) findViewById(R.id.tv_passport_work);
        passportInput = (ClearEditText) findViewById(R.id.et_passport);
        defaultPassportText = (TextView) findViewById(R.id.tv_default_passport);
        defaultPassportWorkText = (TextView) findViewById(R.id.tv_default_passport_work);
        photoPicker = new AvatarPicker(currentActivity);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_my_info);
        setBackTitleRes(R.string.back);
        // The right title button becomes Save, handled by onRightBtnClick.
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.save);
        // The reply arrives in this activity's onSuccess2 or onError2.
        ApiClient.getInstance(this).getUserInfo(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        photoPicker.setOnSaveListener(this);
        photoPicker.setCropListener(this);
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // The checks run in order; the first failure shows its toast and stops the save.
        if (TextUtils.isEmpty(countryCode)) {
            showToast(R.string.toast_country);
            return;
        }
        String enSurname = getTrimedText(enSurnameInput);
        String enName = getTrimedText(enNameInput);
        // English names are optional, but a filled part must be English; both parts share one
        // message.
        if (!TextUtils.isEmpty(enSurname) && !AppUtils2.isEnglish(enSurname)) {
            showToast(R.string.toast_en_surname_noen);
            return;
        }
        if (!TextUtils.isEmpty(enName) && !AppUtils2.isEnglish(enName)) {
            showToast(R.string.toast_en_surname_noen);
            return;
        }
        // Requires both English parts or neither; for example, surname "Li" with an empty given
        // name is rejected.
        if ((!TextUtils.isEmpty(enSurname) && TextUtils.isEmpty(enName)) || (TextUtils.isEmpty(enSurname) && !TextUtils.isEmpty(enName))) {
            showToast(R.string.toast_en_surname);
            return;
        }
        String idCard = getTrimedText(idCardInput);
        String passport = getTrimedText(passportInput);
        String passportWork = getTrimedText(passportWorkText);
        // CN, HK, MO and TW each need the ID number field filled, with a message naming their
        // document.
        if (TextUtils.equals(countryCode, "CN") && TextUtils.isEmpty(idCard)) {
            showToast(R.string.hint_identity_cards);
            return;
        }
        if ((TextUtils.equals(countryCode, "HK") || TextUtils.equals(countryCode, "MO"))
                && (TextUtils.isEmpty(idCard))) {
            showToast(R.string.hint_hkmo);
            return;
        }
        if (TextUtils.equals(countryCode, "TW") && TextUtils.isEmpty(idCard)) {
            showToast(R.string.hint_tw_card);
            return;
        }
        // Any other country needs at least one of passport or work passport; for example, "US"
        // with both empty shows the passport hint.
        if (!TextUtils.equals(countryCode, "CN") && !TextUtils.equals(countryCode, "HK")
                && !TextUtils.equals(countryCode, "MO") && !TextUtils.equals(countryCode, "TW")) {
            if (TextUtils.isEmpty(passport) && TextUtils.isEmpty(passportWork)) {
                showToast(R.string.hint_passPort);
                return;
            }
        }
        // The default passport choice is resent unchanged with the form.
        updateUserInfo(defaultPassport, idCard, passport);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded so the picker can go on with the request it started.
        photoPicker.onPermissionsResult(requestCode, permissions, grantResults);
    }

    private void updateUserInfo(final int passportType, final String idCard, final String passport) {
        // Joined as surname/name, so "Zhang" and "San" become "Zhang/San"; showUserInfo splits on
        // the same slash.
        final String enFullName = getTrimedText(enSurnameInput) + "/" + getTrimedText(enNameInput);
        showLoadingDialog(this).show();
        // The same ID value fills three of the arguments; which document it is depends on
        // countryCode.
        ApiClient.getInstance(this).updateUser(getTrimedText(nameText), enFullName, idCard, countryCode, passport, idCard,
                idCard, getTrimedText(passportWorkText), passportType, getTrimedText(emailText), new HttpRequest.ResultCallback() {
                    @Override
                    public void onSuccess2(Object result) {
                        onUpdateSuccess((String) result);
                    }

                    @Override
                    public void onError2(int errCode, String errMsg) {
                        dismissLoadingDialog();
                    }

                    public void onUpdateSuccess(String result) {
                        showToast(R.string.toast_update_success);
                        dismissLoadingDialog();
                        User user = YodooApplication.getInstance().getLoginUser();
                        // Only the cached login user is changed. docStatus 1 is the value for
                        // which showUserInfo shows no message.
                        user.setDocStatus(1);
                        user.setEnUserName(enFullName);
                        user.setPassport(passport);
                        user.setCountryCode(countryCode);
                        user.setCountryName(getTrimedText(countryText));
                        user.setDefaultPassport(passportType);
                        // The ID is stored in the field showUserInfo reads back for the same
                        // country: homeReturnNo for HK and MO, mtpNo for TW, idCard for all
                        // others.
                        if (TextUtils.equals(countryCode, "HK") || TextUtils.equals(countryCode, "MO")) {
                            user.setHomeReturnNo(idCard);
                        } else if (TextUtils.equals(countryCode, "TW")) {
                            user.setMtpNo(idCard);
                        } else {
                            user.setIdCard(idCard);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker sees every result first, including cancelled ones, before the RESULT_OK check
        // filters the rest.
        photoPicker.handleActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Read for the name, email and mobile cases; the work passport case reads the extra string
        // instead.
        String input = InputDialogUtils.getInputResult(data);
        switch (requestCode) {
            case 96:
                // 96 is the request code from the work passport row. The text changes at once, but
                // the cached user changes only after the upload succeeds.
                final String passportWork = getExtraString(data);
                passportWorkText.setText(getExtraString(data));
                ApiClient.getInstance(this).uploadPassportWork(passportWork, new HttpRequest.ResultCallback<String>() {

                    @Override
                    public void onSuccess2(String result) {
                        YodooApplication.getInstance().getLoginUser().setPassportWork(passportWork);
                    }

                    @Override
                    public void onError2(int errCode, String errMsg) {
                    }
                });
                break;
            case 23:
                // 修改姓名
                nameText.setText(input);
                refreshSaveState();
                break;
            case 26:
                // 修改邮箱
                if (AppUtils2.isEmail(input)) {
                    emailText.setText(input);
                    refreshSaveState();
                } else {
                    showToast(R.string.toast_email_format_error);
                }
                break;
            case 25:
                // 修改手机号码
                if (AppUtils2.isPhoneNumber(input)) {
                    mobileText.setText(input);
                    refreshSaveState();
                } else {
                    showToast(R.string.toast_number_phone_format_error);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mobile:
                openActivity(UpdateUserMobileActivity.class);
                break;
            case R.id.ll_name:
                // 修改昵称
                showPickerA(R.string.title_modify_name, R.string.hint_please_input_modify_name, getTrimedText(nameText), null,
                        23);
                break;
            case R.id.ll_email:
                // 修改邮箱
                showPickerA(R.string.title_modify_email, R.string.hint_please_input_modify_email, getTrimedText(emailText), 208, 26);
                break;
            case R.id.ib_avatar:
                // 查看原头像
                Bundle bundle = new Bundle();
                User user = UserDao2.getInstance(currentActivity).getCurrentUser();
                bundle.putString("showBigImage", user.getAvatarOriginal());
                openActivity(ShowBigImageActivity.class, bundle);
                break;
            case R.id.ll_country:
                selectCountry();
                break;
            case R.id.tv_label_passport:
            case R.id.tv_label_passport_work:
                // tv_label_passport picks 0 and the work label picks 1. A tap is ignored when that
                // choice is already set or its field is empty; otherwise the markers swap and the
                // change is sent at once. For example, with default 0 and a filled work passport,
                // tapping the work label sets 1 and calls updateUserInfo.
                int newDefaultPassport = v.getId() == R.id.tv_label_passport ? 0 : 1;
                if (defaultPassport == newDefaultPassport) {
                    return;
                }
                if (newDefaultPassport == 1 && TextUtils.isEmpty(getTrimedText(passportWorkText))) {
                    return;
                }
                if (newDefaultPassport == 0 && TextUtils.isEmpty(getTrimedText(passportInput))) {
                    return;
                }
                defaultPassport = newDefaultPassport;
                defaultPassportText.setVisibility(defaultPassport == 1 ? View.GONE : View.VISIBLE);
                defaultPassportWorkText.setVisibility(defaultPassport == 1 ? View.VISIBLE : View.GONE);
                updateUserInfo(defaultPassport, getTrimedText(idCardInput), getTrimedText(passportInput));
                break;
            case R.id.tv_passport_work:
                // Opens an input dialog with request code 96, which onActivityResult handles.
                showPickerA(R.string.lable_passport_work, R.string.lable_passport_work, getTrimedText(passportWorkText), null,
                        96);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPickEnd() {
        // onPickStart and onPickEnd switch the app-wide loading state through ActivityUtils.
        ActivityUtils.setLoading(false);
    }

    @Override
    public void onPickStart() {
        ActivityUtils.setLoading(true);
    }

    @Override
    public void onSave(String savePath) {
        showLoadingDialog(currentActivity, R.string.Is_uploading).show();
        logDebug("image path===" + savePath);
        // The reply goes to avatarCallback, which keeps the loading dialog open until the second
        // request ends.
        ApiClient.getInstance(currentActivity).uploadAvatar(savePath, 5, "head", avatarCallback);
    }

    /**
     * Works in two steps: the upload result carries the file's URL and ETag, and saveAvatar then
     * sends the ETag. Only when that succeeds are the cached user's small avatar changed and the
     * button redrawn. Either failure just closes the loading dialog.
     */
    private HttpRequest.ResultCallback<PostFile> avatarCallback = new HttpRequest.ResultCallback<PostFile>() {

        @Override
        public void onSuccess2(final PostFile postFile) {
            logDebug("oss url ==" + postFile.getUrl());
            photoPicker.hide();
            // saveAvatar is started on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getInstance(MyInfoActivity.this).saveAvatar(postFile.getEtag(), new HttpRequest.ResultCallback<String>() {
                        @Override
                        public void onSuccess2(String result) {
                            onAvatarSaved(result);
                        }

                        public void onAvatarSaved(String result) {
                            dismissLoadingDialog();
                            User user = UserDao2.getInstance(MyInfoActivity.this).getCurrentUser();
                            user.setAvatarSmall(postFile.getUrl());
                            AvatarLoader.show(MyInfoActivity.this, user, avatarButton, false);
                        }

                        @Override
                        public void onError2(int errorCode, String errorContent) {
                            dismissLoadingDialog();
                        }
                    });
                }
            });
        }

        @Override
        public void onError2(int errorCode, String errorContent) {
            dismissLoadingDialog();
        }
    };

    @Override
    public void onSuccess2(Object result) {
        // Reply to the getUserInfo request from initData, cast to User.
        showUserInfo((User) result);
    }

    @SuppressWarnings("deprecation")
    public void showUserInfo(User user) {
        dismissLoadingDialog();
        photoPicker.hide();
        String mobile = user.getMobile();
        String email = user.getEmail();
        String nickname = user.getNickname();
        nameText.setText(nickname);
        String avatarSmall = user.getAvatarSmall();
        // Keeps the stored current user's small avatar in step with the server reply.
        UserDao2.getInstance(this).getCurrentUser().setAvatarSmall(avatarSmall);
        AvatarLoader.load(this, avatarSmall, avatarButton, R.drawable.shape_work_avatar);
        int status = user.getDocStatus();
        String msg = user.getDocMsg();
        // Any status other than 1 shows the server's document message as a toast.
        if (status != 1) {
            showToast(msg);
        }
        defaultPassport = user.getDefaultPassport();
        defaultPassportWorkText.setVisibility(defaultPassport == 1 ? View.VISIBLE : View.GONE);
        defaultPassportText.setVisibility(defaultPassport == 1 ? View.GONE : View.VISIBLE);
        countryCode = user.getCountryCode();
        countryText.setText(user.getCountryName());
        idCardText.setText(getIdCardLabel(countryCode));
        String enUserName = user.getEnUserName();
        if (!TextUtils.isEmpty(enUserName)) {
            // The stored value holds surname/name; a value without a slash fills only the surname.
            String[] strs = enUserName.split("/");
            if (strs.length > 0) {
                enSurnameInput.setText(strs[0]);
                if (strs.length > 1) {
                    enNameInput.setText(strs[1]);
                }
            }
        }
        passportInput.setText(user.getPassport());
        passportWorkText.setText(user.getPassportWork());
        // Which ID field is read depends on the country, matching where onUpdateSuccess stores it.
        if (TextUtils.equals(countryCode, "HK") || TextUtils.equals(countryCode, "MO")) {
            idCardInput.setText(user.getHomeReturnNo());
        } else if (TextUtils.equals(countryCode, "TW")) {
            idCardInput.setText(user.getMtpNo());
        } else {
            idCardInput.setText(user.getIdCard());
        }
        mobileText.setText(mobile);
        emailText.setText(email);
    }

    private int getIdCardLabel(String countryCode) {
        // The empty check comes first because a switch on a null String would throw a
        // NullPointerException.
        if (TextUtils.isEmpty(countryCode)) {
            return R.string.leble_identity_card;
        }
        switch (countryCode) {
            case "HK":
            case "MO":
                return R.string.leble_hkmo;
            case "TW":
                return R.string.leble_tw_card;
            default:
                return R.string.leble_identity_card;
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError2(int errorCode, String errorContent) {
        dismissLoadingDialog();
        // A failed profile load also closes the picker.
        photoPicker.hide();
    }

    private void refreshSaveState() {
    }

    public void selectCountry() {
        // Ignores taps while a request is out; the Runnable given to wrapCallback is the code that
        // clears the flag.
        if (loadingCountry) {
            return;
        }
        loadingCountry = true;
        ApiClient.getInstance(this).getCountries(wrapCallback(new HttpRequest.ResultCallback<Country>() {

            @Override
            public void onSuccess2(Country result) {
                onCountrySelected(result);
            }

            @Override
            public void onError2(int errorCode, String errorContent) {

            }

            // A new country clears the typed ID and swaps its label and hint. The ID row shows
            // only for CN, HK, TW and MO, the same set the save check treats as needing an ID.
            public void onCountrySelected(Country country) {
                countryCode = country.getCodeIso();
                countryText.setText(country.getName());
                idCardText.setText(getIdCardLabel(countryCode));
                idCardInput.setText("");
                idCardInput.setHint(getIdCardLabel(countryCode));
                idCardLayout.setVisibility(TextUtils.equals("CN", countryCode)
                        || TextUtils.equals("HK", countryCode) || TextUtils.equals("TW", countryCode)
                        || TextUtils.equals("MO", countryCode) ? View.VISIBLE : View.GONE);
            }
        }, new Runnable() {

            @Override
            public void run() {
                loadingCountry = false;
            }
        }));

    }
}
