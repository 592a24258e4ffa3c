/*
 * Searches the device contacts by filtering a ContactAdapter2 as the user types in a search box
 * placed in the action bar. loadContacts fetches the contacts through ContactApi with request code
 * 52. If a permission result arrives with that code and is granted, onRequestPermissionsResult
 * repeats the load. An invite prompt footer sits under the list, and its separator line is shown
 * only while the adapter holds rows.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ContactAdapter2;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Contact;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ContactApi;

public class ContactSearchActivity extends BaseActivity implements TextWatcher {
	private EditText etSearch;
	private ListView lvSearchData;
	private ContactAdapter2 adapter;
	private View footerLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_search);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setCustomView(R.layout.view_search_title_bar);
		// The search field lives in the action bar's custom view, so it is looked up there rather
		// than in the activity layout.
		etSearch = (EditText) actionBar.getCustomView().findViewById(R.id.et_search);
		lvSearchData = (ListView) findViewById(R.id.lv_search_data);
		adapter = new ContactAdapter2(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		etSearch.requestFocus();
		etSearch.setHint(R.string.hint_contact_search);

		View footerView = View.inflate(currentActivity, R.layout.view_contact_search_footer,
				null);
		footerLine = footerView.findViewById(R.id.line);
		footerLine.setVisibility(View.GONE);
		TextView tvPrompt = (TextView) footerView.findViewById(R.id.tv_prompt);
		tvPrompt.setText(Html
				.fromHtml(getString(R.string.lable_phone_invite_prompt)));
		// false keeps the footer from being selectable.
		lvSearchData.addFooterView(footerView, null, false);

		lvSearchData.setAdapter(adapter);
		loadContacts();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		etSearch.addTextChangedListener(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 52 matches the code handed to ContactApi.loadContacts, so a grant retries the load; a
		// refusal only shows a toast.
		if (requestCode == 52) {
			if (!AppUtils2.isGranted(grantResults)) {
				showToast(R.string.toast_not_permission);
			} else {
				loadContacts();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		etSearch.requestFocus();
	}

	public void cancel(View v) {
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit re-runs the adapter's filter over the contacts from the last successful load.
		adapter.getFilter().filter(s);
	}

	public void updateFooterVisibility() {
		if (footerLine == null) {
			return;
		}
		if (adapter.getCount() > 0) {
			footerLine.setVisibility(View.VISIBLE);
		} else {
			footerLine.setVisibility(View.GONE);
		}
	}

	private void loadContacts() {
		ContactApi.getInstance(this).loadContacts(52,
				new HttpRequest.ResultCallback() {
					@Override
					public void onSuccess2(Object result) {
						onContactsLoaded((List) result);
					}

					@Override
					public void onError2(int errorCode, String msg) {
						// On error the footer line is still set from the current row count.
						updateFooterVisibility();
					}

					public void onContactsLoaded(List<Contact> contacts) {
						// The adapter is cleared first, so a repeated load, such as after a
						// permission grant, replaces rows instead of duplicating them; the same
						// list also goes to setSourceData.
						adapter.clear();
						adapter.addAll(contacts);
						adapter.setSourceData(contacts);
						updateFooterVisibility();
					}
				});
	}
}
