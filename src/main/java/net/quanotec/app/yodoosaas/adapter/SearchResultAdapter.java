/*
 * Shows one flat, mixed list of search results: header and "more" rows carry their label string as
 * source, result rows carry the matched object (User, Notice, BusinessBillList or another source).
 * getItemViewType maps each item's DataType to one of three view types, so the list only hands a
 * row back a recycled view of the same kind, which is what makes the holder cast in getView hold.
 * The adapter is also the item click listener and only reacts once registered on the list.
 * setKeyword should be called before rows bind, because both highlighting and the "more" detail
 * search read the stored keyword.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity;
import net.quanotec.app.yodoosaas.activity.NoticeDetailActivity;
import net.quanotec.app.yodoosaas.activity.SearchActivity;
import net.quanotec.app.yodoosaas.activity.SearchDetailActivity;
import net.quanotec.app.yodoosaas.activity.UserInfoActivity;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.Notice;
import net.quanotec.app.yodoosaas.entity.SearchData;
import net.quanotec.app.yodoosaas.entity.SearchData.DataType;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.ChatHelper;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.KeywordHighlighter;

/**
 * Search results: group headers, "more" rows and result rows with the keyword highlighted. A tapped result opens
 * as the app's own lists open it; "more" opens the detail search of its group.
 */
public class SearchResultAdapter extends ArrayAdapter<SearchData> implements AdapterView.OnItemClickListener {

    /**
     * The three view-type values must stay within 0 to getViewTypeCount() - 1, as the list's
     * recycler requires.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MORE = 1;
    private static final int TYPE_DATA = 2;

    /**
     * Read at bind time to highlight matches and at tap time as the detail search text; null until
     * setKeyword is called.
     */
    private String keyword;

    public SearchResultAdapter(Context context) {
        super(context, 1);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return, since the list
        // keeps one recycle pool per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Every DataType other than Header and More, such as Contact, Message, Notice or Bill,
        // uses the result layout.
        DataType type = getItem(position).getDataType();
        if (type == DataType.Header) return TYPE_HEADER;
        if (type == DataType.More) return TYPE_MORE;
        return TYPE_DATA;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchData data = getItem(position);
        int viewType = getItemViewType(position);
        // Header and "more" rows keep no holder; they look up their single text view on each bind.
        if (viewType != TYPE_DATA) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), viewType == TYPE_HEADER
                        ? R.layout.item_search_header : R.layout.item_search_more, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.tv_text);
            // The cast holds only because header and "more" items store their label string as
            // source.
            text.setText((String) data.getSource());
            return convertView;
        }

        ResultViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_search_result, null);
            holder = new ResultViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ResultViewHolder) convertView.getTag();
        }

        showHighlighted(holder.nickname, data.getNickname());
        showHighlighted(holder.content, data.getContent());
        // Hidden when content is null or empty, so name-only results such as a contact take a
        // single line.
        holder.content.setVisibility(TextUtils.isEmpty(data.getContent()) ? View.GONE : View.VISIBLE);

        // Requires the adapter's context to be a BaseActivity, or the cast throws.
        BaseActivity activity = (BaseActivity) getContext();
        if (data.getDataType() == DataType.Contact) {
            holder.avatar.setVisibility(View.VISIBLE);
            AvatarLoader.showAvatar(activity, (User) data.getSource(), holder.avatar);
        } else if (data.getDataType() == DataType.Message) {
            holder.avatar.setVisibility(View.VISIBLE);
            Notice notice = (Notice) data.getSource();
            // Group conversations and single chats load their avatar through different loader
            // methods, both keyed by the conversation's username.
            if (notice.isGroup()) {
                AvatarLoader.loadAvatar(activity, notice.getUsername(), holder.avatar);
            } else {
                AvatarLoader.load(activity, notice.getUsername(), holder.avatar);
            }
        } else {
            // Rows other than contacts and messages show no avatar; visibility is reset on every
            // bind because the row may have been recycled from a contact or message.
            holder.avatar.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the clicked list, so the position is taken as the list reports
        // it.
        SearchData data = (SearchData) parent.getItemAtPosition(position);
        BaseActivity activity = (BaseActivity) getContext();
        Bundle bundle = new Bundle();
        switch (data.getDataType()) {
            case More:
                // the rows above a "more" row are results of its group, whose kind names the detail search
                SearchData above = (SearchData) parent.getItemAtPosition(position - 1);
                // The group's DataType name must equal a SearchActivity.ContentType constant name,
                // or valueOf throws IllegalArgumentException; a Contact row above, for example,
                // asks for the constant named Contact.
                bundle.putSerializable("content_type", SearchActivity.ContentType.valueOf(above.getDataType().name()));
                bundle.putBoolean("is_detail", true);
                bundle.putString("search_text", keyword);
                // Started for a result with request code 0, so the search screen is told when the
                // detail search closes.
                activity.openActivityForResult(SearchDetailActivity.class, bundle, 0);
                break;
            case Contact:
                // A contact opens its profile screen, identified by the user's chat id.
                bundle.putString("easemobId", ((User) data.getSource()).getEasemobId());
                activity.openActivity(UserInfoActivity.class, bundle);
                break;
            case Message:
                Notice notice = (Notice) data.getSource();
                // A message opens its conversation, as a group chat when the notice is a group and
                // as a single chat otherwise.
                ChatHelper.startChat(activity, notice.getUsername(),
                        notice.isGroup() ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
                break;
            case Notice:
                // The notice is handed over as a JSON string, not as an object.
                bundle.putString("notice", JsonUtils.toJson(data.getSource()));
                activity.openActivity(NoticeDetailActivity.class, bundle);
                break;
            case Bill:
                BusinessBillList bill = (BusinessBillList) data.getSource();
                // Opens the bill's detail from its type, uuid, update time, creator and approval
                // status in the common viewing mode, with null for the last argument.
                BillCateController.getInstance(activity).openBillDetail(activity, bill.getType(), bill.getUuid(),
                        bill.getUpdatedOn(), bill.getCreateBy(), bill.getBillApprovalStatus(),
                        BaseBillDetailActivity.LookType.COMMON, null);
                break;
            default:
                // Header rows and any other type do nothing when tapped.
                break;
        }
    }

    /** Shows the text with the keyword coloured, or plain when the keyword is not in it. */
    private void showHighlighted(TextView view, String text) {
        // A null result falls back to the raw text; otherwise the returned string is parsed as
        // HTML, so its markup decides how the keyword looks.
        String html = KeywordHighlighter.highlight(getContext(), keyword, text);
        if (html == null) {
            view.setText(text);
        } else {
            view.setText(Html.fromHtml(html));
        }
    }

    /**
     * Used only for the result layout; header and "more" rows have none.
     */
    static class ResultViewHolder {
        ImageView avatar;
        TextView nickname, content;
    }
}
