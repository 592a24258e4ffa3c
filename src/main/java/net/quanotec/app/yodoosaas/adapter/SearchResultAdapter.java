package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.Notice;
import net.quanotec.app.yodoosaas.entity.SearchData;
import net.quanotec.app.yodoosaas.entity.SearchData.DataType;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.KeywordHighlighter;

/**
 * Search results: group headers, "more" rows and result rows with the keyword highlighted.
 */
public class SearchResultAdapter extends ArrayAdapter<SearchData> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MORE = 1;
    private static final int TYPE_DATA = 2;

    private String keyword;

    public SearchResultAdapter(Context context) {
        super(context, 1);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        DataType type = getItem(position).getDataType();
        if (type == DataType.Header) return TYPE_HEADER;
        if (type == DataType.More) return TYPE_MORE;
        return TYPE_DATA;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchData data = getItem(position);
        int viewType = getItemViewType(position);
        if (viewType != TYPE_DATA) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), viewType == TYPE_HEADER
                        ? R.layout.item_search_header : R.layout.item_search_more, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.tv_text);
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
        holder.content.setVisibility(TextUtils.isEmpty(data.getContent()) ? View.GONE : View.VISIBLE);

        BaseActivity activity = (BaseActivity) getContext();
        if (data.getDataType() == DataType.Contact) {
            holder.avatar.setVisibility(View.VISIBLE);
            AvatarLoader.showAvatar(activity, (User) data.getSource(), holder.avatar);
        } else if (data.getDataType() == DataType.Message) {
            holder.avatar.setVisibility(View.VISIBLE);
            Notice notice = (Notice) data.getSource();
            if (notice.isGroup()) {
                AvatarLoader.loadAvatar(activity, notice.getUsername(), holder.avatar);
            } else {
                AvatarLoader.load(activity, notice.getUsername(), holder.avatar);
            }
        } else {
            holder.avatar.setVisibility(View.GONE);
        }
        return convertView;
    }

    /** Shows the text with the keyword coloured, or plain when the keyword is not in it. */
    private void showHighlighted(TextView view, String text) {
        String html = KeywordHighlighter.highlight(getContext(), keyword, text);
        if (html == null) {
            view.setText(text);
        } else {
            view.setText(Html.fromHtml(html));
        }
    }

    static class ResultViewHolder {
        ImageView avatar;
        TextView nickname, content;
    }
}
