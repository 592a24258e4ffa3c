/*
 * Collects organizations and submits their codes to the server. The first organization comes from
 * the launching intent, and more are added through CompanySelectActivity, which returns them
 * inside an "orgIntent" bundle. selectedOrgs, keyed by org code, is the master set; after each
 * addition, orgList and orgCodes are rebuilt from it and the adapter is refilled. The delete
 * callback removes a code from selectedOrgs and orgCodes. Submit sends orgCodes through ApiClient
 * and, on success, opens RegisterCompleteActivity.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.adapter.AdapterCompanys;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.OrgInfo;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class CompanyListActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.lv_company_orgs)
	private ListView companyListView;
	@ViewInject(id = R.id.btn_add)
	private Button addButton;
	@ViewInject(id = R.id.btn_submit)
	private Button submitButton;

	private AdapterCompanys adapter;
	/**
	 * Keyed by org code, so picking the same code again replaces its entry instead of adding a
	 * second row. addOrganization creates it on first use.
	 */
	private Map<String, OrgInfo> selectedOrgs;
	/**
	 * orgList and orgCodes are copies derived from selectedOrgs and are rebuilt in full on every
	 * addition.
	 */
	private List<OrgInfo> orgList = new ArrayList<OrgInfo>();
	/**
	 * onActivityResult's parameter has the same name, so that method compares against
	 * this.requestCode.
	 */
	private final int requestCode = 8274;
	private List<String> orgCodes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_list);
		setTitle(R.string.label_company_sel);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void initView(Bundle savedInstanceState) {
		adapter = new AdapterCompanys(this);
		companyListView.setAdapter(adapter);
		// The organization chosen before this screen opened arrives in the intent bundle under
		// "selOrgCode" and "selOrgName".
		addOrganization(getIntentBundle());
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		addButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		adapter.setListener(new AdapterCompanys.OnDeleteListener() {
			@Override
			public void onDelete(OrgInfo orgInfo) {
				String orgCode = orgInfo.getOrgCode();
				// orgList is not changed here; it is rebuilt from the map on the next addition.
				orgCodes.remove(orgCode);
				selectedOrgs.remove(orgCode);
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view == addButton) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isCompanyBack", true);
			openActivityForResult(CompanySelectActivity.class, bundle, requestCode);
		} else if (view == submitButton) {
			// An empty submission is refused with a toast, and no request is sent.
			if (orgCodes.size() == 0) {
				showToast(R.string.label_company_sel);
				return;
			}
			ApiClient.getInstance(this).submitOrganizations(orgCodes, new HttpRequest.ResultCallback() {
				@Override
				public void onSuccess2(Object object) {
					final String str = (String) object;
					onSubmitSuccess(str);
				}

				@Override
				public void onError2(int s, String s1) {
					onSubmitFailed(s, s1);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this request code that carries data adds an organization.
		if (resultCode == RESULT_OK && requestCode == this.requestCode && data != null) {
			addOrganization(data.getBundleExtra("orgIntent"));
		}
	}

	private void addOrganization(Bundle bundle) {
		String selOrgCode = bundle.getString("selOrgCode");
		String selOrgName = bundle.getString("selOrgName");
		OrgInfo orgInfo = new OrgInfo();
		orgInfo.setOrgCode(selOrgCode);
		orgInfo.setOrgName(selOrgName);
		if (selectedOrgs == null) {
			selectedOrgs = new HashMap<String, OrgInfo>();
		}
		selectedOrgs.put(selOrgCode, orgInfo);
		orgList.clear();
		orgCodes.clear();
		// Rows follow HashMap iteration order, not the order in which organizations were added, so
		// the displayed order can change after each addition.
		for (String key : selectedOrgs.keySet()) {
			orgList.add(selectedOrgs.get(key));
			orgCodes.add(key);
		}
		adapter.clear();
		adapter.addAll(orgList);
	}

	private void onSubmitSuccess(String code) {
		dismissLoadingDialog();
		Bundle bundle = new Bundle();
		// The completion screen receives the number 60108 under "appvole_error_code".
		bundle.putInt("appvole_error_code", 60108);
		openActivity(RegisterCompleteActivity.class, bundle);
	}

	private void onSubmitFailed(int errorcode, String message) {
		// A failed submission only hides the loading dialog; the selection stays, so the user can
		// submit again.
		dismissLoadingDialog();
	}
}
