/*
 * Wraps the iFlytek SpeechRecognizer to turn speech into text, showing a SpeechDialog with status
 * messages and volume while listening. The constructor builds the recognizer and dialog;
 * startRecognition loads settings from SharedPreferences into the recognizer and starts it, and
 * stopRecognition ends it. Recognizer events move the shared listening flag, which shows the
 * dialog at once and hides it 500 ms after listening ends. Each result piece is kept in an ordered
 * map, and the whole text so far goes to the TextCallback. It also reads an EditText length limit
 * and checks the record-audio permission.
 */
package net.quanotec.app.yodoosaas.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.yodoo.crec.android.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.SpeechResultParser;
import net.quanotec.app.yodoosaas.view.SpeechDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechToTextManager {
    public interface TextCallback {
        void onTextResult(String text);
    }

    /* speech recoginize */
    private SpeechRecognizer recognizer;

    // engine type
    private String engineType = SpeechConstant.TYPE_CLOUD;

    /**
     * Receives the joined text of the current session; handleResult does nothing while this is
     * null.
     */
    private TextCallback callback;

    // speech detect
    private RecognizerListener recognizerListener;
    private InitListener initListener;
    /**
     * Guards startRecognition and stopRecognition against repeated calls.
     */
    private boolean listening = false;
    private SpeechDialog speechDialog;

    private Context context;
    private SharedPreferences preferences;

    public final String preferencesName = "com.iflytek.setting";

    /**
     * The instance initializer blocks below run before this body, so initListener is already set
     * when it is passed to createRecognizer.
     */
    public SpeechToTextManager(Context ctx) {
        this.context = ctx;
        preferences = ctx.getSharedPreferences(preferencesName, Activity.MODE_PRIVATE);

        recognizer = SpeechRecognizer.createRecognizer(ctx,
                initListener);

        speechDialog = new SpeechDialog(ctx, R.style.theme_dialog_alert);
    }

    private void showDialog() {
        if (speechDialog != null) {
            if (!speechDialog.isShowing()) {
                speechDialog.show();
            }
        }
    }

    private void dismissDialog() {
        if (speechDialog != null) {
            if (speechDialog.isShowing()) {
                speechDialog.dismiss();
            }
        }
    }

    /**
     * Only changes the status of a dialog that is already showing, so a message sent while it is
     * hidden is dropped.
     */
    public void showText(String text) {
        if (speechDialog != null) {
            if (speechDialog.isShowing()) {
                speechDialog.setStatus(text);
            }
        }
    }

    /**
     * Hiding uses a Handler bound to the calling thread's Looper, so this must be called on a
     * thread that has one, such as the main thread.
     */
    private void setListening(boolean state) {
        listening = state;
        if (listening) {
            showDialog();
        } else {
            // 延迟500ms再取消语音对话框的显示
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    dismissDialog();
                }
            };
            // The delay leaves a final message, such as a failure or stop message, visible for 500
            // ms before the dialog closes.
            handler.postDelayed(runnable, 500);//延时500毫秒后执行
        }
    }

    public void startRecognition() {
        if (listening) {
            return;
        }
        // Clears the previous session's pieces so that earlier text is not sent to the callback
        // again.
        this.results.clear();
        applyParameters();
        // Shows the dialog before starting, because showMessage only updates a dialog that is
        // showing.
        setListening(true);

        resultCode = recognizer.startListening(recognizerListener);

        Log.d(LOG_TAG, "start speech=" + resultCode);

        // On a failed start, the flag is reset and the failure text stays visible until the
        // delayed dismiss.
        if (resultCode != ErrorCode.SUCCESS) {
            setListening(false);
            showMessage(context.getString(R.string.speech_fail));
        } else {
            showMessage(context.getString(R.string.speech_start));
        }
    }

    public void stopRecognition() {
        if (!listening) {
            return;
        }
        recognizer.stopListening();
        Log.d(LOG_TAG, "stop speech");
        setListening(false);
        showMessage(context.getString(R.string.speech_stop));
    }

    public void setCallback(TextCallback callback) {
        this.callback = callback;
    }

    public boolean isListening() {
        return listening;
    }

    private static String LOG_TAG = "SpeechToTextCtr";

    private void showMessage(String text) {
        showText(text);
    }

    /**
     * Holds the code from the last startListening call.
     */
    int resultCode = 0;

    public void applyParameters() {
        // Passing null for PARAMS comes first, so the values below are applied after any earlier
        // parameters are cleared.
        recognizer.setParameter(SpeechConstant.PARAMS, null);

        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, engineType);
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // 设置语言
        String lag = preferences.getString("iat_language_preference",
                "mandarin");
        // Only "en_us" selects English; any other stored value selects Chinese and is used as the
        // accent, so the default gives language zh_cn with accent "mandarin".
        if (lag.equals("en_us")) {
            // 设置语言
            recognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            recognizer.setParameter(SpeechConstant.ACCENT, lag);
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter(SpeechConstant.VAD_BOS,
                preferences.getString("iat_vadbos_preference", "4000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter(SpeechConstant.VAD_EOS,
                preferences.getString("iat_vadeos_preference", "1000"));
        // The stored string is passed unchanged, with a default of "1".
        recognizer.setParameter(SpeechConstant.ASR_PTT,
                preferences.getString("iat_punc_preference", "1"));

        // 设置音频保存路径，保存格式为wav
        recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Each session writes to the same file, iat.wav in the msc folder of external storage,
        // replacing the previous recording.
        recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH,
                Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    {
        // Events from the recognizer drive the listening flag, so the dialog follows the engine's
        // speech detection as well as the start and stop calls.
        recognizerListener = new RecognizerListener() {

            @Override
            public void onBeginOfSpeech() {
                showMessage(context.getString(R.string.speech_start));
                setListening(true);
            }

            @Override
            public void onEndOfSpeech() {
                showMessage(context.getString(R.string.speech_over));
                // The end of speech hides the dialog even when stopRecognition has not been
                // called.
                setListening(false);
            }

            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                Log.d(LOG_TAG, result.getResultString());
                // Every piece, the final one (isLast == true) included, goes to handleResult.
                handleResult(result);
            }

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                if (speechDialog != null) {
                    if (speechDialog.isShowing()) {
                        speechDialog.setVolume(volume);
                    }
                }
                Log.d(LOG_TAG, "返回音频数据：" + data.length);
            }

            @Override
            public void onError(SpeechError error) {
                showMessage(context.getString(R.string.speech_nothing));
                // Every error is shown with the same no-speech message, whatever its code.
                setListening(false);
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        };
    }
    {
        initListener = new InitListener() {

            @Override
            public void onInit(int code) {
                Log.d(LOG_TAG, "SpeechRecognizer init() code = " + code);
                // A failed init only clears the flag; the recognizer is not created again.
                if (code != ErrorCode.SUCCESS) {
                    setListening(false);
                }
            }
        };
    }

    /**
     * A LinkedHashMap keeps pieces in arrival order, and a piece that repeats an sn replaces the
     * earlier text in its original position.
     */
    private HashMap<String, String> results = new LinkedHashMap<String, String>();

    private void handleResult(RecognizerResult results) {
        if (callback != null) {
            // The parser gets the raw JSON string, and the "sn" value read below becomes the map
            // key.
            String result = SpeechResultParser.parseResult(results.getResultString());

            String sn = null;
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.results.put(sn, result);
            StringBuffer resultBuffer = new StringBuffer();
            // The callback gets the whole text so far, not just the new piece: after sn 1 "hello"
            // and sn 2 " world" it receives "hello world".
            for (String key : this.results.keySet()) {
                resultBuffer.append(this.results.get(key));
            }

            Log.e("resultBuffer", "resultBuffer===" + resultBuffer.toString());
            callback.onTextResult(resultBuffer.toString());
        }
    }

    /**
     * Reads the private mMax field of each InputFilter.LengthFilter by reflection. It returns 0
     * when there is no such filter or when reflection throws, and the last LengthFilter found wins
     * if there are several.
     */
    public int getLengthLimit(EditText editText) {
        int maxLength = 0;
        try {
            Field[] declaredFields;
            InputFilter[] filters = editText.getFilters();
            int len = filters.length;
            for (int filterIndex = 0; filterIndex < len; filterIndex++) {
                InputFilter filter = filters[filterIndex];
                Class<?> klass = filter.getClass();
                if (klass.getName().equals("android.text.InputFilter$LengthFilter")) {
                    declaredFields = klass.getDeclaredFields();
                    Field[] fields = declaredFields;
                    int fieldCount = fields.length;
                    for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
                        Field field = fields[fieldIndex];
                        if (field.getName().equals("mMax")) {
                            field.setAccessible(true);
                            maxLength = (Integer) field.get(filter);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return maxLength;
    }

    /**
     * 检查是否具备录音权限
     */
    public boolean checkRecordPermission(QuanotecBaseActivity activity) {
        boolean res = PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                "android.permission.RECORD_AUDIO", context.getPackageName());
        if (!res) {
            // When not granted, the result becomes the return value of
            // AppUtils2.requestPermissions, called with request code 61, and a false value also
            // shows a toast.
            res = AppUtils2.requestPermissions(activity, 61, new String[]{Manifest.permission.RECORD_AUDIO});
            if (!res) {
                activity.showToast(activity.getString(R.string.sign_toast_please_start_record));
            }
        }
        return res;
    }
}
