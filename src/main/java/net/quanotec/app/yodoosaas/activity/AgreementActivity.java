/*
 * Displays a bundled text asset as HTML. It picks the service agreement when the "content" extra
 * equals one fixed link, and the privacy policy otherwise, setting the matching title. The file is
 * read on a new thread and rendered on the UI thread.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.io.InputStream;

import net.quanotec.app.yodoosaas.util.ViewInject;

public class AgreementActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_content)
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
	}

	@Override
	public void initView(Bundle savedInstanceState) {

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);

		final String link = getIntentBundle().getString("content");
		String url;
		// Any other value, including null, selects the privacy policy.
		if (link != null && link.equals("http://portal.example/edm/agreement/service.html")) {
			url = "service_agreement.txt";
			setTitle(R.string.title_service_agreement);
		} else {
			url = "privacy_policy.txt";
			setTitle(R.string.title_privacy_policy);
		}
		final String assetName = url;

		new Thread(new Runnable() {

			@Override
			public void run() {
				final String content = readAssetFile(assetName);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Above API 24 the overload that takes a compact-mode flag is used; API 24
						// and below use the single-argument form.
						if (Build.VERSION.SDK_INT>24){
							contentView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
						}else {
							contentView.setText(Html.fromHtml(content));
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {

	}

	/**
	 * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. It
	 * returns null if opening or reading throws.
	 */
	private String readAssetFile(String file) {
		String result = null;
		try {
			InputStream is = getAssets().open(file);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			result = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
