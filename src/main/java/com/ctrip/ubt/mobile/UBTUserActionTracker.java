/*
 * Wraps an activity's touch handling through the method-wrapper interface and turns each tap into
 * an automatic tracking event. after() remembers the down point across calls, and for a short,
 * still tap builds an XPath-like path of the tapped view on the UI thread. The path comes from a
 * hit test started at the content root and carries sibling indexes, labels, titles and tap
 * coordinates. It is also passed to any record-case listener. A background task then checks the
 * action-tracking switch and sends the path with the current page.
 */
package com.ctrip.ubt.mobile;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.fx.ubt.missile.client.MethodWrapper;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.IRecordCaseListener;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.PxDipUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.mobile.util.TaskUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class UBTUserActionTracker implements MethodWrapper {

	/**
	 * Every path begins with this prefix; a path equal to the prefix alone means no view was
	 * found, and it is not sent.
	 */
	public static final String userActionPrefixPath = "//CTRIP_ANDROID_VIEW/PhoneWindow";
	private static final String tag = "UBTUserActionTracker";

	/**
	 * Longer custom labels are cut to this length; for example, a 75-character tag keeps its first
	 * 60.
	 */
	private static final int tagKeyValueLength = 60;

	//用户触摸起始x坐标
	private float startTouchX = 0;
	//用户触摸起始y坐标
	private float startTouchY = 0;
	//用户触摸抬起x坐标
	private float touchX = 0;
	//用户触摸抬起y坐标
	private float touchY = 0;
	//记录上一次点击事件时间戳
	private long latestTS = 0;



	/**
	 * Nothing is prepared before the wrapped call, so the state map that after receives is null.
	 */
	@Override
	public Map<String, Object> before(Object invoker, Object... params) {
		LogCatUtil.i(tag,"invoke before method.");
		return null;
	}

	/**
	 * Expects the activity as invoker and the MotionEvent as the first parameter; a wrong type
	 * throws inside the try and is only logged.
	 */
	@Override
	public void after(Map<String, Object> state, Object result, Object invoker, Object... params) {
		try {

			Activity activity = (Activity) invoker;
			WeakReference<Activity> weakInstance = new WeakReference<Activity>((Activity) invoker);

			if(null == activity || weakInstance.get() == null){
				LogCatUtil.d(tag,"Activity is null, so break.");
				return;
			}
			// obtain makes a copy, so the tracker works on its own event rather than the
			// framework's instance.
			MotionEvent event = MotionEvent.obtain((MotionEvent) params[0]);
			switch (event.getActionMasked()) {

				// Down only records the start point; nothing is tracked until the matching up.
				case MotionEvent.ACTION_DOWN:
					startTouchX = event.getRawX();
					startTouchY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					touchX = event.getRawX();
					touchY = event.getRawY();

					//使用用户触摸的位移(x/y)，过滤掉抖动
					if((Math.abs(touchX - startTouchX) < 5 && Math.abs(touchY - startTouchY) < 5) && (System.currentTimeMillis() - latestTS >= 5)) {
						// A tap counts only if it moved less than 5 px on both axes, for example
						// down at (100,200) and up at (103,198), and at least 5 ms have passed
						// since the last tracked tap.
						ubtUserActionTracker(activity.getWindow().getDecorView(), event);
						latestTS = System.currentTimeMillis();
					}
					break;
			}

		} catch (Throwable t) {
			LogCatUtil.e(tag, t.getLocalizedMessage(), t);
		}
	}

	public void ubtUserActionTracker(View view, MotionEvent event) {
		try {
			TrackerModle tracker = new TrackerModle(view,event);
			TrackerTask task = new TrackerTask();
			// The view tree is walked here, on the UI thread that changes it; the task only sends.
			task.clickedPath = task.getClickXPath(view, event);
			TaskUtils.executeAsyncTask(task, tracker);
		} catch (Throwable t) {
			LogCatUtil.e("UBTUserActionTracker", SystemUtil.getStackTrace(t));
		}
	}


	private static class TrackerModle {
		private View view;
		private MotionEvent event;
		private TrackerModle(View view, MotionEvent event) {
			this.view = view;
			this.event = event;
		}
		public MotionEvent getMotionEvent() {
			return event;
		}
		public View getView() {
			return view;
		}
	}

	/**
	 * One hit-test step: the view and its 1-based position among its siblings, or 0 when the
	 * parent has a single child, which suppresses the index suffix.
	 */
	private static class ViewInfo {
		private View view;
		private int viewIndex;
		public ViewInfo(View view, int i) {
			this.view = view;
			this.viewIndex = i;
		}
	}

	private static class ViewInfoPath {
		private View view;
		private StringBuilder viewPath;
		public ViewInfoPath() {

		}
		public ViewInfoPath(View view, StringBuilder rlt) {
			this.view = view;
			this.viewPath = rlt;
		}
	}

	/**
	 * clickedPath must be set before the task runs, because doInBackground reads the path from
	 * that field.
	 */
	private static class TrackerTask extends AsyncTask<TrackerModle,Void,Boolean> {

		/* The clicked view's path, read on the UI thread before the task runs */
		private String clickedPath;

		private String getClickViewCustomTag(View clickedView){
			String customTag = "";
			if(null != clickedView){
				if(clickedView.getClass().getName().startsWith("com.facebook.react")){
					int keyId = UBTInitiator.getInstance().getUBTActionTagKeyIdRN();
					if(keyId != 0 && null != clickedView.getTag(keyId)){
						customTag = String.valueOf(clickedView.getTag(keyId));
						if(null != customTag && customTag.length() > 0 && (customTag.length() > tagKeyValueLength)){
							customTag = customTag.substring(0,tagKeyValueLength);
						}
					}

				}else{
					int keyId = UBTInitiator.getInstance().getUBTActionTagKeyId();
					if(keyId != 0 && null != clickedView.getTag(keyId)){
						customTag = String.valueOf(clickedView.getTag(keyId));
						if(null != customTag && customTag.length() > 0 && (customTag.length() > tagKeyValueLength)){
							customTag = customTag.substring(0,tagKeyValueLength);
						}
					}
				}


				if(TextUtils.isEmpty(customTag)){
					return "";
				}else{
					return String.format("[@customLabel=\"%s\"]", customTag);
				}
			}

			return customTag;
		}

		/**
		 * Breadth-first search for the child carrying the android content id, returning that
		 * child's parent; null when no such child exists.
		 */
		private View filterUnuseView(View view){
			List<View> viewList= new ArrayList<>();
			viewList.add(view);
			View rootView = null;

			while(!viewList.isEmpty()){
				View viewChild = viewList.remove(0);
				if (viewChild instanceof ViewGroup) {
					ViewGroup viewGroup = (ViewGroup) viewChild;
					int childCount = viewGroup.getChildCount();
					for(int i = 0; i < childCount;i++){
						View childView = viewGroup.getChildAt(i);
						if(android.R.id.content == childView.getId()) {
							View tvView = childView;
							rootView = (View)tvView.getParent();
							return rootView;
						}else{
							viewList.add(childView);
						}
					}
				}
			}

			return rootView;
		}



		private String getClickXPath(View view, MotionEvent motionEvent) {
			StringBuilder xPathBuilder = new StringBuilder("");
			xPathBuilder.append(userActionPrefixPath);

			try {
				int rawX, rawY;
				int[] clickedViewPostion = new int[2];

				// Only an up action produces a path; any other action returns the bare prefix,
				// which doInBackground skips.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					rawX = (int) motionEvent.getRawX();
					rawY = (int) motionEvent.getRawY();

					View newView = filterUnuseView(view);
					if(null == newView){
						LogCatUtil.e(tag, "Can't find the content view, so using decorView instead!");
						newView = view;
					}

					// When the search starts below the decor view, /DecorView is added by hand;
					// otherwise the decor view is the stack's first entry and names itself.
					if(newView != view){
						xPathBuilder.append("/DecorView");
					}

					Stack<ViewInfo> stack =
							searchClickView(newView, motionEvent, new Stack<ViewInfo>(),0);
					if (stack != null) {
						View clickedView = stack.peek().view;
						String stackInfoStr = stackViewInfoToString(stack);
						xPathBuilder.append(stackInfoStr);

						if (null != clickedView) {

							//获取被点击view的坐标
							clickedView.getLocationOnScreen(clickedViewPostion);
							//点击的坐标
							int ax = PxDipUtil.formatPxToDip(rawX);
							int ay = PxDipUtil.formatPxToDip(rawY);

							// Relative coordinates are the tap minus the clicked view's screen
							// origin, converted to dip: raw x 300 over a view whose left is 100
							// gives formatPxToDip(200).
							int rx = PxDipUtil.formatPxToDip(rawX - clickedViewPostion[0]);
							int ry = PxDipUtil.formatPxToDip(rawY - clickedViewPostion[1]);

							xPathBuilder.append(String.format("[@x=%d][@y=%d][@rx=%d][@ry=%d]",ax, ay, rx, ry));

							//autoTest
							IRecordCaseListener recordCaseListener = RecordCaseManager.getInstance().getRecordCaseListener();

							if(null != recordCaseListener){
								recordCaseListener.startNativeRecord(clickedView,xPathBuilder.toString());
							}

						}
					}
				}
			} catch (Throwable e) {
				LogCatUtil.e(tag,e.getMessage());
			}

			return xPathBuilder.toString();
		}

		private String stackViewInfoToString(Stack<ViewInfo> stack) {
			StringBuilder rlt = new StringBuilder();
			if (stack != null) {
				for (ViewInfo viewInfo : stack) {
					rlt.append("/");
					rlt.append(viewInfo.view.getClass().getSimpleName());
					if (viewInfo.viewIndex != 0) {
						rlt.append(String.format("[%d]", viewInfo.viewIndex));
					}
					String customTag = getClickViewCustomTag(viewInfo.view);
					if(!TextUtils.isEmpty(customTag)){
						rlt.append(customTag);
					}

					rlt.append(getViewTitle(viewInfo.view));
				}
			}

			return rlt.toString();
		}


		/**
		 * Depth-first hit test that pushes each view containing the tap and tries children from
		 * last to first, so later-drawn children are tried first. All calls share one stack, so
		 * childStack is that same stack. The search stops at the first child whose top entry is
		 * clickable, has a click listener or is a TextView. A top entry that matches none of these
		 * is popped unless its class is from the React package. Returns null only when this view
		 * is null or not hit.
		 */
		private Stack<ViewInfo> searchClickView(View view, MotionEvent motionEvent, Stack<ViewInfo> stack, int i) {
			if (view == null) {
				return null;
			} else {
				if (isInView(view, motionEvent)) {
					stack.push(new ViewInfo(view, i));
					if (view instanceof ViewGroup) {

						ViewGroup viewGroup = (ViewGroup) view;
						int viewGroupCount = viewGroup.getChildCount();
						for (int idx = viewGroupCount - 1; idx >= 0; idx--) {

							View childView = viewGroup.getChildAt(idx);
							// In a group of three children, the child at index 2 is recorded as 3;
							// a lone child gets 0.
							int viewIndex = viewGroupCount > 1 ? viewGroup.indexOfChild(childView) + 1 : 0;

							Stack<ViewInfo> childStack = searchClickView(childView, motionEvent, stack, viewIndex);

							if (null != childStack) {
								ViewInfo topView = childStack.peek();
								if (null == topView) {
									continue;
								}
								if((topView.view.hasOnClickListeners() || topView.view.isClickable()) || (topView.view instanceof TextView)){
									return stack;
								}else if(!(topView.view.getClass().getName().startsWith("com.facebook.react"))){
									stack.pop();
								}
							}
						}
						return stack;
					}
					return stack;
				}
			}

			return null;
		}


		/**
		 * Tests the raw screen tap against the view's on-screen rectangle, edges included: a view
		 * at left 100 with width 50 matches x from 100 to 150.
		 */
		private boolean isInView(View view, MotionEvent motionEvent) {
			boolean flag;

			// Neither an invisible nor a gone view can receive the tap.
			if (view == null || view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
				return false;
			} else {
				try {
					float x = motionEvent.getRawX();
					float y = motionEvent.getRawY();
					int[] screenPos = new int[2];
					view.getLocationOnScreen(screenPos);
					int left = screenPos[0];
					int top = screenPos[1];
					int width = view.getWidth();
					int height = view.getHeight();
					flag = (float) left <= x && x <= (float) (left + width) && (float) top <= y && y <= (float) (top + height);
				} catch (Throwable e) {
					flag = false;
					LogCatUtil.e(tag,e.getMessage());
				}
			}
			return flag;
		}



		@Override
		protected Boolean doInBackground(TrackerModle... params) {
			try {
				if (params.length >= 1) {

					// With the action-track switch off, the task reports success without sending
					// anything.
					if (!DispatcherContext.getInstance().switchActionTrack()) {
						return true;
					}

					//获取点击事件X PATH
					String clickedPath = this.clickedPath;
					Map<String, Object> tags = new HashMap<>(4);
					// Invalid case, DecorView maybe not have any children.
					if (!userActionPrefixPath.equals(clickedPath)) {
						tags.put("path", clickedPath);
						tags.put("page", getPage());

						// The source tag comes from container names in the path: /ReactRootView
						// gives crn, /H5WebView gives hybrid, and other paths get no log_from.
						if (clickedPath.contains("/ReactRootView")) {
							tags.put("log_from", "crn");
						}else if(clickedPath.contains("/H5WebView")){
							tags.put("log_from", "hybrid");
						}

						LogCatUtil.d(tag,tags.toString());
						UBTMobileAgent.getInstance().sendEvent("ubt.action", "", "auto", tags);
					}
				}
			} catch (Exception e) {
				LogCatUtil.e(tag,e.getMessage(),e);
				return false;
			}

			return true;
		}

		/**
		 * An EditText reports its hint and any other TextView its text, and a Button is a TextView
		 * too; String.valueOf turns a null hint or text into "null", which counts as non-empty.
		 */
		public String getViewTitle(View view){
			String text = "";
			String title = "";
			if(view instanceof EditText){
				EditText editText = (EditText) view;
				text = String.valueOf(editText.getHint());
			}else if(view instanceof TextView || view instanceof Button){
				TextView textView = (TextView) view;
				text = String.valueOf(textView.getText());
			}

			if(!TextUtils.isEmpty(text)){
				title = String.format("[@title=\"%s\"]", text);
			}

			int maxTitleLen = 500;

			// The 500-character cap applies only outside PRD; in PRD the title keeps its full
			// length.
			if(Environment.PRD != UBTMobileAgent.getInstance().getCurrentEnv() && title.length() > maxTitleLen){
				title = title.substring(0,maxTitleLen);
			}

			return title;
		}

		private String getPage() {
			Map<String, String> pageMap = UBTMobileAgent.getInstance().getCurrentPage();
			return pageMap != null ? pageMap.get("page") : "";
		}
	}


}
