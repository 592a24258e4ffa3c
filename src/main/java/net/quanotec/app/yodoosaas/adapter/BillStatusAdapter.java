/*
 * Renders an approval workflow as a vertical timeline of ApprovalNode rows, optionally with
 * checkboxes for picking executors. getView builds each row's name and avatar from the node's
 * executor or from its candidates. ApprovalController maps the node's conclusion to an
 * ApprovalStatus and also supplies the text, colour, icon and background. Rows also read their
 * neighbours: the previous node decides whether a step not yet reached is shown as in approval,
 * and the next node names who a step was passed to. Selection state lives in adapter fields and is
 * changed by setSelectMode, setSelection and by checkbox clicks on other users' rows, each click
 * redrawing the list.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.ApprovalNode;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.UserApply;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * Raw ArrayAdapter: items are stored as Object and cast back to ApprovalNode in getNodeAt.
 */
public class BillStatusAdapter extends ArrayAdapter {
    private boolean selectable;
    private boolean multiSelect;
    private User selectedUser;
    /**
     * -1 means no row is picked; it is used in single-select mode together with selectedUser.
     */
    private int selectedPosition = -1;
    /**
     * When true, steps keep their NOT_ARRIVED status instead of being promoted to in approval.
     */
    private boolean ignoreNotArrived;

    public BillStatusAdapter(Context context) {
        super(context, 1);
    }

    /**
     * Out-of-range positions return null instead of throwing, which lets getView probe position -
     * 1 and position + 1 at the ends of the list.
     */
    public ApprovalNode getNodeAt(int position) {
        if (position < 0 || position >= getCount())
            return null;
        return (ApprovalNode) super.getItem(position);
    }

    /**
     * Goes through getNodeAt, so ArrayAdapter callers get the same null result for out-of-range
     * positions.
     */
    @Override
    public Object getItem(int i) {
        return getNodeAt(i);
    }

