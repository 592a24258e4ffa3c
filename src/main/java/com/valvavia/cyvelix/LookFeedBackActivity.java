/*
 * Lists the user's tickets page by page, creates new text-only tickets and links to their detail
 * screen and to online chat. Every load goes through sendRequest and lands in showTickets, which
 * clears the list for page 1 and appends otherwise. nextPage and the loading flag decide when
 * onScroll may ask for more. The first load is made not in setUpData but in onResume, which also
 * reloads page 1 each time the screen comes back; a created ticket reloads page 1 too.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.cyvelix.model.Requester;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 我的反馈：当前用户提交的工单列表（分页），点一条打开它的对话；底部写一条新工单，右上角进入在线客服。 */
public class LookFeedBackActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView imgBack;
    private TextView tvTitle;
    private TextView tvChat;
    private EditText etContent;
    private TextView tvSubmit;
    private ListView listView;
    /**
     * Shared with TicketAdapter, which reads it directly; it is changed only on the UI thread.
     */
    private final List<Requester> list = new ArrayList<>();
    private TicketAdapter adapter;
    /**
     * 1 means start over; a value above 1 is the server's next page and lets scrolling load more.
     */
    private int nextPage = 1;
    /**
     * Set while a request is out, so onScroll, which fires many times per scroll, sends only one.
     */
    private boolean loading;

    @Override
    protected String getLayoutName() {
        return "kf5_activity_look_feed_back";
    }

    @Override
    protected void initView() {
        imgBack = (ImageView) getWidgetByID("kf5_return_img");
        imgBack.setOnClickListener(this);
        tvTitle = (TextView) getWidgetByID("kf5_title");
        tvTitle.setText("我的反馈");
        listView = (ListView) getWidgetByID("kf5_look_feed_back_listview");
        tvChat = (TextView) getWidgetByID("kf5_look_feed_back_chat");
        tvChat.setOnClickListener(this);
        ViewGroup layoutBottom = (ViewGroup) getWidgetByID("kf5_bottom_layout");
        // The bottom bar reuses the reply layout of the ticket detail screen.
        layoutBottom.addView(getLayoutInflater().inflate(getResLayoutID("kf5_order_detail_bottom_layout"), null, false));
        // a new ticket is text only: the attachment picker of a reply is not offered here
        getWidgetByID("kf5_activity_feed_back_choice_img").setVisibility(View.GONE);
        etContent = (EditText) getWidgetByID("kf5_activity_feed_back_content");
        tvSubmit = (TextView) getWidgetByID("kf5_activity_feed_back_submit");
        tvSubmit.setOnClickListener(this);
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        adapter = new TicketAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for when the last row shows and the server gave one.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && nextPage > 1 && !loading) {
                    // e.g. 20 rows with rows 14 to 20 visible gives 13 + 7 >= 20, so page nextPage
                    // is asked for, once loading is false.
                    sendRequest(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a ticket shows its new state.
        if (adapter != null) {
            // adapter is null until setUpData has run, so the first page is loaded here rather
            // than there, and every later resume reloads from page 1.
            nextPage = 1;
            sendRequest(true);
        }
    }

    private void sendRequest(boolean showDialog) {
        // Both callbacks clear loading, so a failed page can be tried again by scrolling.
        loading = true;
        // The page is captured so showTickets clears the list only for a page-1 request, whatever
        // nextPage holds when the answer arrives.
        final int page = nextPage;
        HttpRequestManager.getInstance(activity).sendGetTicketListRequest(activity, 1, page,
                new HttpSubscriber(activity, showDialog, "", new HttpResultCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        showTickets(page, response);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                showInternetErrorToast();
                            }
                        });
                    }
                }));
    }

    private void showTickets(final int page, final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before parsing so an error answer or a parse failure does not block
                // later requests.
                loading = false;
                try {
                    JSONObject object = new JSONObject(response);
                    // A non-zero error shows the server message and keeps the earlier rows and
                    // nextPage.
                    if (object.has("error") && object.optInt("error") != 0) {
                        showInternetRequestNotOkDialog(object.optString("message"));
                        return;
                    }
                    if (page == 1) {
                        list.clear();
                    }
                    JSONArray requests = KFSDKEntityBuilder.safeArray(object, "requests");
                    if (requests != null) {
                        for (int i = 0; i < requests.length(); i++) {
                            // Each entry is rebuilt from its JSON text; entries the builder
                            // rejects with null are skipped.
                            Requester requester = ModelManager.getInstance().buildRequester(requests.getJSONObject(i).toString());
                            if (requester != null) {
                                list.add(requester);
                            }
                        }
                    }
                    // The server's next_page decides whether scrolling loads more; a value of 1 or
                    // less stops it.
                    nextPage = KFSDKEntityBuilder.safeInt(object, "next_page");
                    adapter.notifyDataSetChanged();
                    if (list.isEmpty()) {
                        showToast("暂无反馈");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showInternetRequestNotOkDialog(null);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The plain ListView has no header, so position indexes list directly.
        Requester requester = adapter.getItem(position);
        Intent intent = new Intent(activity, FeedBackDetailsActivity.class);
        // FeedBackDetailsActivity gets the id as text, not as a number.
        intent.putExtra("id", String.valueOf(requester.getId()));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        } else if (v == tvChat) {
            startActivityWithoutExtras(ZaldaRixActivity.class);
        } else if (v == tvSubmit) {
            String content = etContent.getText().toString().trim();
            // The text is trimmed first, so whitespace-only input only shows the kf5_input_content
            // message.
            if (TextUtils.isEmpty(content)) {
                showToast(getResString("kf5_input_content"));
                return;
            }
            createTicket(content);
        }
    }

    /** Writes a new ticket (its title is its text); the list then shows it. */
    private void createTicket(String content) {
        Map<String, String> params = new HashMap<>();
        params.put("title", content);
        params.put("content", content);
        HttpRequestManager.getInstance(activity).sendCreateTicketRequest(activity, params, new HttpRequestCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A server error keeps the typed text so it can be sent again.
                            if (object.has("error") && object.optInt("error") != 0) {
                                showInternetRequestNotOkDialog(object.optString("message"));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showInternetRequestNotOkDialog(null);
                            return;
                        }
                        // Only an accepted ticket clears the box; page 1 is then reloaded without
                        // a dialog.
                        etContent.setText("");
                        nextPage = 1;
                        sendRequest(false);
                    }
                });
            }

            @Override
            public void onFailure(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request keeps the typed text as well.
                        showInternetErrorToast();
                    }
                });
            }
        });
    }

    /**
     * Builds each row in code as a vertical LinearLayout whose child 0 is the title and child 1
     * the status and time line; getView depends on that order.
     */
    private class TicketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Requester getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions; the list has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is always one built below, so the cast and the child indexes hold.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                // 12 dp in pixels, truncated; e.g. density 2.0 gives 24 px of padding on each
                // side.
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                TextView title = new TextView(activity);
                title.setTextSize(16);
                title.setTextColor(Color.parseColor("#333333"));
                row.addView(title);
                TextView info = new TextView(activity);
                info.setTextSize(13);
                info.setTextColor(Color.parseColor("#888888"));
                row.addView(info);
            }
            // Child 0 gets the title and child 1 the status and update time with two spaces
            // between, nulls shown as empty; e.g. status "open" and no time gives "open  ".
            Requester requester = getItem(position);
            ((TextView) row.getChildAt(0)).setText(requester.getTitle());
            ((TextView) row.getChildAt(1)).setText((requester.getStatus() == null ? "" : requester.getStatus())
                    + "  " + (requester.getUpdated_at() == null ? "" : requester.getUpdated_at()));
            return row;
        }
    }
}
