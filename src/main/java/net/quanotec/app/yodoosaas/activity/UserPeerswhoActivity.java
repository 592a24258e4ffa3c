/*
 * Lists the names of fellow travellers from a travel application bill that arrives as a JSON
 * string under passengers. initData parses it with JsonUtils into
 * SubmitedTravelApplicationBillDetail and adds each PassengerBean's name to a plain one-line
 * ArrayAdapter. There is nothing to click.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.entity.PassengerBean;
import net.quanotec.app.yodoosaas.entity.SubmitedTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.util.JsonUtils;

/**
 * Fellow travellers of a travel application, passed as "passengers" (the bill detail as JSON).
 */
public class UserPeerswhoActivity extends BaseActivity {

	private ListView peersListView;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_peerswho);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		peersListView = (ListView) findViewById(R.id.lv_peers_who);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		peersListView.setAdapter(adapter);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_peers_who);
		setBackTitleRes(R.string.back);
		String json = getIntentBundle().getString("passengers");
		// Missing or empty JSON ends here. A null parse result or a null passenger list ends just
		// below. Each case leaves an empty list.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		SubmitedTravelApplicationBillDetail detail = JsonUtils.fromJson(json, SubmitedTravelApplicationBillDetail.class);
		List<PassengerBean> passengers = detail != null ? detail.getPassengerBean() : null;
		if (passengers == null) {
			return;
		}
		for (PassengerBean passenger : passengers) {
			// Names are added in the order of the bill's passenger list, one row each.
			adapter.add(passenger.getPassengerName());
		}
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
	}
}
