/*
 * Lets the user pick an organization by walking down a hierarchy one level at a time, then either
 * saves the choice or applies to join it. Each tap on a level fetches an organization with
 * getOrgInfo and records it at that level in orgInfoList. The tap also shows the organization's
 * name and adds a new tappable row below it unless the organization is a leaf. The requesting flag
 * blocks further taps until the Runnable given to wrapCallback clears it, and clickedLevel carries
 * the tapped level into the response callback. submitCompany then walks orgInfoList upward to find
 * a responsible manager before continuing.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.LinkPerson;
import net.quanotec.app.yodoosaas.entity.OrgInfo;
import net.quanotec.app.yodoosaas.entity.OrgInfoDTO;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;

public class CompanySelectActivity extends BaseActivity implements DialogInterface.OnClickListener,
		View.OnClickListener {
	@ViewInject(R.id.lay_company_group)
	private LinearLayout layCompanyGroup;
	@ViewInject(R.id.tv_company_first)
	private TextView tvCompanyFirst;
	@ViewInject(R.id.tv_manager_infomsg)
	private TextView tvManagerInfoMsg;
	@ViewInject(R.id.btn_companysel_next)
	private Button btnCompanySelNext;
	@ViewInject(R.id.btn_save_again)
	private Button btnSaveAgain;
	@ViewInject(R.id.lay_manager_info)
	private LinearLayout layManagerInfo;
	@ViewInject(R.id.view_line_manager)
	private View viewLineManager;
	@ViewInject(R.id.tv_manager_null)
	private TextView tvManagerNull;
	private IOSDialog dialog;
	/**
	 * Set before each getOrgInfo call and cleared only by the Runnable handed to wrapCallback;
	 * while it is true, every tap handler returns early.
	 */
	private boolean requesting;
	/**
	 * Level being loaded: 0 for tvCompanyFirst, n for the row tagged n in layCompanyGroup. The
	 * response callback reads this field rather than a captured copy, which holds because
	 * requesting blocks new taps until the request ends.
	 */
	private int clickedLevel;
	/**
	 * orgCode of the top-level organization, recorded when a request with an empty parent code
	 * succeeds; taps on level 1 use it as their parent code.
	 */
	private String firstOrgCode;
	/**
	 * Code and name of the most recently loaded organization, which is the deepest selection;
	 * submitCompany stops with a toast while the code is empty.
	 */
	private String selectedOrgCode;
	private String selectedOrgName;
	/**
	 * When true, saving returns the selection to the caller through setResult instead of opening
	 * CompanyListActivity, and back only cancels.
	 */
	private boolean isCompanyBack;
	/**
	 * When true, the save-again button is hidden, the add-identity title is used, and back only
	 * cancels.
	 */
	private boolean onlySubmitCompany;
	/**
	 * 选择企业经过的所有组织
	 */
	private List<OrgInfoDTO> orgInfoList = new ArrayList<OrgInfoDTO>();

	/**
	 * Handles taps on rows added by addChildLevel; each row's tag is its level, and the level
	 * decides which parent code is sent.
	 */
	private View.OnClickListener childClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int childTag = (Integer) v.getTag();
			if (requesting) {
				return;
			}
			clickedLevel = childTag;
			String parentOrgCode = null;
			if (clickedLevel == 1) {
				parentOrgCode = firstOrgCode;
			} else {
				// 获取父级父级View的ContentDescription得到orgCode
				LinearLayout parentLayout = (LinearLayout) layCompanyGroup.getChildAt(clickedLevel - 1);
				// Rows are appended in level order, so index clickedLevel-1 holds the tapped row
				// itself; its content description is the orgCode chosen one level above, set by
				// addChildLevel.
				if (parentLayout != null) {
					TextView tv = (TextView) parentLayout.getChildAt(0);
					parentOrgCode = String.valueOf(tv.getContentDescription());
				}
			}
			// The tapped TextView is passed along so the response can write the chosen
			// organization's name into it.
			loadOrgChildren(parentOrgCode, (TextView) v);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_sel);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		tvManagerInfoMsg.setText(getString(R.string.label_manager_name_mobile, "", ""));
		btnCompanySelNext.setVisibility(View.VISIBLE);

		dialog = new IOSDialog(this);
		dialog.setNegativeButton(R.string.btn_cancel, null);
		dialog.setPositiveButton(R.string.btn_sure, this);

		Bundle intentBundle = getIntentBundle();
		// Bundle.getBoolean gives false when a key is absent, so both flags default to off.
		isCompanyBack = intentBundle.getBoolean("isCompanyBack");
		onlySubmitCompany = intentBundle.getBoolean("onlySubmitCompany");
		btnSaveAgain.setVisibility(onlySubmitCompany ? View.GONE : View.VISIBLE);
		setTitle(onlySubmitCompany ? R.string.lable_add_identity : R.string.btn_register);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		tvCompanyFirst.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == tvCompanyFirst) {
			if (requesting) {
				return;
			}
			clickedLevel = 0;
			// Level 0 sends an empty parent code; a successful response then records firstOrgCode.
			loadOrgChildren("", tvCompanyFirst);
		}
	}

	@Override
	public void onBackPressed() {
		onBackClick(null);
	}

	@Override
	public void onBackClick(View v) {
		// When opened for a result or only to add an identity, cancellation is reported to the
		// caller; otherwise the stored password is cleared and the login screen opened.
		if (isCompanyBack || onlySubmitCompany) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			YodooApplication.getInstance().setPassword((String) null);
			openActivity(LoginActivity.class);
		}
	}

	/**
	 * 保存所选公司信息
	 */
	public boolean companySave(View v) {
		return submitCompany(0);
	}

	/**
	 * 提交公司信息，发送审核信息
	 */
	public boolean companySelNext(View v) {
		return submitCompany(1);
	}
	/**
	 * Returns true when it stops with a toast (no selection, or no manager found) and false once
	 * it has moved on. Tag 1 applies to join the selected organization; any other tag passes the
	 * code and name to the caller or to CompanyListActivity and finishes.
	 */
	private boolean submitCompany(int tag){
		if (TextUtils.isEmpty(selectedOrgCode)) {
			showToast(R.string.label_company_sel);
			return true;
		}
		String deptManagerName = null;// 部门负责人
		String companyManagerName = null;// 企业负责人
		// Walks from the deepest level up. A company-flagged level ends the walk with its
		// manager's name. A department-flagged level ends it only if its manager has a non-empty
		// name; otherwise deptManagerName is reset and the walk goes on. Example: [company C with
		// manager M1, department D without manager] ends with dept null and company M1.
		for (int i = orgInfoList.size() - 1; i > -1; i--) {
			OrgInfoDTO info = orgInfoList.get(i);
			OrgInfo orgInfo = info.getOrg();
			LinkPerson manager = info.getLinkPerson();
			if (info.getOrg().getCompanyFlag() == 1) {
				if (manager != null) {
					companyManagerName = manager.getPersonName();
				}
				break;
			} else if (orgInfo.getDeptFlag() == 1) {
				if (manager != null) {
					deptManagerName = manager.getPersonName();
				} else {
					deptManagerName = null;
				}
				if (!TextUtils.isEmpty(deptManagerName)) {
					break;
				}
			}
		}

		if (tag==1) {
			//提交申请
			if (TextUtils.isEmpty(deptManagerName)) {
				// With no department manager, the company manager must be confirmed through the
				// dialog, whose positive button calls onClick(DialogInterface, int).
				if (!TextUtils.isEmpty(companyManagerName)) {
					dialog.setMessage(getString(R.string.toast_register_apply, companyManagerName));
					dialog.show();
				} else {
					showToast(R.string.toast_company_not_manager);
					return true;
				}
			} else {
				// A department manager exists, so the application is sent at once; -1 is
				// DialogInterface.BUTTON_POSITIVE, although which is not read.
				onClick(dialog, -1);
			}
			return false;
		}else{
			Bundle orgBundle = new Bundle();
			orgBundle.putString("selOrgCode", selectedOrgCode);
			orgBundle.putString("selOrgName", selectedOrgName);
			// Both manager branches pass the selection on the same way; the check only decides
			// whether to stop with a toast when neither level has a manager.
			if (TextUtils.isEmpty(deptManagerName)) {
				if (!TextUtils.isEmpty(companyManagerName)) {
					if (isCompanyBack) {
						Intent intent = new Intent();
						intent.putExtra("orgIntent", orgBundle);
						setResult(RESULT_OK, intent);
					} else {
						openActivity(CompanyListActivity.class, orgBundle);
					}
					finish();
				} else {
					showToast(R.string.toast_company_not_manager);
					return true;
				}
			} else {
				if (isCompanyBack) {
					Intent intent = new Intent();
					intent.putExtra("orgIntent", orgBundle);
					setResult(RESULT_OK, intent);
				} else {
					openActivity(CompanyListActivity.class, orgBundle);
				}
				finish();
			}
			return false;
		}
	}

	/**
	 * Called with the level just loaded. It first trims deeper levels, then appends one row for
	 * the next level, tagged parentTag+1 and carrying the loaded orgCode as its parent code.
	 * Example: loading level 2 appends a row tagged 3.
	 */
	private void addChildLevel(Context context, int parentTag, String parentOrgCode, LinearLayout parentLay) {
		// 先移除当前层级以下的组织
		removeChildLevels(parentTag, parentLay);
		// 添加下级子组织
		View childView = View.inflate(context, R.layout.item_child_company, null);
		TextView tvChildCompany = (TextView) childView.findViewById(R.id.tv_child_company);
		// 设置当前层级，方便后续点击事件判断点击的是第几级
		tvChildCompany.setTag(parentTag + 1);
		tvChildCompany.setContentDescription(parentOrgCode);// 设置当前组织的orgCode
		// 设置接口添加的子组织点击事件
		tvChildCompany.setOnClickListener(childClickListener);
		parentLay.addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Drops orgInfoList entries after index childTag and the rows tagged above childTag. Level 0
	 * clears every row, since all rows in layCompanyGroup lie below it. Otherwise, when childCount
	 * > childTag, rows are scanned from the end down to index 1 and removed when their tag exceeds
	 * childTag. Example: rows tagged 1,2,3 with childTag 1 leave only the row tagged 1.
	 */
	private void removeChildLevels(int childTag, LinearLayout parentLay) {
		logDebug((Object) ("childTag===" + childTag));
		// 移除父级以下子级的组织列表
		int len = orgInfoList.size();
		if (orgInfoList != null && len > childTag + 1) {
			for (int i = len - 1; i > childTag; i--) {
				orgInfoList.remove(i);
			}
		}
		// 移除父级下子级的组织文字UI
		int childCount = parentLay.getChildCount();
		if (childTag == 0) {
			parentLay.removeAllViews();
		} else {
			if (childCount > childTag) {
				for (int j = childCount - 1; j > 0; j--) {
					// 不移除第一个父级组织
					LinearLayout itemLay = (LinearLayout) parentLay.getChildAt(j);
					if (itemLay != null) {
						TextView tvItem = (TextView) itemLay.getChildAt(0);
						int itemTag = (Integer) tvItem.getTag();
						if (itemTag > childTag) {
							parentLay.removeView(itemLay);
						}
					}
				}
			}
		}
	}

	/**
	 * @param parentOrgCode
	 *            父级orgCode
	 * @param clickView
	 *            点击的文字
	 */
	public void loadOrgChildren(final String parentOrgCode, final TextView clickView) {
		if (requesting) {// 正在请求，不能操作
			return;
		}
		requesting = true;
		// The result is cast to OrgInfoDTO; onError2 is empty, so a failed request leaves the
		// selection and rows unchanged.
		ApiClient.getInstance(this).getOrgInfo(parentOrgCode, wrapCallback(new HttpRequest.ResultCallback() {
			@Override
			public void onSuccess2(Object result) {
				handleOrgInfo((OrgInfoDTO) result);
			}

			@Override
			public void onError2(int errorCode, String msg) {
			}

			public void handleOrgInfo(OrgInfoDTO dto) {
				final OrgInfo org = dto.getOrg();
				final LinkPerson manager = dto.getLinkPerson();
				// A response without an organization is ignored, leaving the list and rows
				// untouched.
				if (org == null) {
					return;
				}
				logDebug((Object) ("clickViewTag===" + clickedLevel + "===companyFlag===" + org.getCompanyFlag()));
				// Inserts at the level's index, then addChildLevel or removeChildLevels trims what
				// follows. Example: list [A,B,C] with level 1 reloaded as D becomes [A,D,B,C],
				// then [A,D]. This relies on clickedLevel being no larger than the list size,
				// which holds when levels are filled top-down.
				orgInfoList.add(clickedLevel, dto);
				// 当前层级选择的组织名称
				clickView.setText(org.getOrgName());
				// 保留第一个父级orgCode
				if (TextUtils.isEmpty(parentOrgCode)) {
					firstOrgCode = org.getOrgCode();
				}
				// A non-leaf gets a fresh next-level row; a leaf ends the chain here, so deeper
				// rows from an earlier choice are dropped.
				if (org.getLeafFlag() != 1) {// 有下级
					// 把当前orgCode设置为下级的父级orgCode
					addChildLevel(CompanySelectActivity.this, clickedLevel, org.getOrgCode(), layCompanyGroup);
				} else {// 当前选中的企业是最底层，移除所有自己的下级组织列表和UI
					removeChildLevels(clickedLevel, layCompanyGroup);
				}
				// 设置最后一级组织orgCode
				selectedOrgCode = org.getOrgCode();
				selectedOrgName = org.getOrgName();
				logDebug((Object) ("endOrgCode===" + selectedOrgCode));
				// 受理人信息
				layManagerInfo.setVisibility(View.VISIBLE);
				// A missing manager or an empty name shows the no-manager note and its separator
				// through setManagerVisible(true).
				if (manager != null) {
					String managerName = manager.getPersonName();
					String managerMobile = manager.getMobileNo();
					tvManagerInfoMsg.setText(getString(R.string.label_manager_name_mobile, managerName, managerMobile));
					setManagerVisible(TextUtils.isEmpty(managerName));
				} else {
					tvManagerInfoMsg.setText(getString(R.string.label_manager_name_mobile, "", ""));
					setManagerVisible(true);
				}
			}
		}, new Runnable() {

			@Override
			public void run() {
				requesting = false;
			}
		}));
	}

	/**
	 * @param isNull
	 *            企业负责人是否为空
	 */
	private void setManagerVisible(boolean isNull) {
		viewLineManager.setVisibility(isNull ? View.VISIBLE : View.GONE);
		tvManagerNull.setVisibility(isNull ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs for the dialog's positive button and directly from submitCompany. It applies to
		// join selectedOrgCode; on success the manager label text, the fixed code 60108 and the
		// org code go to RegisterCompleteActivity. On error only the loading dialog is dismissed.
		showLoadingDialog(this).show();
		ApiClient.getInstance(this).applyJoinOrg(selectedOrgCode, new HttpRequest.ResultCallback() {
			@Override
			public void onSuccess2(Object result) {
				onRegisterSuccess((String) result);
			}

			@Override
			public void onError2(int errorCode, String msg) {
				dismissLoadingDialog();
			}

			public void onRegisterSuccess(String result) {
				dismissLoadingDialog();
				Bundle orgBundle = new Bundle();
				orgBundle.putString("users", getTrimedText(tvManagerInfoMsg));
				orgBundle.putInt("appvole_error_code", 60108);
				orgBundle.putString("orgCode", selectedOrgCode);
				openActivity(RegisterCompleteActivity.class, orgBundle);
			}
		});
	}

}
