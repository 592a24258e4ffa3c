/*
 * Shows the approval trail of one bill, lets an approver agree, refuse or pass the bill on, and
 * lets the user chat with people on the trail. initData reads the intent extras, fixes
 * approvalMode and calls onRefresh, which asks BillApi for the nodes with this activity as the
 * callback. onSuccess2, or an error with code 1004, leads to showApprovalNodes, which prepends a
 * submitter node, gathers the next step's candidates and highlights one person. An action button
 * first stores approvalAction; the input dialog's positive button, or a contact result with code
 * 36, then submits it, while code 37 sends an inform. Select mode swaps checkedLayout in for
 * approvalLayout and is left through back or openChat.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.easemob.chat.EMMessage.ChatType;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity.LookType;
import net.quanotec.app.yodoosaas.adapter.BillStatusAdapter;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.ApiResponse.ResponseCallback;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.dateformat.DateFormats.BillStatus;
import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.controller.ApprovalController.ApprovalStatus;
import net.quanotec.app.yodoosaas.controller.BillCateController.BillCate;
import net.quanotec.app.yodoosaas.controller.GroupController.GroupType;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.ApprovalNode;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.UserApply;
import net.quanotec.app.yodoosaas.util.ChatHelper;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ApplyUserDialog;
import net.quanotec.app.yodoosaas.view.ApplyUserDialog.UserSelectListener;
import net.quanotec.app.yodoosaas.view.InputDialog;
import net.quanotec.app.yodoosaas.view.PassToPopup;
import net.quanotec.app.yodoosaas.view.SendDialog;

/**
 * Acts as its own listener for the input dialog, pull-to-refresh, button clicks and list
 * scrolling, and as the ResultCallback that receives the result of loadApprovalNodes.
 */
