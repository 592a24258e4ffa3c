/*
 * Shows system notices in a pull list fed by ApiClient in pages of 20. onRefresh loads page 1 on a
 * swipe and on every onPostResume, and loadMore requests the next page. Results arrive through
 * onSuccess2 or onError2; both stop the spinner and update the empty view. Tapping a notice marks
 * it read locally and asks the server to mark it read. It then opens the detail screen with the
 * notice the server returns.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.NoticeAdapter;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.SystemNotice;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * 公告
 */
public class NoticeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener, HttpRequest.ResultCallback, RTPullListView.OnGetMoreListener {

	@ViewInject(id = R.id.refresh_notice)
	private SwipeRefreshLayout refreshLayout;

	@ViewInject(id = R.id.lv_notice)
	private RTPullListView noticeListView;

	@ViewInject(id = R.id.view_none_notice)
	private View emptyView;

	private NoticeAdapter noticeAdapter;

	/**
	 * The page last requested. A value of 1 means the next result replaces the list instead of
	 * extending it.
	 */
	private int pageIndex;

	private ApiClient noticeApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		noticeAdapter = new NoticeAdapter(this);
		noticeApi = ApiClient.getInstance(currentActivity);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		setTitle(R.string.title_notice);
		noticeListView.setPageSize(20);
		noticeListView.setAdapter(noticeAdapter);
		// Pull-to-refresh on the list itself is off; refreshing goes through the
		// SwipeRefreshLayout.
		noticeListView.setRefreshable(false);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		refreshLayout.setOnRefreshListener(this);
		noticeListView.setOnItemClickListener(this);
		noticeListView.setOnGetMoreListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SystemNotice notice = (SystemNotice) parent.getItemAtPosition(position);
		// The status is set to 1 and redrawn at once, before the server call completes.
		notice.setStatus(1);
		noticeAdapter.notifyDataSetChanged();
		noticeApi.markAsRead(notice.getId(), noticeDetailCallback);
	}

	public void showNotices(List<SystemNotice> notices) {
		// The size of the page just received is passed to the list; the error path passes 0.
		noticeListView.setLoadedCount(notices.size());
		refreshLayout.setRefreshing(false);
		if (pageIndex == 1) {
			noticeAdapter.clear();
		}
		noticeAdapter.addAll(notices);
		updateEmptyView();
	}

	@Override
	public void onError2(int errorCode, String message) {
		noticeListView.setLoadedCount(0);
		refreshLayout.setRefreshing(false);
		updateEmptyView();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Each time the screen resumes, page 1 is requested again and the list is replaced.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		noticeApi.loadNotices(this, pageIndex, 20);
	}

	@Override
	public void loadMore() {
		// The page number rises before the request. After a refresh, the third loadMore asks for
		// page 4.
		pageIndex++;
		noticeApi.loadNotices(this, pageIndex, 20);
	}

	@Override
	public void onSuccess2(Object result) {
		List<SystemNotice> notices = (List<SystemNotice>) result;
		showNotices(notices);
	}

	private void updateEmptyView() {
		if (noticeAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the mark-as-read reply. A failure is ignored, so the detail screen opens only on
	 * success.
	 */
	private HttpRequest.ResultCallback<SystemNotice> noticeDetailCallback = new HttpRequest.ResultCallback<SystemNotice>() {

		@Override
		public void onSuccess2(SystemNotice result) {
			openNoticeDetail(result);
		}

		@Override
		public void onError2(int errorCode, String message) {
		}

		private void openNoticeDetail(SystemNotice notice) {
			Bundle bundle = new Bundle();
			// A null notice still opens the detail screen, but without the "notice" extra, which
			// makes NoticeDetailActivity finish at once.
			if (notice != null) {
				String json = JsonUtils.toJson(notice);
				bundle.putString("notice", json);
			}
			openActivity(NoticeDetailActivity.class, bundle);
		}
	};
}