    /**
     * Executor ids ticked in multi-select mode; null until setSelectMode is first called with
     * multi set to true.
     */
    private List<Integer> selectedIds;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        BillStatusViewHolder holder;
        if (convertView == null) {
            view = View.inflate(getContext(), R.layout.item_bill_status,
                    null);
            holder = new BillStatusViewHolder();
            holder.lineTop = view.findViewById(R.id.line_top);
            holder.lineBottom = view.findViewById(R.id.line_bottom);
            holder.statusIcon = (ImageView) view.findViewById(R.id.iv_status);
            holder.passToIcon = (ImageView) view
                    .findViewById(R.id.iv_pass_to);
            holder.reasonLayout = view.findViewById(R.id.ll_reason);
            holder.contentLayout = view.findViewById(R.id.ll_content);
            holder.passToInfoLayout = view
                    .findViewById(R.id.ll_pass_to_info);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.position = (TextView) view
                    .findViewById(R.id.tv_position);
            holder.time = (TextView) view.findViewById(R.id.tv_time);
            holder.status = (TextView) view.findViewById(R.id.tv_status);
            holder.permission = (TextView) view
                    .findViewById(R.id.tv_permission);
            holder.reason = (TextView) view.findViewById(R.id.tv_reason);
            holder.passToTime = (TextView) view
                    .findViewById(R.id.tv_pass_to_time);
            holder.passToInfo = (TextView) view
                    .findViewById(R.id.tv_pass_to_info);
            holder.passToPosition = (TextView) view.findViewById(R.id.tv_pass_to_position);
            holder.checkbox = (CheckedTextView) view.findViewById(android.support.design.R.id.checkbox);
            view.setTag(holder);
        } else {
            holder = (BillStatusViewHolder) convertView.getTag();
            view = convertView;
        }
        // Timeline connectors: the first row hides its top line, the last row hides its bottom
        // line, and middle rows show both.
        if (position == 0) {
            holder.lineTop.setVisibility(View.INVISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) {
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.INVISIBLE);
        } else {
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
        }
        // A single row is both first and last, and the first branch made its bottom line visible,
        // so it is removed here.
        if (getCount() == 1) {
            holder.lineBottom.setVisibility(View.GONE);
        }
        ApprovalNode node = getNodeAt(position);
        int userId = node.getExecutorId();
        User user = node.getExecutor();
        UserDao2 userDao = UserDao2.getInstance(getContext());
        int conclusion = node.getConclusion();
        String stepName = node.getStepName();
        String avatar = null;
        String name = null;
        // The assigned executor's remark and small avatar are used first; otherwise the label is
        // built from the candidate list.
        if (user != null) {
            avatar = user.getAvatarSmall();
            name = user.getRemark();
        } else {
            List<UserApply> candidates = node.getCandidates();
            if (candidates != null && candidates.size() > 0) {
                // Names are joined with commas and cut off after three. For candidates A, B, C, D,
                // E the loop appends "A", ",B" and ",C", then at i = 3 appends the comma and
                // "...", giving "A,B,C,...". A null entry adds an empty name.
                StringBuilder nameB = new StringBuilder();
                for (int i = 0; i < candidates.size(); i++) {
                    if (i != 0) {
                        nameB.append(",");
                    }
                    UserApply userApply = candidates.get(i);
                    // The avatar comes only from the first candidate, and is an empty string when
                    // that entry is null.
                    if (i == 0 && TextUtils.isEmpty(avatar)) {
                        if (userApply != null) {
                            avatar = userApply.getAvatarSmall();
                        } else {
                            avatar = "";
                        }
                    }
                    if (i > 2) {
                        nameB.append("...");
                        break;
                    }
                    nameB.append(userApply != null ? userApply.getNickname() : "");
                }
                name = nameB.toString();
            }
        }
        ApprovalController controller = ApprovalController.getInstance(getContext());
        // The adapter's context must be a BaseActivity; any other Context makes this cast throw
        // ClassCastException.
        AvatarLoader.displayAvatar((BaseActivity) getContext(),
                avatar, holder.avatar, R.drawable.quanotec_img_user_def_avatar);
        ApprovalController.ApprovalStatus status = controller.getStatus(conclusion);
        ApprovalController.ApprovalStatus lastStatus;
        // A step not reached yet is shown as in approval once the previous step has been handled
        if (!ignoreNotArrived) {
            if (status == ApprovalController.ApprovalStatus.NOT_ARRIVED) {
                // The first row is never promoted because it has no previous step; if the previous
                // step is REFUSE or NOT_ARRIVED, this step stays NOT_ARRIVED.
                if (position != 0) {
                    ApprovalNode lastStep = getNodeAt(position - 1);
                    if (lastStep != null) {
                        lastStatus = controller.getStatus(lastStep.getConclusion());
                        if (lastStatus != ApprovalController.ApprovalStatus.REFUSE
                                && lastStatus != ApprovalController.ApprovalStatus.NOT_ARRIVED) {
                            status = ApprovalController.ApprovalStatus.APPROVALING;
                            // conclusion is rewritten as well, so the text, colour, icon and
                            // background lookups below all follow the promoted status rather than
                            // the stored one.
                            conclusion = status.getValue();
                        }
                    }
                }
            }
        }
        holder.name.setText(name);
        holder.position.setText(stepName);
        holder.passToPosition.setText(stepName);
        holder.time.setText(DateFormats.DATE_TIME_FORMAT.format(node
                .getUpdatedOn()));
        holder.time
                .setVisibility(conclusion == 0 || conclusion == -1 ? View.GONE : View.VISIBLE);
        holder.status.setText(controller.getStatusText(conclusion));
        holder.status.setTextColor(controller.getStatusColor(conclusion));
        holder.permission.setText(getContext().getString(
                R.string.lable_limit_amount,
                DateFormats.AMOUNT_FORMAT.format(node
                        .getAmountLimit())));
        String history = node.getApproval();
        holder.reason.setText(getContext().getString(
                R.string.lable_reason_, history));
        // The reason is shown only when the node has approval text and the step is not a pass-on.
        boolean showReason = !TextUtils.isEmpty(history)
                && status != ApprovalController.ApprovalStatus.PASS_TO;
        holder.reasonLayout.setVisibility(showReason ? View.VISIBLE
                : View.GONE);
        holder.statusIcon.setImageResource(controller.getStatusIcon(conclusion));
        holder.contentLayout.setBackgroundResource(controller
                .getStatusBackground(conclusion));
        if (status == ApprovalController.ApprovalStatus.PASS_TO) {
            holder.passToIcon.setVisibility(View.VISIBLE);
            holder.passToInfoLayout.setVisibility(View.VISIBLE);
            // The recipient is the executor of the next node, looked up in UserDao2. On the last
            // row there is no next node, so id 0 is looked up, and a user that is not found gives
            // an empty name.
            ApprovalNode nextNode = getNodeAt(position + 1);
            User nextUser = userDao.findUserById(nextNode != null ? nextNode
                    .getExecutorId() : 0);
            holder.passToTime.setText(DateFormats.DATE_TIME_FORMAT
                    .format(node.getCreatedOn()));
            holder.passToInfo.setText(getContext().getString(
                    R.string.lable_some_one_pass_to_some_one, name,
                    nextUser != null ? nextUser.getRemark() : ""));
        } else {
            holder.passToIcon.setVisibility(View.INVISIBLE);
            holder.passToInfoLayout.setVisibility(View.GONE);
            holder.passToTime.setText(null);
            holder.passToInfo.setText(null);
        }
        holder.permission.setVisibility(View.INVISIBLE);
        if (status == ApprovalController.ApprovalStatus.SUBMITED) {
            holder.position.setVisibility(View.GONE);
            holder.passToPosition.setVisibility(View.GONE);
        } else {
            holder.position.setVisibility(View.VISIBLE);
            holder.passToPosition.setVisibility(View.GONE);
        }
        holder.passToIcon.setVisibility(View.INVISIBLE);
        // The signed-in user's own row gets a different check drawable and is disabled, so users
        // cannot select themselves.
        int currentUserId = userDao.getCurrentUser().getId();
        if (currentUserId == userId) {
            holder.checkbox.setCheckMarkDrawable(R.drawable.dx_checkbox_false);
        } else {
            holder.checkbox.setCheckMarkDrawable(R.drawable.checkbox_bg_selector);
        }
        holder.checkbox.setEnabled(currentUserId != userId);
        holder.checkbox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        if (multiSelect) {
            // Multi mode checks by executor id alone, so every row whose id is selected shows as
            // checked. Single mode also requires the stored position, so only one row is checked
            // even if the same user appears twice.
            holder.checkbox.setChecked(selectedIds != null && selectedIds.contains(userId));
        } else {
            holder.checkbox.setChecked(selectedUser != null && selectedUser.getId() == userId && position == selectedPosition);
        }
        // The listener captures this row's userId, user and position, and is replaced on every
        // bind because views are recycled.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentUserId == userId) {
                    return;
                }
                // Multi mode toggles the id in selectedIds, which setSelectMode created. remove
                // uses Integer.valueOf so the id is removed by value instead of being read as a
                // list index.
                if (multiSelect) {
                    if (selectedIds.contains(userId)) {
                        selectedIds.remove(Integer.valueOf(userId));
                    } else {
                        selectedIds.add(userId);
                    }
                } else {
                    // Single mode overwrites the previous pick.
                    selectedUser = user;
                    selectedPosition = position;
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Turning selection off clears the single pick, and switching to multi creates or empties
     * selectedIds, so earlier ticks do not carry over. Each call redraws the list.
     */
    public void setSelectMode(boolean selectable, boolean multi) {
        this.selectable = selectable;
        this.multiSelect = multi;
        if (!selectable) {
            selectedUser = null;
            selectedPosition = -1;
        }
        if (multi) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelectable() {
        return selectable;
    }

    public User getSelectedUser() {
        return selectedUser;
    }

    /**
     * Triggers no redraw; the checkbox shows the new pick the next time rows are bound.
     */
    public void setSelection(User selected, int position) {
        this.selectedUser = selected;
        this.selectedPosition = position;
    }

    /**
     * Returns the list the adapter itself changes, not a copy; it is null if multi mode was never
     * turned on.
     */
    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Takes effect the next time rows are bound, since no redraw is triggered here.
     */
    public void setIgnoreNotArrived(boolean ignoreNotArrived) {
        this.ignoreNotArrived = ignoreNotArrived;
    }

    static class BillStatusViewHolder {
        View lineTop;
        View lineBottom;
        ImageView statusIcon;
        ImageView passToIcon;
        View reasonLayout;
        View contentLayout;
        View passToInfoLayout;
        ImageView avatar;
        TextView name;
        TextView position;
        TextView time;
        TextView status;
        TextView permission;
        TextView reason;
        TextView passToTime;
        TextView passToInfo;
        TextView passToPosition;
        CheckedTextView checkbox;
    }
}
