package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

/**
 * A dialog with a status text and a volume image whose picture follows the input volume in six
 * levels. setVolume maps a raw volume to a level and swaps the image only when the computed level
 * differs from the current one. The image is then looked up by name from the level number.
 */
public class SpeechDialog extends Dialog {
    private ImageView volumeView;
    private TextView statusView;

    private int volumeLevel = 0;
    private int levelCount = 6;
    private int maxVolume = 30;
    private int levelStep = maxVolume / (levelCount - 1);

    public SpeechDialog(Context context) {
        super(context);
        initViews();
    }

    public SpeechDialog(Context context, int theme) {
        super(context, R.style.theme_dialog_alert);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.speech_dialog);

        volumeView = (ImageView) findViewById(R.id.speechVolume);
        statusView = (TextView) findViewById(R.id.speechStatus);
    }

    public void setStatus(String status) {
        statusView.setText(status);
    }

    public void setVolume(int volume) {
        if (volume == 0 && volumeLevel != 0) {
            volumeLevel = 0;
            volumeView.setImageResource(getVolumeImageResId());
        } else if (volume > 0) {
            // With 6 units per level, the level is (volume-1)/6 + 1, capped at 5: volume 13 gives
            // 3 and 30 gives 5. Above 30 the uncapped value never equals the stored one, so the
            // image is set again on each call.
            if ((volume - 1) / levelStep + 1 != volumeLevel) {
                volumeLevel = (volume - 1) / levelStep;
                volumeLevel += 1;
                volumeLevel = volumeLevel >= levelCount ? (levelCount - 1) : volumeLevel;
                volumeView.setImageResource(getVolumeImageResId());
            }
        }
    }

    private int getVolumeImageResId() {
        // Finds the drawable named speeching plus the level number, and uses speeching0 when no
        // such resource exists (id 0).
        int resId = getContext().getResources().getIdentifier("speeching" + volumeLevel, "drawable", getContext().getPackageName());
        return (resId == 0 ? R.drawable.speeching0 : resId);
    }

}
