/*
 * Declares a screen that inflates the work message layout and takes list, swipe-menu, click and
 * dialog callbacks. Its setup hooks and handlers take no action, so it shows the layout with no
 * data or behaviour.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.yodoo.crec.android.R;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;

public class WorkMessageNoticeActivity extends BaseActivity implements
		DialogInterface.OnClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener,
		SwipeMenuCreator {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the same layout WorkMessageActivity inflates, so the list, empty view and prompt
		// views exist here too, though nothing binds to them.
		setContentView(R.layout.activity_work_message);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void createMenu(SwipeMenu menu) {
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu,
			int index) {
		return false;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