public class BillStatusActivity extends BaseActivity implements
        DialogInterface.OnClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AbsListView.OnScrollListener, ResultCallback {

    @ViewInject(R.id.lv_bill_status)
    private ListView listView;

    @ViewInject(R.id.refresh_status)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.ll_approval)
    private View approvalLayout;

    @ViewInject(R.id.fl_checked)
    private View checkedLayout;

    /* 重新编辑按钮,供出差申请单使用 */
    @ViewInject(R.id.btn_bill_reset_eidt)
    private Button resetEditButton;


    private BillStatusAdapter adapter;

    private PassToPopup passToPopup;
    private InputDialog approvalDialog;
    private SendDialog sendDialog;

    private String billUuid;
    /**
     * Set by the agree, pass-to and refuse buttons before any dialog opens, and read later by both
     * submit paths, so it holds the most recently pressed action.
     */
    private ApprovalStatus approvalAction;
    private BillStatus status;
    /**
     * True only when the screen was opened with a non-COMMON look type for a bill that is neither
     * approved nor in inform status; it decides the title and whether approvalLayout comes back
     * after select mode ends.
     */
    private boolean approvalMode;
    private boolean selfInApprovalChain;
    /**
     * Rebuilt on every load by showApprovalNodes from the step that follows the current user's
     * node; its size decides how the positive dialog button picks an applicant.
     */
    private List<UserApply> candidates = new ArrayList<>();//单据审批下的所有候选人

    /**
     * Static, so every instance shares it; findCurrentApprover clears it on each call and refills
     * it with each resolved executor other than the current user, keyed by chat id.
     */
    private static final Map<String, User> usersByEasemobId = new HashMap<String, User>();

    //回调函数
    @Override
    public void onSuccess2(Object response) {
        // The response is cast without a check, so loadApprovalNodes must deliver a List of
        // ApprovalNode.
        showApprovalNodes((List<ApprovalNode>) response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_status);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new BillStatusAdapter(this);
        passToPopup = new PassToPopup(this);
        approvalDialog = new InputDialog(this);
        sendDialog = new SendDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.setBackTitleRes(R.string.back);
        getRightImageButton().setImageResource(R.drawable.draw_start_chat_white);

        listView.setAdapter(adapter);

        //获取从上个界面传递过来的参数
        final Bundle data = getIntentBundle();
        /**
         * 判断lookType在不在,在就赋值,不在就赋值common
         */
        LookType lookType = (LookType) data.getSerializable("lookType");
        // A missing lookType extra counts as COMMON, which makes approvalMode false whatever the
        // status is.
        if (lookType == null) {
            lookType = LookType.COMMON;
        }
        status = (BillStatus) data.getSerializable("status");
        approvalMode = lookType != LookType.COMMON &&
                status != BillStatus.STATUS_APPROVED &&
                status != BillStatus.STATUS_INFORM;
        // The bill type also serves as an index into bill_type_name; for example, type 2 shows the
        // third name. The default -1 selects the generic status title instead.
        int type = data.getInt("type", -1);
        /**
         * 如果给界面传递过来的approvalMode为false，即不是审批状态
         */
        if (!approvalMode) {
            String[] billNames = getResources().getStringArray(
                    R.array.bill_type_name);
            setTitle(type == -1 ? getString(R.string.title_bill_status)
                    : billNames[type]);
        } else {
            setTitle(R.string.leble_approve_status);
        }
        /**
         * 根据approvalMode是否为审批方式，执行相应的操作
         * 如果为true显示审批控制界面，
         * 如果为false隐藏审批控制界面
         */
        approvalLayout.setVisibility(approvalMode ? View.VISIBLE : View.GONE);
        billUuid = data.getString("uuid");
        // billUuid has to be stored before onRefresh below, because the load request sends it.
        passToPopup.setBillUuid(billUuid);
        //加载审批节点
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        approvalDialog.setOnButtonClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * 多选按钮
     */
    @Override
    public void onRightIbClick(View view) {
        super.onRightIbClick(view);
        // If select mode is already on, the button does nothing, so select mode is never entered
        // twice.
        if (adapter.isSelectable()) {
            return;
        }
        checkedLayout.setVisibility(View.VISIBLE);
        approvalLayout.setVisibility(View.GONE);
        adapter.setSelectMode(true, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty selection returns without sending any request.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        final String[] contactNumbers = ContactPicker.getSelected(data);
        if (contactNumbers == null || contactNumbers.length == 0) {
            return;
        }

        final UserDao2 userDao = UserDao2.getInstance(this);
        final StringBuilder builder = new StringBuilder();
        User user;
        switch (requestCode) {
            // Pass-to result: only the first picked contact becomes the transfer target. The
            // remark is the current time followed by a text naming the current user and the
            // target, and -1 is sent as the applicant.
            case 36:
                user = userDao.findUser(contactNumbers[0]);
                final String approvalRemark = DateFormats.DATE_FORMAT.format(new Date()) + " "
                        + getString(R.string.lable_some_one_pass_to_some_one,
                        userDao.getCurrentUser().getNickname(), user.getNickname());
                submitApproval(billUuid, approvalAction, approvalRemark,
                        user.getId(), -1);
                break;

            // Inform result: the ids of all picked contacts are joined with commas; for example,
            // contacts that resolve to ids 5 and 9 give "5,9".
            case 37:
                int length = contactNumbers.length;
                for (int i = 0; i < length; i++) {
                    if (i != 0) {
                        builder.append(",");
                    }
                    user = userDao.findUser(contactNumbers[i]);
                    builder.append(user.getId());
                }
                submitInform(billUuid, builder.toString());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A null member list is passed here, while btn_save passes the selected ids.
            case R.id.btn_all: // 拉人
                createBillGroup(null);
                break;

            case R.id.btn_save:
                // In multi-select the chosen ids form a bill group; otherwise the one selected
                // user gets a direct chat. Both branches stop with a toast when nothing is
                // selected.
                if (adapter.isMultiSelect()) {
                    final List<Integer> users = adapter.getSelectedIds();
                    if (users == null || users.size() < 1) {
                        showToast(R.string.toast_please_choose_user);
                        return;
                    }
                    createBillGroup(users);
                } else {
                    final User user = adapter.getSelectedUser();
                    if (user == null) {
                        showToast(R.string.toast_please_choose_user);
                        return;
                    }
                    openChat(user.getEasemobId());
                }
                break;

            // Closes the send dialog and then enters the same select mode as the right button.
            case R.id.btn_single:
                sendDialog.dismiss();
                checkedLayout.setVisibility(View.VISIBLE);
                approvalLayout.setVisibility(View.GONE);
                adapter.setSelectMode(true, true);
                break;

            case R.id.btn_agree: // 通过
                approvalAction = ApprovalStatus.AGREE;
                approvalDialog.setTitle(R.string.lable_approval_argee);
                approvalDialog.setDefaultContent(R.string.lable_approval_argee_def_content);
                approvalDialog.show();
                break;

            case R.id.btn_pass_to: // 转审批
                // Pass-to opens no input dialog; this stored action is submitted later from the
                // code 36 branch of onActivityResult.
                approvalAction = ApprovalStatus.PASS_TO;
                passToPopup.showAsDropDown(approvalLayout);
                break;

            case R.id.btn_refuse: // 拒绝
                approvalAction = ApprovalStatus.REFUSE;
                approvalDialog.setTitle(R.string.lable_approval_required);
                approvalDialog.setDefaultContent(R.string.lable_approval_required_def_content);
                approvalDialog.show();
                break;
        }
    }

    /**
     * 下拉刷新事件
     * 调用网络请求
     */
    @Override
    public void onRefresh() {
        // Called from initData and by pull-to-refresh; the answer comes back through onSuccess2 or
        // onError2.
        BillApi.getInstance(this).loadApprovalNodes(billUuid, this);
    }

    public void showApprovalNodes(List<ApprovalNode> response) {
        // Ends any pull-to-refresh spinner and drops the previous rows before the list is rebuilt.
        refreshLayout.setRefreshing(false);
        adapter.clear();

        final Bundle data = getIntentBundle();
        // The submitter's node is built from the intent extras createBy, time, proposer and avatar
        // and then added to the server's node list.
        final int createBy = data.getInt("createBy");
        final String operatorName = data.getString("proposer");
        final String operatorIcon = data.getString("avatar");
        final ApprovalNode submitNode = new ApprovalNode();
        submitNode.setConclusion(ApprovalStatus.SUBMITED.getValue());
        submitNode.setUpdatedOn(data.getLong("time"));
        submitNode.setExecutorId(createBy);

        UserDao2 userDao = UserDao2.getInstance(this);
        User creator = userDao.findUserById(createBy);
        int userId = userDao.getCurrentUser().getId();
        boolean submitByMyself = userId == createBy;

        candidates.clear();
        // Stays -1 until the scan meets a node executed by the current user; it then takes that
        // node's next step id, so only nodes of the following step are read.
        int currentStepId = -1;

        // Example: if the user's node points to next step 3, a later step-3 node with no executor
        // but with candidates A and B adds both, and the scan goes on. A step-3 node with executor
        // C adds C and ends the scan. If the user executes no node, candidates stay empty unless
        // some node has step id -1.
        for (ApprovalNode node : response) {
            final int ex = node.getExecutorId();
            final int stepId = node.getStepId();

            if (ex == userId) {
                currentStepId = node.getNextStepId();
            }
            if (stepId != currentStepId) {
                continue;
            }
            User executor = node.getExecutor();
            if (executor == null) {
                List<UserApply> candidatesArr = node.getCandidates();
                if (candidatesArr != null) {
                    candidates.addAll(candidatesArr);
                }
                continue;
            } else {
                UserApply user = new UserApply();
                user.setId(executor.getId());
                // The executor's remark is used as the candidate's nickname, and its step name as
                // the position name.
                user.setNickname(executor.getRemark());
                user.setAvatarSmall(executor.getAvatarSmall());
                user.setPosition(executor.getPosition());
                user.setPositionName(executor.getStepName());
                user.setMobile(executor.getMobile());
                user.setEmail(executor.getEmail());
                user.setIdCard(executor.getIdCard());
                user.setOrgId(executor.getOrgId());
                candidates.add(user);
            }
            break;
        }
        //制单人
        final User operator = new User();
        // The avatar extra takes priority over the stored creator's avatar. The name shows "me" on
        // the user's own bill; otherwise it uses the proposer extra, or the creator's remark when
        // that extra is empty.
        operator.setAvatarSmall(TextUtils.isEmpty(operatorIcon) ? creator
                .getAvatarSmall() : operatorIcon);
        operator.setAvatarMid(creator.getAvatarMid());
        operator.setAvatarOriginal(creator.getAvatarOriginal());
        operator.setPositionName(creator.getPositionName());
        operator.setEasemobId(creator.getEasemobId());
        operator.setId(creator.getId());
        operator.setRemark(submitByMyself ? getString(R.string.lable_me)
                : (TextUtils.isEmpty(operatorName) ? creator.getRemark()
                : operatorName));
        // The submitter node is then inserted at index 0 of the response list itself, which
        // highlightCurrentApprover treats as the creator's node, so the list passed in must accept
        // additions.
        submitNode.setExecutor(operator);
        //将制单人节点插入到审批流程节点的第一个
        response.add(0, submitNode);
        //查看审批状态
        boolean approvalStatus = data.getBoolean("approvalStatus");
        // With the approvalStatus extra set, only the first NOT_ARRIVED node is shown as
        // APPROVALING.
        if (approvalStatus) {
            for (ApprovalNode node : response) {
                if (node.getConclusion() == ApprovalStatus.NOT_ARRIVED
                        .getValue()) {
                    node.setConclusion(ApprovalStatus.APPROVALING.getValue());
                    break;
                }
            }
        }
        adapter.setIgnoreNotArrived(approvalStatus);
        adapter.addAll(response);
        // Runs after the adapter holds the rows, because it selects one of them by position.
        highlightCurrentApprover(response);
        // The chat button is hidden after every load, whatever initData set up.
        getRightImageButton().setVisibility(View.GONE);
        //隐藏底部编辑按钮，用于旅程申请单被拒后重新修改，仅供于旅程安排单使用
        int type = data.getInt("type", -1);
        int conclusion = data.getInt("conclusion");
        // The reset-edit button is set only when approvalStatus is false: it is visible for a
        // refused travel application and hidden otherwise.
        if (!approvalStatus) {
            resetEditButton.setVisibility(type == BillCate.TRAVEL_APPLICATION.getValue() && conclusion == ApprovalStatus.REFUSE.getValue() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onError2(int code, String error) {
        // Code 1004 is shown as an empty trail, so the list still holds the submitter node and the
        // spinner stops inside showApprovalNodes.
        if (code == 1004) {
            showApprovalNodes(new ArrayList<ApprovalNode>());
            return;
        }
        showToast(error);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button submits, and a blank reason returns with a toast.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final String reason = approvalDialog.getContent();
            if (TextUtils.isEmpty(reason)) {
                showToast(R.string.toast_please_input_reason);
                return;
            }
            // transferId is 0 on this path. The applicant is -1 when there is no candidate, the
            // only candidate's id when there is one, and the user's pick from ApplyUserDialog when
            // there are two or more.
            int applyUserSize = candidates.size();
            if (applyUserSize == 0) {
                submitApproval(billUuid, approvalAction, reason, 0, -1);
            } else if (applyUserSize == 1) {
                UserApply applyUser = candidates.get(0);
                int applyUserId = applyUser.getId();
                logDebug(applyUserId + "==applyUserName = "
                        + applyUser.getNickname());
                submitApproval(billUuid, approvalAction, reason, 0,
                        applyUserId);
            } else {
                final ApplyUserDialog applyUserDialog = new ApplyUserDialog(
                        this, candidates);
                applyUserDialog
                        .setOnUserSelectedListener(new UserSelectListener() {
                            @Override
                            public void onUserSelected(int position,
                                                       UserApply applyUser) {
                                applyUserDialog.dismiss();
                                String applyUserName = applyUser.getNickname();
                                int applyUserId = applyUser.getId();
                                logDebug(applyUserId + "==applyUserName = "
                                        + applyUserName);
                                submitApproval(billUuid, approvalAction, reason, 0,
                                        applyUserId);
                            }
                        });
                applyUserDialog.show();
            }
        }
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode and restores approvalLayout according to approvalMode; it
        // closes the screen only outside select mode.
        if (adapter.isSelectable()) {
            checkedLayout.setVisibility(View.GONE);
            approvalLayout.setVisibility(approvalMode ? View.VISIBLE
                    : View.GONE);
            adapter.setSelectMode(false, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Do nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only at the top of the list: the first item must be visible
        // and its view not scrolled above the top padding. An empty list enables it when
        // firstVisibleItem is 0.
        final View firstView = view.getChildAt(0);
        boolean enable = firstView == null || firstView.getTop() >= view.getPaddingTop();
        refreshLayout.setEnabled(enable && firstVisibleItem == 0);
    }

    private void submitApproval(String billUuid, ApprovalStatus action,
                                String remark, int transferId, int applyUserId) {
        // On success, the bill detail screen held in BaseBillDetailActivity.current is finished as
        // well, then this one; the error callback changes nothing on screen.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess2(Object response) {
                onApproveSuccess((String) response);
            }

            public void onApproveSuccess(String approvalUuid) {
                showToast(R.string.toast_approval_success);
                if (BaseBillDetailActivity.current != null) {
                    BaseBillDetailActivity.current.finish();
                }
                finish();
            }

            @Override
            public void onError2(int code, String error) {
            }
        };
        BillApi.getInstance(this).approve(billUuid, null, action, remark,
                transferId, applyUserId, callback);
    }

    private void submitInform(String billUuid, String users) {
        // On success this only shows a toast and the screen stays open; the error callback does
        // nothing.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess2(Object response) {
                onInformSuccess((String) response);
            }

            public void onInformSuccess(String approvalUuid) {
                showToast(R.string.toast_inform_success);
            }

            @Override
            public void onError2(int code, String error) {
            }
        };
        BillApi.getInstance(this).inform(billUuid, users, callback);
    }

    private void openChat(String easemobId) {
        sendDialog.dismiss();
        Bundle data = new Bundle();
        // Passes the "object" extra this screen was opened with on to the chat, then leaves select
        // mode the same way back does.
        data.putSerializable("object", getIntentBundle()
                .getSerializable("object"));
        ChatHelper.startChat(currentActivity, data, easemobId, ChatType.Chat);
        checkedLayout.setVisibility(View.GONE);
        approvalLayout.setVisibility(approvalMode ? View.VISIBLE
                : View.GONE);
        adapter.setSelectMode(false, true);
    }

    private void createBillGroup(List<Integer> users) {
        sendDialog.dismiss();
        // The loading dialog is dismissed on both success and failure; on success, the returned
        // group's chat id opens a group chat.
        showLoadingDialog(currentActivity, R.string.Is_sending_a_request).show();
        ApiClient.getInstance(this).createGroup(GroupType.Bill, billUuid, 0L, users,
                new ResponseCallback() {

                    @Override
                    public void onResponse(Object response) {
                        onGroupCreated((Group) response);
                    }

                    public void onGroupCreated(Group group) {
                        dismissLoadingDialog();
                        Bundle data = new Bundle();
                        data.putSerializable("object", group);
                        ChatHelper.startChat(currentActivity, data, group.getEasemobId(),
                                ChatType.GroupChat);
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        dismissLoadingDialog();
                    }
                });
    }

    private void highlightCurrentApprover(List<ApprovalNode> response) {
        //当前审批流有可能为空
        if (response == null || response.isEmpty()) {
            return;
        }

        // The person is chosen in this order: the APPROVALING node from findCurrentApprover,
        // otherwise the last node's executor, and when the current user did not create the bill,
        // the creator at index 0 overrides both. Example: an approver sees the creator selected,
        // and the creator sees the approver at node 2. Nothing is selected when the choice is null
        // or is the user themself.
        int userId = UserDao2.getInstance(this).getCurrentUser().getId();
        Pair<Integer, User> pair = findCurrentApprover(response);
        int position = pair.first;
        User user = pair.second;

        if (user == null || position == -1) {
            position = response.size() - 1;
            user = response.get(position).getExecutor();
        }

        User creator = response.get(0).getExecutor();
        if (creator != null && userId != creator.getId()) {
            position = 0;
            user = creator;
        }

        if (user == null || user.getId() == userId) {
            return;
        }
        adapter.setSelection(user, position);
    }

    /**
     * 拿到当前审批流的审批节点
     */
    private Pair<Integer, User> findCurrentApprover(List<ApprovalNode> response) {
        //清除通讯录
        usersByEasemobId.clear();
        //初始化自己在审批链中
        selfInApprovalChain = false;
        //当前审批流有可能为空
        if (response == null || response.isEmpty()) {
            // The shared map and selfInApprovalChain are reset before this early return, so an
            // empty list leaves the map empty and the flag false.
            return new Pair<Integer, User>(-1, null);
        }

        UserDao2 userDao = UserDao2.getInstance(this);
        int userId = userDao.getCurrentUser().getId();
        int position = -1;
        User user = null;
        int length = response.size();
        // The loop has no break, so when several nodes resolve to APPROVALING the last one wins;
        // for example, nodes 2 and 4 give position 4.
        for (int i = 0; i < length; i++) {
            ApprovalNode node = response.get(i);
            int ex = node.getExecutorId();
            User executor = node.getExecutor();
            if (executor == null) {
                // Falls back to the local user store when the node has no executor attached; the
                // put below skips a node whose lookup finds no user.
                executor = userDao.findUserById(ex);
            }

            ApprovalStatus status = resolveConclusion(response, i);
            if (status == ApprovalStatus.APPROVALING) {
                position = i;
                user = executor;
            }

            if (ex != userId && executor != null) {
                usersByEasemobId.put(executor.getEasemobId(), executor);
            }

            // Becomes true once any node is executed by the current user, including the submitter
            // node at index 0, and stays true for the rest of the loop.
            if (!selfInApprovalChain) {
                selfInApprovalChain = ex == userId;
            }
        }
        return new Pair<Integer, User>(position, user);
    }


    /**
     * 未到达的节点若上一节点既未拒绝也未到达，则视为审批中
     */
    private ApprovalStatus resolveConclusion(List<ApprovalNode> nodes, int position) {
        ApprovalController approvalController = ApprovalController.getInstance(this);
        ApprovalStatus status = approvalController.toStatus(nodes.get(position)
                .getConclusion());
        // Only the previous node's stored conclusion is read, not its resolved one, so AGREE,
        // NOT_ARRIVED, NOT_ARRIVED resolves to AGREE, APPROVALING, NOT_ARRIVED. Node 0 is never
        // promoted.
        if (status == ApprovalStatus.NOT_ARRIVED && position != 0) {
            ApprovalNode previousNode = nodes.get(position - 1);
            if (previousNode != null) {
                ApprovalStatus previousStatus = approvalController
                        .toStatus(previousNode.getConclusion());
                if (previousStatus != ApprovalStatus.REFUSE
                        && previousStatus != ApprovalStatus.NOT_ARRIVED) {
                    status = ApprovalStatus.APPROVALING;
                }
            }
        }
        return status;
    }

    /***
     * 重新编辑返回修改出差申请单
     */
    public void onResetEdit(View view) {
        final Bundle bundle = new Bundle();
        // Only the uuid is passed; unlike the create paths, no editStatus extra is set.
        bundle.putString("uuid", billUuid);
        openActivity(net.quanotec.app.yodoosaas.activity.TravelApplicationBillCreateActivity.class, bundle);
    }
}
