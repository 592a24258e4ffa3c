/*
 * Shows the user's saved common addresses fetched from the server, with a placeholder view when
 * there are none. initView sets up the adapter, shows the placeholder and requests the list
 * through BillApi. A successful response fills the adapter and also stores each address in
 * AddressCache keyed by id. Both the add button and a tapped row open AddCommonAddressActivity
 * with request code 65527, and an OK result from it fetches the list again.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ServerAddressAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.cache.AddressCache;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 常用地址
 */
public class CommonAddressActivity extends BaseActivity implements View.OnClickListener, HttpRequest.ResultCallback,
		AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.lv_common_address)
	private ListView addressListView;
	@ViewInject(id = R.id.none_common_address)
	private View emptyView;
	/**
	 * Its row count decides which of the list and the placeholder is visible, so it must exist
	 * before updateEmptyState first runs.
	 */
	private ServerAddressAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_address);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		adapter = new ServerAddressAdapter(this);
		setTitle(R.string.title_common_address);
		setBackTitleRes(R.string.back);
		addressListView.setAdapter(adapter);
		// The adapter is still empty at this point, so the placeholder shows until the first
		// response arrives.
		updateEmptyState();
		BillApi.getInstance(this).getCommonAddresses(this);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		addressListView.setOnItemClickListener(this);
	}

	/** A listed address opens the form to edit or delete it; the list reloads on its result. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The tapped address is passed whole as the serializable extra "commonAddress".
		bundle.putSerializable("commonAddress", (ServerAddress) parent.getItemAtPosition(position));
		openActivityForResult(AddCommonAddressActivity.class, bundle, 65527);
	}

	@Override
	public void onSuccess2(Object result) {
		List<ServerAddress> selectedList = (List<ServerAddress>) result;
		showAddresses(selectedList);
	}

	@Override
	public void onError2(int errorcode, String message) {
		// On failure the rows are left unchanged and only the visibility is re-evaluated.
		updateEmptyState();
	}

	public void showAddresses(List<ServerAddress> addressList) {
		adapter.clear();
		adapter.addAll(addressList);
		// This only adds or replaces cache entries by id; nothing is removed here for addresses
		// missing from the new list.
		for (ServerAddress serverAddress : addressList) {
			AddressCache.addresses.put(serverAddress.getId(), serverAddress);
		}
		updateEmptyState();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_add:
			// The network check guards only the add path; tapping an existing row opens the form
			// without it.
			if (!AppUtils2.isNetworkAvailable(this)) {
				showToast(R.string.toast_net_not_available);
				return;
			}
			openActivityForResult(AddCommonAddressActivity.class, 65527);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful add, edit or delete triggers a reload; a cancelled form leaves the list as it is.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 65527:
			BillApi.getInstance(this).getCommonAddresses(this);
			break;

		default:
			break;
		}
	}

	/**
	 * Exactly one of the list and the placeholder is visible afterwards, depending on whether the
	 * adapter has any rows.
	 */
	private void updateEmptyState() {
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			addressListView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			addressListView.setVisibility(View.VISIBLE);
		}
	}
}
