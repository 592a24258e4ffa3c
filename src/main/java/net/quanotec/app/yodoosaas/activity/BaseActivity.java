/*
 * Base for the app's screens: it adds an edge swipe-back layer, a shared title bar, and many thin
 * helpers that hand work to ActivityUtils, InputDialogUtils and TagViewHelper. onCreate builds the
 * swipe-back helper only when ActivityUtils.isSwipeBackEnabled allows it, so every swipe method
 * and the findViewById fallback check it for null. initBase finds the title bar views through
 * initTitleBar and then applies the "title" and "back_title" values from the starting intent.
 * openActivity and openActivityForResult store the current title under "back_title", so the next
 * screen's back button shows this screen's name.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.library.R;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

import net.quanotec.app.base.QuanotecBaseActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.fragment.AddressCache;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.InputDialogUtils;
import net.quanotec.app.yodoosaas.util.TagViewHelper;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

public abstract class BaseActivity extends QuanotecBaseActivity {

	/**
	 * Null when swipe-back is off for this screen; every use checks for that.
	 */
	private SwipeBackActivityHelper swipeBackHelper;
	/**
	 * Starts true and is read back through isGestureLockEnabled.
	 */
	private boolean gestureLockEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("BaseActivity: ", this.getClass().getSimpleName());
		// ActivityUtils is set up on every screen creation, before the swipe-back check.
		ActivityUtils.init();
		if (ActivityUtils.isSwipeBackEnabled(this)) {
			swipeBackHelper = new SwipeBackActivityHelper(this);
			// onActivityCreate runs here in onCreate, and onPostCreate later finishes the helper's
			// setup.
			swipeBackHelper.onActivityCreate();
			setSwipeGestureEnabled(true);
			// Only a swipe from the left edge starts going back.
			getSwipeBackLayout().setEdgeTrackingEnabled(
					SwipeBackLayout.EDGE_LEFT);
		}
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// A view missing from the window is looked up through the swipe-back helper, but only when
		// that helper exists.
		if (v == null && swipeBackHelper != null) {
			return swipeBackHelper.findViewById(id);
		}
		return v;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		// A null return means swipe-back is off, so callers must check before using the layout.
		if (swipeBackHelper == null) {
			return null;
		}
		return swipeBackHelper.getSwipeBackLayout();
	}

	public void setSwipeGestureEnabled(boolean enabled) {
		SwipeBackLayout layout = getSwipeBackLayout();
		if (layout != null) {
			layout.setEnableGesture(enabled);
		}
	}

	@Override
	public void initBase(Bundle savedInstanceState) {
		// A status bar failure is logged and skipped, so the rest of the setup still runs.
		try {
			ActivityUtils.setupStatusBar(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The title views must be found before the intent's titles are applied below; otherwise
		// setTitle and setBackTitle would see null views and do nothing.
		initTitleBar();
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle bundle = getIntentBundle();
		// An empty "title" value is ignored by setTitle, so it leaves the title unchanged.
		if (bundle != null && bundle.containsKey("title")) {
			setTitle(bundle.getString("title"));
		}
		if (bundle != null && bundle.containsKey("back_title")) {
			// This value is set by openActivity in the previous screen; an empty value falls back
			// to the app name.
			setBackTitle(bundle.getString("back_title"));
		}
		setTitleVisible(true);
	}

	/** Whether coming back from the background to this screen asks for the gesture. */
	public void setGestureLockEnabled(boolean enabled) {
		gestureLockEnabled = enabled;
	}

	public boolean isGestureLockEnabled() {
		return gestureLockEnabled;
	}

	public View getTitleBar() {
		return ActivityUtils.getTitleBar(this);
	}

	/**
	 * GONE frees the bar's space, unlike setTitleVisible, which keeps the space.
	 */
	public void setTitleBarVisible(boolean visible) {
		View titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setBackVisibility(boolean visible) {
		// Each of these setters does nothing when initTitleBar did not find its view.
		if (backButton != null) {
			backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setRightButtonVisible(boolean visible) {
		if (rightButton != null) {
			rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setTitleVisible(boolean visible) {
		if (titleView != null) {
			// INVISIBLE rather than GONE keeps the title's space in the bar.
			titleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void onBackClick(View v) {
		finish();
	}

	@Override
	public final void setTitle(CharSequence title) {
		// An empty title is dropped and leaves both titles unchanged. The window title changes
		// only when the bar's title view exists, which keeps getTitle equal to the bar text.
		if (titleView != null && !TextUtils.isEmpty(title)) {
			titleView.setText(title);
			super.setTitle(title);
		}
	}

	@Override
	public final void setTitle(int resId) {
		setTitle(getString(resId));
	}

	/**
	 * These fields are filled by initTitleBar; they stay null before it runs or when the screen
	 * has no title bar.
	 */
	private TextView titleView;
	private ImageButton rightImageButton;
	private TextView rightLabel;
	private Button backButton;
	private Button rightButton;
	private View settingView;
	/**
	 * Set in initBase and null before that call.
	 */
	public NotificationManager notificationManager;

	public final TextView getTitleView() {
		return titleView;
	}

	public final ImageButton getRightImageButton() {
		return rightImageButton;
	}

	/**
	 * Shows the title bar's picture button with its picture and, just before it, its word, since
	 * a picture alone does not tell what the button does.
	 */
	public final void showRightImageButton(int imageResId, int labelResId) {
		if (rightImageButton == null || rightLabel == null) {
			return;
		}
		rightImageButton.setVisibility(View.VISIBLE);
		rightImageButton.setImageResource(imageResId);
		rightLabel.setText(labelResId);
		rightLabel.setVisibility(View.VISIBLE);
	}

	/** Hides the title bar's picture button and its word. */
	public final void hideRightImageButton() {
		if (rightImageButton == null || rightLabel == null) {
			return;
		}
		rightImageButton.setVisibility(View.GONE);
		rightLabel.setVisibility(View.GONE);
	}

	public final Button getBackButton() {
		return backButton;
	}

	public final View loadUserSettingView() {
		// When there is no current user, the view is returned without being bound.
		User user = UserDao2.getInstance(currentActivity).getCurrentUser();
		if (user != null) {
			bindUser(user);
		}
		return settingView;
	}

	public void onRightIbClick(View v) {

	}

	public void onRightBtnClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume, pause and destroy are each reported to ActivityUtils after the base class has
		// handled them.
		ActivityUtils.onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityUtils.onActivityPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityUtils.onActivityDestroy();
	}

	public final void setBackTitle(CharSequence backTitle) {
		if (backButton != null) {
			if (TextUtils.isEmpty(backTitle)) {
				// An empty back title shows the app name instead.
				backTitle = getString(R.string.app_name);
			}
			backButton.setText(backTitle);
		}
	}

	public final void setBackTitleRes(int resId) {
		setBackTitle(getString(resId));
	}

	public final Button getRightButton() {
		return rightButton;
	}

	public void onTitleClick(View v) {

	}

	@Override
	public QuanotecBaseActivity openActivityForResult(Class<?> activityClass,
			Bundle extras, int requestCode) {
		// A null bundle is replaced so back_title can always be added; any back_title the caller
		// put in is overwritten.
		if (extras == null) {
			extras = new Bundle();
		}
		// getTitle() returns the window title, which setTitle keeps equal to the title bar text.
		extras.putString("back_title", getTitle().toString());
		return super.openActivityForResult(activityClass, extras, requestCode);
	}

	@Override
	public QuanotecBaseActivity openActivity(Class<?> activityClass, Bundle extra) {

		if (extra == null) {
			extra = new Bundle();
		}
		extra.putString("back_title", getTitle().toString());
		return super.openActivity(activityClass, extra);
	}

	public void bindUser(User user) {
		ActivityUtils.bindUserView(this, user, settingView);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Finishes the swipe-back setup begun in onCreate, and is skipped when swipe-back is off.
		if (swipeBackHelper != null) {
			swipeBackHelper.onPostCreate();
		}
	}

	@Override
	public Resources getResources() {
		// Every resource lookup resets the configuration to defaults, for example a font scale of
		// 1. Text sizes therefore do not follow the system font-size setting, and this also
		// applies to getString and getDimensionPixelSize calls in subclasses.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Subclasses that call super first, as BankCardListActivity does, let ActivityUtils handle
		// the result before their own code runs.
		ActivityUtils.handleResult(this, requestCode, resultCode, data);
	}

	public void initTitleBar() {
		View titleBar = ActivityUtils.getTitleBar(this);
		// A screen without a title bar keeps every title field null.
		if (titleBar == null) {
			return;
		}
		// These IDs come from the app's R class, not from the library R imported above.
		titleView = (TextView) titleBar
				.findViewById(com.yodoo.crec.android.R.id.title_bar_tv_title);
		rightImageButton = (ImageButton) titleBar
				.findViewById(com.yodoo.crec.android.R.id.ib_right);
		rightLabel = (TextView) titleBar
				.findViewById(com.yodoo.crec.android.R.id.tv_right_label);
		backButton = (Button) titleBar
				.findViewById(com.yodoo.crec.android.R.id.btn_back);
		rightButton = (Button) titleBar
				.findViewById(com.yodoo.crec.android.R.id.btn_right);
		settingView = titleBar
				.findViewById(com.yodoo.crec.android.R.id.btn_setting);
	}

	public void onCodeA(int code) {

	}

	public void checkPermissions(String[] permissions, int requestCode,
			boolean mustHas) {
		ActivityUtils.requestPermissions(this, permissions, requestCode,
				mustHas);
	}

	public TabLayout.Tab newTab(TabLayout tabLayout, int titleId, int index) {
		return ActivityUtils.createTab(this, tabLayout, getString(titleId),
				index);
	}

	public TabLayout.Tab newTabWithBadge(TabLayout tabLayout, int titleId,
			Integer badge, int index) {
		return ActivityUtils.createTabWithBadge(this, tabLayout,
				getString(titleId), badge, index);
	}

	public String getExtraString(Intent data) {
		return InputDialogUtils.readExtra(data);
	}

	public void showPickerA(int resId, int requestCode, String key,
			Integer defaultValue, int endValue) {
		InputDialogUtils.showPicker(this, resId, requestCode, key,
				defaultValue, endValue);
	}

	public void showPickerB(int resId, int requestCode, String key,
			Integer defaultValue, boolean mustPositive, int endValue) {
		InputDialogUtils.showPickerWithFlag(this, resId, requestCode, key,
				defaultValue, mustPositive, endValue);
	}

	public void showPickerC(String title, String key, String value,
			Integer selectedValue, int requestCode) {
		InputDialogUtils.showPickerByText(this, title, key, value,
				selectedValue, requestCode);
	}

	public void onTextA(String text) {

	}

	public String getExtraValue(Intent data) {
		return InputDialogUtils.readValue(data);
	}

	public void showPickerD(int titleRes, int requestCode, String key,
			int startValue, int endValue) {
		InputDialogUtils.showPickerRange(this, titleRes, requestCode, key,
				startValue, endValue);
	}

	public void addTags(List<String> textList, LinearLayout parent,
			int maxNumber, boolean canEdit) {
		TagViewHelper.addTagViews(this, textList, parent, maxNumber, canEdit);
	}

	public void onTagsA(ArrayList<String> textList) {

	}

	public void addTagsWithListener(List<String> textList, LinearLayout parent,
			boolean canEdit, TagViewHelper.TagListener tagLisenter) {
		TagViewHelper.addTagViewsWithListener(this, textList, parent, canEdit,
				tagLisenter);
	}

	/**
	 * synchronized only guards the posting step; the refresh itself runs later on the UI thread,
	 * so this can be called from any thread.
	 */
	public synchronized void refreshUi() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ActivityUtils.refreshUi(BaseActivity.this);
			}
		});
	}

	public void onTextB(String text) {

	}

	public void showDialogA(int resId, int code) {
		ActivityUtils.showDialog(this, resId, code);
	}

	public void onTagsB(ArrayList<String> textList, LinearLayout layout) {

	}

	public void onListA(ArrayList<String> array) {

	}

	public void showDialogB(int titleRes, int code, String message) {
		// The dialog always opens in the SINGLE_LOOK state.
		ActivityUtils.showDialogWithStatus(this, titleRes, code,
				EditLongContentActivity.EditState.SINGLE_LOOK, message);
	}

	public void openExpenseDetail(int expenseId, int costType, String billUuid) {
		// Opens one expense of a bill read-only in the cost screen, tied to that bill.
		Bundle bundle = new Bundle();
		// Matches the number against each CostType value. With no match, costType is left out of
		// the bundle.
		for (CostCateController.CostType type : CostCateController.CostType.values()) {
			if (type.getValue() == costType) {
				bundle.putSerializable("costType", type);
			}
		}
		bundle.putSerializable("costStatus", AddressCache.BillStatus.LOOK);
		// The expense id travels under billId, and the bill's uuid travels under travel_uuid.
		bundle.putInt("billId", expenseId);
		bundle.putString("travel_uuid", billUuid);
		// This goes through this class's openActivity, so back_title is added as well.
		openActivity(CreateCostActivity.class, bundle);
	}

	public void showDialogC(int code, String message, long cancelTime,
			int elapsedTime) {
		ActivityUtils.showDialogWithInput(this, code, message, cancelTime,
				elapsedTime);
	}

	/**
	 * Turns a callback for single items into one for lists through ActivityUtils, passing r along.
	 */
	public <T> HttpRequest.ResultCallback<List<T>> wrapCallback(
			HttpRequest.ResultCallback<T> callback, Runnable r) {
		return ActivityUtils.buildListCallback(this, callback, r);
	}

	public <T> SelectListMenu showSelectMenu(
			HttpRequest.ResultCallback<T> callback, List<T> dataList) {
		return ActivityUtils.createSelectMenu(this, callback, dataList);
	}

	/** Asks the user whether the site may have the location; the answer holds for this visit only. */
	public void askLocation(final String origin, final GeolocationPermissions.Callback callback) {
		// The origin is inserted into the prompt text.
		new AlertDialog.Builder(this).setMessage(getString(R.string.web_location_prompt, origin))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The arguments to invoke are origin, allow and retain.
						callback.invoke(origin, true, false);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel denies access. If the dialog is dismissed without either button,
						// callback is never called.
						callback.invoke(origin, false, false);
					}
				}).show();
	}
}
