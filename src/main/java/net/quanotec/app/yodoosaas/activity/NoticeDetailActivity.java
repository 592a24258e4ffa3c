/*
 * Displays one notice passed as JSON under the "notice" extra. It shows the title, author and
 * date, read status, HTML content, audience and attached files. A missing or unparsable notice
 * closes the screen before any notice field is shown. Tapping the status opens NoticeReadActivity
 * with the notice id, and each attachment row opens EnclosurePreviewActivity. The class is also an
 * HTTP result callback that opens a group chat when handed a Group.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.yodoo.crec.android.R;

import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.AppFile;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.SystemNotice;
import net.quanotec.app.yodoosaas.html.HtmlContentUtils;
import net.quanotec.app.yodoosaas.html.HtmlImageGetter;
import net.quanotec.app.yodoosaas.util.ChatHelper;
import net.quanotec.app.yodoosaas.util.FileUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 公告详情
 */
public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener, HttpRequest.ResultCallback {

	@ViewInject(id = R.id.tv_title)
	private TextView tvTitle;

	@ViewInject(id = R.id.tv_owner_time)
	private TextView tvOwnerTime;

	@ViewInject(id = R.id.tv_status)
	private TextView tvStatus;

	@ViewInject(id = R.id.tv_content)
	private TextView tvContent;

	@ViewInject(id = R.id.tv_range)
	private TextView tvRange;

	@ViewInject(id = R.id.ll_enclosure)
	private LinearLayout llEnclosure;

	private SystemNotice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
	}

	@Override
	public void initView(Bundle savedInstanceState) {

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_notice_detail);
		setBackTitleRes(R.string.back);
		// The right-hand button gets its icon but is hidden, and onRightIbClick only defers to the
		// base class.
		getRightImageButton().setImageResource(R.drawable.draw_start_chat_white);
		getRightImageButton().setVisibility(View.GONE);

		// Any error while reading or parsing the extra is logged and leaves notice null, which is
		// handled just below.
		try {
			Bundle bundle = getIntentBundle();
			String json = bundle.getString("notice");
			if (!TextUtils.isEmpty(json)) {
				notice = JsonUtils.fromJson(json, SystemNotice.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logDebug("公告详情异常");
		}
		if (notice == null) {
			// The return stops the rest of initData from dereferencing a null notice.
			finish();
			return;
		}

		// getCreateDate goes to Date(long), so it is read as milliseconds since the epoch.
		Date createDate = new Date(notice.getCreateDate());
		tvTitle.setText(notice.getTitle());
		StringBuffer ownerTimeText = new StringBuffer(notice.getUsername());
		ownerTimeText.append(" ").append(DateFormats.dateFormat.format(createDate));
		tvOwnerTime.setText(ownerTimeText);

		String valueOfStatus = getString(R.string.btn_notice_all_read);
		int unreadCount = notice.getUnreadUsers();
		// A zero unread count shows the all-read label. Otherwise a count such as 3 is put into
		// lable_readed_count.
		if (unreadCount != 0) {
			valueOfStatus = getString(R.string.lable_readed_count, String.valueOf(unreadCount));
		}
		tvStatus.setText(valueOfStatus);

		String content = notice.getContent();
		// The content is passed through HtmlContentUtils before Html.fromHtml. Images are resolved
		// by an HtmlImageGetter bound to tvContent, and LinkMovementMethod makes links in the text
		// clickable.
		content = HtmlContentUtils.format(content);
		Html.ImageGetter imageGetter = new HtmlImageGetter(this, tvContent);
		tvContent.setText(Html.fromHtml(content, imageGetter, null));
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());

		String departments = notice.getDepartments();
		boolean allUser = notice.isAllUser();
		// A notice for all users shows the current user's organisation name as its range;
		// otherwise the department text is shown.
		tvRange.setText(getString(R.string.lable_notice_range,
				allUser ? UserDao2.getInstance(currentActivity).getCurrentUser().getOrgName() : departments));

		List<AppFile> enclosures = notice.getFileList();
		showEnclosures(llEnclosure, enclosures);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		tvStatus.setOnClickListener(this);
	}

	@Override
	public void onRightIbClick(View v) {
		super.onRightIbClick(v);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_status:
			Bundle bundle = new Bundle();
			// Only the notice id is passed to NoticeReadActivity.
			bundle.putInt("noticeId", notice.getId());
			openActivity(NoticeReadActivity.class, bundle);
			break;
		}
	}

	public void openGroupChat(Group group) {
		// The loading dialog is closed before the chat starts. The group is passed as "object" and
		// the chat is keyed by its Easemob id.
		dismissLoadingDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("object", group);
		ChatHelper.startChat(currentActivity, bundle, group.getEasemobId(), EMMessage.ChatType.GroupChat);
	}

	@Override
	public void onError2(int errorCode, String message) {
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess2(Object result) {
		openGroupChat((Group) result);
	}

	@SuppressLint("InflateParams")
	private void showEnclosures(LinearLayout layout, List<AppFile> files) {
		// Rows from any earlier call are cleared first, and a null list leaves the section empty.
		layout.removeAllViews();
		if (files == null)
			return;
		LayoutInflater inflater = LayoutInflater.from(currentActivity);
		for (int i = 0; i < files.size(); i++) {
			AppFile file = files.get(i);
			// Name and URL are final so each row's click listener captures its own file's values.
			final String fileName = file.getFilename();
			final String url = file.getUrl();
			// Inflating with no parent means the row root's layout attributes are not applied. The
			// lint warning for this is suppressed on the method.
			View view = inflater.inflate(R.layout.item_notice_enclosure, null);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			int resId = FileUtils2.getFileIcon(fileName);
			ivIcon.setImageResource(resId);
			tvName.setText(fileName);
			layout.addView(view);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("fileName", fileName);
					bundle.putString("enclosure", url);
					openActivity(EnclosurePreviewActivity.class, bundle);
				}
			});
		}
	}
}
