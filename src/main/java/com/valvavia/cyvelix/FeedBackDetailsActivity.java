/*
 * Shows one support ticket's reply thread, loaded page by page from the ticket id in the launching
 * Intent's "id" extra, and lets the user post replies with up to six image attachments. setUpData
 * builds the presenter, opens the local database helper, applies optional UI configuration and
 * requests the first page. Sending either posts the text at once or first uploads each attachment
 * and waits until every file has a token. Presenter results arrive through the
 * FeedBackDetailsResponseAPI callbacks. Those callbacks update the shared comment list, the
 * attachment lists and the counters, then refresh the adapter.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.adapter.FeedBackDetailAdapter;
import com.cyvelix.anim.OutToBottomAnimation;
import com.cyvelix.config.ActivityUIConfigParamData;
import com.cyvelix.config.FeedBackDetailsActivityUIConfig;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.api.ChoiceAttachmentItemClickCallBack;
import com.cyvelix.config.api.FeedBackDetailAddUICallBack;
import com.cyvelix.config.api.FeedBackDetailTicketReplyUserFieldUICallBack;
import com.cyvelix.db.KF5SDKtoHelper;
import com.cyvelix.internet.presenter.contact.FeedBackDetailsContact;
import com.cyvelix.internet.presenter.response.FeedBackDetailsResponseAPI;
import com.cyvelix.internet.request.FeedBackDetailsPresenter;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.model.Requester;
import com.cyvelix.utils.ByteArrayUtil;
import com.cyvelix.utils.FileSizeUtil;
import com.cyvelix.utils.ImageLoaderManager;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ActionSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.support.imageloader.core.KF5ImageLoader;
import org.support.v4.util.ArrayMap;

/**
 * 反馈详情界面
 */
public class FeedBackDetailsActivity extends BaseActivity implements View.OnClickListener, FeedBackDetailsResponseAPI {
    private ImageView imgBack;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity. loadUploadAttachmentData uses it to reach the UI, because that
     * callback does not call runOnUiThread itself.
     */
    private Handler handler = new Handler(){

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // Every message restores the attachment-toggle click listener that onClick removes
            // while uploads are running. This also happens after an upload error.
            imgChoiceImg.setOnClickListener(FeedBackDetailsActivity.this);
            switch(msg.what){

                case 0:
                    showToast("网络未连接，请检查网络");
                    break;

                case 2:
                    showToast(getResString("kf5_upload_success"));
                    break;

                case 3:
                    // Message 3 means every selected file now has a token. The counter is reset
                    // before dealContent so the next send starts counting from zero.
                    fileNum = 0;
                    dealContent();
                    break;
                case 5:
                    // Message 5 carries the server's error text in msg.obj. The counter is reset
                    // so a later retry of the upload counts from zero again.
                    fileNum = 0;
                    showDialogWithOneBtn("温馨提示",(String) msg.obj,"确定",null);
                    break;

            }
        }
    };
    private ListView listview;
    /**
     * listview最后一条
     */
    private int lastItem;
    /**
     * Comments shown by the adapter, which is created over this same list. Entries are only
     * appended: server pages through addAll, local replies through add. A reply's index therefore
     * stays valid until its result comes back.
     */
    private List<Comment> list;
    private FeedBackDetailAdapter adapter;
    private EditText etContent;
    private LinearLayout imageContainerLayout;
    /**
     * Files chosen for the next reply. The send code, the thumbnail delete dialog and dealResult
     * all use this list. Its size drives both the six-file limit and the upload completion check.
     */
    private List<File> files;
    /**
     * Attachments whose tokens go into the next reply's "uploads" parameter. It is filled by
     * uploadAttachment and loadUploadAttachmentData, and emptied before an upload starts and after
     * dealContent reads it.
     */
    private List<Attachment> attachments;
    private ImageView selectImg;
    private FeedBackDetailsPresenter feedBackDetailsRequestAPI;
    /**
     * 下一页
     */
    private int next_page;
    private KF5SDKtoHelper helper;
    /**
     * Counts files that have a token during one send, whether the token was reused or newly
     * uploaded. When it equals files.size() the handler sends message 3.
     */
    private int fileNum;
    private TextView tvSubmit;
    private ImageView imgChoiceImg;
    private LinearLayout imageLayout;
    private ImageView backToContentImg;
    private RelativeLayout contentLayout;
    private FeedBackDetailsActivityUIConfig feedBackDetailsActivityUIConfig;
    /**
     * Uploaded attachments keyed by file name, kept for the life of the activity. A file whose
     * name is already here is not uploaded again on later sends.
     */
    private Map<String, Attachment> tokens;
    private FeedBackDetailTicketReplyUserFieldUICallBack feedBackDetailTicketReplyUserFieldUICallBack;
    private RelativeLayout layoutBottom;
    private RelativeLayout sendLayout;
    private TextView tvReplace;
    private RelativeLayout topLayout;
    private TextView tvTitle;
    private TextView tvDetail;

    public FeedBackDetailsActivity(){
        // The collections exist before any lifecycle method runs. next_page starts at 1, which is
        // the page setUpData requests.
        files =new ArrayList<>();
        attachments = new ArrayList<>();
        tokens = new TreeMap<>();
        next_page = 1;
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        // Both the screen config and the reply user-field callback are optional. A null config
        // leaves the layout defaults in place.
        feedBackDetailsActivityUIConfig = CYVELIXActivityUIManager.getFeedBackDetailsActivityUIConfig();
        feedBackDetailsRequestAPI = new FeedBackDetailsContact(this, this);
        if(feedBackDetailsActivityUIConfig!=null){
            feedBackDetailTicketReplyUserFieldUICallBack = feedBackDetailsActivityUIConfig.getFeedBackDetailTicketReplyUserFieldUICallBack();
        }
        // The database opened here is closed in onDestroy. dealResult writes to it after a
        // successful reply.
        helper = new KF5SDKtoHelper(activity);
        helper.openDatabase();
        // This step and listview.setAdapter use widgets looked up in initWidgets, so initView must
        // already have run.
        setViewInitialData();
        list = new ArrayList<Comment>();
        adapter = new FeedBackDetailAdapter(activity,list);
        listview.setAdapter(adapter);
        sendRequest();
    }

    @Override
    protected void initView() {
        initWidgets();
    }

    private void setViewInitialData() {
        // getColorStateList throws Resources.NotFoundException for a bad id. The catch then skips
        // every setting after the failing one rather than crashing the screen.
        try {
            if (feedBackDetailsActivityUIConfig != null) {
                if (feedBackDetailsActivityUIConfig.isTvTitleVisible()) {
                    if(!TextUtils.isEmpty(feedBackDetailsActivityUIConfig.getTvTitleContent())) {
                        tvTitle.setText(feedBackDetailsActivityUIConfig.getTvTitleContent());
                    }
                }else{
                    tvTitle.setVisibility(View.INVISIBLE);
                }
                if(feedBackDetailsActivityUIConfig.isTvAttrVisible()){
                    if(!TextUtils.isEmpty(feedBackDetailsActivityUIConfig.getTvAttrContent())){
                        tvDetail.setText(feedBackDetailsActivityUIConfig.getTvAttrContent());
                    }
                }else{
                    tvDetail.setVisibility(View.INVISIBLE);
                }
                // Each setting is applied only when it differs from its default: 0 for resource
                // ids, the ActivityUIConfigParamData colours, text size 18 here, 22 for the title
                // and 20 for the right view.
                if(feedBackDetailsActivityUIConfig.getTvSubmitTextColor() > 0){
                    if(getResources().getColorStateList(feedBackDetailsActivityUIConfig.getTvSubmitTextColor())!=null) {
                        tvSubmit.setTextColor(getResources().getColorStateList(feedBackDetailsActivityUIConfig.getTvSubmitTextColor()));
                    }
                }
                if(!TextUtils.isEmpty(feedBackDetailsActivityUIConfig.getTvSendText())){
                    tvSubmit.setText(feedBackDetailsActivityUIConfig.getTvSendText());
                }

                if(feedBackDetailsActivityUIConfig.getTvSendBackgroundSource()!=0){
                    tvSubmit.setBackgroundResource(feedBackDetailsActivityUIConfig.getTvSendBackgroundSource());
                }
                if(!TextUtils.isEmpty(feedBackDetailsActivityUIConfig.getEtContentHint())){
                    etContent.setHint(feedBackDetailsActivityUIConfig.getEtContentHint());
                }
                if(feedBackDetailsActivityUIConfig.getEtContentTextColor() != ActivityUIConfigParamData.ET_CONTENT_TEXT_COLOR){
                    etContent.setTextColor(feedBackDetailsActivityUIConfig.getEtContentTextColor());
                }
                if(feedBackDetailsActivityUIConfig.getEtTextSize()!=18){
                    etContent.setTextSize(feedBackDetailsActivityUIConfig.getEtTextSize());
                }
                if(feedBackDetailsActivityUIConfig.getEtHintTextColor()!=ActivityUIConfigParamData.ET_HINT_TEXT_COLOR){
                    etContent.setHintTextColor(feedBackDetailsActivityUIConfig.getEtHintTextColor());
                }
                if(feedBackDetailsActivityUIConfig.getEtBackgroundSource()!=0){
                    etContent.setBackgroundResource(feedBackDetailsActivityUIConfig.getEtBackgroundSource());
                }
                if(feedBackDetailsActivityUIConfig.getShowImageLayoutImageSource() != 0){
                    imgChoiceImg.setImageResource(feedBackDetailsActivityUIConfig.getShowImageLayoutImageSource());
                }
                if(feedBackDetailsActivityUIConfig.getShowChoiceImageDialogImageSource()!=0){
                    selectImg.setImageResource(feedBackDetailsActivityUIConfig.getShowChoiceImageDialogImageSource());
                }
                if(feedBackDetailsActivityUIConfig.getBackContentLayoutImageSource()!=0){
                    backToContentImg.setImageResource(feedBackDetailsActivityUIConfig.getBackContentLayoutImageSource());
                }
            }
            if(kf5ActivityUiConfig!=null){
                if(kf5ActivityUiConfig.getTopBarBackground()!= ActivityUIConfigParamData.TITLEBAR_BG){
                    topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
                }
                int topBarHeight = kf5ActivityUiConfig.getTopBarHeight();
                if(topBarHeight > 0){
                    topLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topBarHeight));
                }
                if(kf5ActivityUiConfig.getTvTitleTextSize()!=22){
                    tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
                }
                // 0xffffffff is opaque white, the default title colour, so only a different colour
                // is applied.
                if(kf5ActivityUiConfig.getTvTitleTextColor()!=0xffffffff){
                    tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
                }
                if(kf5ActivityUiConfig.getTvRightViewTextColorId() > 0){
                    if(getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId())!=null) {
                        tvDetail.setTextColor(getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()));
                    }
                }
                if(kf5ActivityUiConfig.getTvRightViewTextSize()!=20){
                    tvDetail.setTextSize(kf5ActivityUiConfig.getTvRightViewTextSize());
                }
                if(kf5ActivityUiConfig.getBackImgSource()!=0){
                    imgBack.setImageResource(kf5ActivityUiConfig.getBackImgSource());
                }
                if(kf5ActivityUiConfig.getTvRightViewBackgroundSoure()!=0){
                    tvDetail.setBackgroundResource(kf5ActivityUiConfig.getTvRightViewBackgroundSoure());
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWidgets() {
        layoutBottom = getWidgetByID("kf5_bottom_layout");
        // With a reply user-field callback, the bottom area is replaced by the caller's view, and
        // the caller supplies etContent through onAddUserFieldView. In this branch the send,
        // attachment and image widgets are not looked up, so those fields stay null.
        if(feedBackDetailTicketReplyUserFieldUICallBack!=null){
            layoutBottom.removeAllViews();
            feedBackDetailTicketReplyUserFieldUICallBack.onSetUserFieldView(activity, new FeedBackDetailAddUICallBack() {

                @Override
                public void onStartActivityForResult(int requestCode) {

                }

                @Override
                public void onSendTicketRepley() {

                }

                @Override
                public void onAddUserFieldView(View userFieldView, EditText mEtContent) {
                    layoutBottom.addView(userFieldView);
                    etContent = mEtContent;
                }

            });
        }else {
            View inflate = getLayoutInflater().inflate(getResLayoutID("kf5_order_detail_bottom_layout"), null, false);
            layoutBottom.addView(inflate);
            etContent = (EditText) getWidgetByID("kf5_activity_feed_back_content");
            etContent.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch on the unfocused input turns on focusable-in-touch-mode. Returning
                    // false lets the EditText still handle the touch normally.
                    if (!etContent.hasFocus()) {
                        etContent.setFocusableInTouchMode(true);
                    }
                    return false;
                }
            });
            sendLayout = getWidgetByID("kf5_send_layout");
            imgChoiceImg = getWidgetByID("kf5_activity_feed_back_choice_img");
            imgChoiceImg.setOnClickListener(this);
            tvSubmit = getWidgetByID("kf5_activity_feed_back_submit");
            tvSubmit.setOnClickListener(this);
            imageContainerLayout = getWidgetByID("kf5_image_container_layout");
            imageContainerLayout.setOnClickListener(this);
            imageLayout = getWidgetByID("kf5_image_layout");
            imageLayout.setOnClickListener(this);
            selectImg = getWidgetByID("kf5_activity_feed_back_select_img");
            selectImg.setOnClickListener(this);
            backToContentImg = getWidgetByID("kf5_activity_feed_back_back_img");
            backToContentImg.setOnClickListener(this);
            contentLayout = getWidgetByID("kf5_send_content_layout");
            tvReplace = getWidgetByID("kf5_activity_feed_back_replace_tv");
        }
        imgBack = getWidgetByID("kf5_return_img");
        imgBack.setOnClickListener(this);
        listview = getWidgetByID("kf5_activity_feed_back_details_listview");
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image decoding pauses while the list flings and resumes on every other scroll
                // state, so thumbnails load once scrolling slows.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // 快速滑动时
                    ImageLoaderManager.getInstance().pauseDisplayImage();
                } else {
                    ImageLoaderManager.getInstance().resumeDisplayImage();
                }
                Utils.hideSoftInput(activity,etContent);
                // The next page is requested only when the list comes to rest with lastItem equal
                // to the comment count. A next_page value of -100 or 1 suppresses the request, so
                // the first page is fetched only by setUpData.
                if(lastItem == list.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    if(next_page!=-100&&next_page!=1) {
                        sendRequest();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //得到最后一条
                lastItem = firstVisibleItem + visibleItemCount - 2;
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long id) {
                final Comment comment = (Comment) adapter.getItem(position);
                // Only comments that failed to send react to a long press. Returning true consumes
                // the gesture in every case, including comments that did not fail.
                if(comment.getMessageStatu() == MessageStatu.FAILED){
                    showDialogWithTwoBtn("温馨提示", "是否重新发送?", "取消", "重发", new OnDialogBtnClickCallBack() {
                        @Override
                        public void onRightBtnClick() {
                            try {
                                // Rebuilds the same parameters dealContent sends, using the failed
                                // comment's text and the tokens stored on its attachments. Local
                                // files are no longer needed at this point.
                                Map<String, String> params = new ArrayMap<>();
                                params.put("content", comment.getContent());
                                List<Attachment> cList = comment.getList();
                                if(cList.size()>0){
                                    JSONArray uploads = new JSONArray();
                                    for (int i = 0, size = cList.size(); i < size; i++) {
                                        uploads.put(i, cList.get(i).getToken());
                                    }
                                    params.put("uploads", uploads.toString());
                                }
                                params.put("ticket_id",getIntent().getStringExtra("id"));
                                // The list position is passed so that dealResult can find this
                                // same comment and update its status.
                                feedBackDetailsRequestAPI.replyTicket(false, "", position, params);
                                comment.setMessageStatu(MessageStatu.SENDING);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLeftBtnClick() {

                        }
                    });
                }
                return true;
            }
        });
        tvDetail = getWidgetByID("kf5_message_detail");
        tvDetail.setOnClickListener(this);
        topLayout = getWidgetByID("kf5_feed_back_detail_top_layout");
        tvTitle = getWidgetByID("kf5_feed_back_detail_title");
    }

    private void sendRequest() {
        // Asks for the page in next_page of the ticket whose id came in the Intent's "id" extra.
        // The result arrives in loadTicketReplyDetailData.
        feedBackDetailsRequestAPI.getTicketReplyDetail(true, "", getIntent().getStringExtra("id"), next_page, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(helper!=null) {
            helper.close();
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        if (v == imgBack){
            finish();
        }else if (v == tvSubmit) {
            // Blank or whitespace-only text is rejected even when images are attached, because
            // every reply needs content.
            if (TextUtils.equals(etContent.getText().toString(), null) || TextUtils.equals(etContent.getText().toString().trim(), "")) {
                showToast("请输入内容...");
                return;
            }

            if (!Utils.isNetworkUable(activity)) {
                // Message 0 shows the no-network toast through the handler. It also re-enables the
                // attachment toggle.
                handler.sendEmptyMessage(0);
                return;
            }

            // Attachments go first. attachments is cleared so tokens from an earlier send are not
            // reused, and the toggle is disabled until the handler receives message 3 or 5.
            if (files.size() > 0) {
                attachments.clear();
                uploadAttachment();
                imgChoiceImg.setOnClickListener(null);
            } else {
                dealContent();
            }
        }else if(v == imgChoiceImg){
            Utils.hideSoftInput(activity,etContent);
            // Shows the image picker area. backToContentImg builds the same animation with the two
            // layouts in reverse order to return to the text input.
            imgChoiceImg.setAnimation(new OutToBottomAnimation(activity,contentLayout,imageLayout));
        }else if(v == selectImg){
            // The limit is six files in total. The gallery picker is told how many remain, for
            // example 6 - 4 = 2 when four files are already attached.
            if (files.size() < 6) {
                if (kf5ActivityUiConfig!=null&&kf5ActivityUiConfig.getTicketChoiceAttachmentCallBack()!=null) {
                    kf5ActivityUiConfig.getTicketChoiceAttachmentCallBack().onChoiceAttachment(activity, new ChoiceAttachmentItemClickCallBack() {
                        @Override
                        public void choicePicturFromFile() {
                            Utils.choiceImage(activity,6 - files.size());
                        }

                        @Override
                        public void capturePictureFromCamera() {
                            // The camera writes to a new random-named JPEG at the root of external
                            // storage. picFile is kept so onActivityResult can attach the image or
                            // delete it.
                            picFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg");
                            Utils.capturePicture(activity, picFile);
                        }
                    });

                }else {
                    new ActionSheetDialog(activity).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            picFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg");
                            Utils.capturePicture(activity, picFile);
                        }
                    }).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Utils.choiceImage(activity,6 - files.size());
                        }
                    }).show();
                }
            } else {
                showToast("文件数不能超过6个");
            }
        }else if(v == backToContentImg){
            imgChoiceImg.setAnimation(new OutToBottomAnimation(activity,imageLayout,contentLayout));
        }else if(v == tvDetail){
            // Opens the ticket's attribute screen and passes the ticket id as the "ticket_id"
            // extra.
            Intent intent = new Intent();
            intent.setClass(activity,OrderAttributeActivity.class);
            intent.putExtra("ticket_id", getIntent().getStringExtra("id"));
            startActivity(intent);
        }
    }

    private View getItemImageView(String path) {
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(activity).inflate(getResLayoutID("kf5_item_imageview"), null, false);
        ImageView imageView = (ImageView) inflate.findViewById(getResID("kf5_imageview"));
        KF5ImageLoader.getInstance().displayImage("file://" + path, imageView);
        imageView.setOnClickListener(new ImageClickListener(inflate, path));
        return inflate;
    }

    private class ImageClickListener implements View.OnClickListener {

        private View view;
        private String path;

        public ImageClickListener(View view, String path) {
            this.view = view;
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            showDialogWithTwoBtn("温馨提示", "是否删除当前文件?", "取消", "删除", new OnDialogBtnClickCallBack() {
                @Override
                public void onRightBtnClick() {
                    imageContainerLayout.removeView(view);
                    // File equality compares pathnames, so this matches the entry that was added
                    // with the same absolute path. Any token already cached under the file's name
                    // stays in tokens.
                    files.remove(new File(path));
                }

                @Override
                public void onLeftBtnClick() {

                }
            });
        }
    }


    @Override
    protected String getLayoutName() {
        return "kf5_activity_feed_back_details";
    }

    /**
     * 文件上传
     */
    private void uploadAttachment() {
        // Files whose names are already in tokens are counted at once. The others are uploaded,
        // and each upload result is counted in loadUploadAttachmentData. For example, with three
        // files of which one was uploaded earlier, the loop leaves fileNum at 1, and two
        // successful uploads bring it to 3, which triggers message 3.
        for (int i = 0; i < files.size(); i++) {
            if (tokens.containsKey(files.get(i).getName())) {
                attachments.add(tokens.get(files.get(i).getName()));
                fileNum++;
                if (fileNum == files.size()) {
                    handler.sendEmptyMessage(3);
                }
            } else {
                feedBackDetailsRequestAPI.uploadAttachment(false, "", files.get(i));
            }
        }
    }

    /**
     * 上传内容
     */
    private void dealContent() {
        try {
            // The text is read before the input is cleared below. Both the request parameters and
            // the local comment use it.
            String content = etContent.getText().toString();
            Map<String, String> params = new ArrayMap<>();
            params.put("content", content);
            // Tokens are sent as a JSON array string under "uploads". attachments is then emptied,
            // so a later text-only reply carries no stale tokens.
            if (attachments.size() > 0) {
                JSONArray uploads = new JSONArray();
                for (int i = 0; i < attachments.size(); i++) {
                    uploads.put(i, attachments.get(i).getToken());
                }
                params.put("uploads", uploads.toString());
                attachments.clear();
            }
            params.put("ticket_id",getIntent().getStringExtra("id"));
            // The reply appears at once as a SENDING comment, with the current time and the stored
            // user name. dealResult later marks it SUCCESS or FAILED.
            Comment item = new Comment();
            item.setContent(etContent.getText().toString());
            item.setCreated_at(Utils.getAllTimeSecond(System.currentTimeMillis()));
            item.setMessageStatu(MessageStatu.SENDING);
            item.setAuthor_name(SDKPreference.getUserInfo(activity).name);
            List<Attachment> list = new ArrayList<>();
            for(int i=0;i<files.size();i++){
                Attachment attachment = new Attachment();
                attachment.setContent_url(files.get(i).getAbsolutePath());
                attachment.setName(files.get(i).getName());
                // Each local attachment keeps its path for display and, when found by file name,
                // its upload token. A long-press resend reads those tokens.
                if(tokens.containsKey(files.get(i).getName())) {
                    attachment.setToken(tokens.get(files.get(i).getName()).getToken());
                }
                list.add(attachment);
            }
            item.setList(list);
            this.list.add(item);
            listview.setSelection(this.list.size() -1);
            etContent.setText("");
            // The comment's index in the list becomes the position that dealResult uses to find it
            // again.
            feedBackDetailsRequestAPI.replyTicket(false, "", this.list.indexOf(item), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera output file, set by either capture path in onClick and read in onActivityResult. It
     * stays null until the camera is first chosen.
     */
    private File picFile;

    @Override
    public void loadReplyTicketData(final int resultCode, final String message, final int position, final Requester requester) {
        // The presenter may call back off the main thread, so result handling is moved to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dealResult(position,resultCode,message,requester);
            }
        });
    }

    private void dealResult(int position,int resultCode,String message,Requester requester){
        try {
            Comment comment = adapter.getItem(position);
            // The pending images are cleared whether the reply succeeded or failed. A failed
            // comment can still be resent from its stored tokens.
            imageContainerLayout.removeAllViews();
            files.clear();
            // Any result code other than HTTP_OK marks the comment FAILED, and a long press on it
            // offers a resend.
            if (resultCode == HTTP_OK) {
                comment.setMessageStatu(MessageStatu.SUCCESS);
                // On success the local message record for the requester's id is updated with the
                // new update time and marked unread.
                if(requester!=null){
                    com.cyvelix.model.Message msg = new com.cyvelix.model.Message();
                    msg.setId(String.valueOf(requester.getId()));
                    msg.setUpdateTime(requester.getUpdated_at());
                    msg.setRead(false);
                    helper.updateDataByID(msg);
                }
            } else {
                comment.setMessageStatu(MessageStatu.FAILED);
                showInternetRequestNotOkDialog(message);
            }
            adapter.notifyDataSetChanged();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadTicketReplyDetailData(final int resultCode, final String message, final int next_page, final List<Comment> commentList, final Requester requester) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(resultCode==HTTP_OK){
                        // Pages are appended in arrival order. A status of "已关闭" (closed) hides
                        // the send area and shows the replacement text instead.
                        list.addAll(commentList);
                        if(requester!=null&&TextUtils.equals(requester.getStatus(),"已关闭")){
                            tvReplace.setVisibility(View.VISIBLE);
                            sendLayout.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        // The server supplies the next page number. On an error result it is left
                        // unchanged, so the same page can be requested again.
                        FeedBackDetailsActivity.this.next_page = next_page;
                    }else{
                        showInternetRequestNotOkDialog(message);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void loadUploadAttachmentData(final int resultCode, final String message, final List<Attachment> attachments) {
        try {
            if (resultCode == HTTP_OK) {
                Attachment attachment;
                // Each returned attachment joins the pending list and replaces any cached entry
                // with the same name, so the newest token is reused next time. The check against
                // files.size() repeats after each item, and the message is sent when the count
                // first matches.
                for (int i = 0, size = attachments.size(); i < size; i++) {
                    attachment = attachments.get(i);
                    this.attachments.add(attachment);
                    if (tokens.containsKey(attachment.getName())) {
                        tokens.remove(attachment.getName());
                    }
                    tokens.put(attachment.getName(), attachment);
                    fileNum++;
                    if (fileNum == files.size()) {
                        handler.sendEmptyMessage(3);
                    }
                }
            } else {
                // An upload error is handed to the handler as message 5, which resets the counter
                // and shows the server message in a dialog.
                Message msg = new Message();
                msg.what = 5;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError() {
        // Network failures only show a toast. A reply that was marked SENDING stays in that state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInternetErrorToast();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                // Code 100 is handled as a gallery result holding a "select_result" list of paths,
                // and code 200 as a camera capture into picFile.
                if (requestCode == 100) {
                    if (data != null) {
                        List<String> list = data.getStringArrayListExtra("select_result");
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                String path = list.get(i);
                                if (!TextUtils.isEmpty(path)) {
                                    File file;
                                    // A file whose size from FileSizeUtil (unit argument 1) is
                                    // below 1024 * 1024 * 2 is attached as is. Otherwise
                                    // ByteArrayUtil.needFile supplies the file. Only a non-null
                                    // file that exists is attached and previewed.
                                    if (FileSizeUtil.getFileOrFilesSize(path, 1) < 1024 * 1024 * 2) {
                                        file = new File(path);
                                    } else {
                                        file = ByteArrayUtil.needFile(path);
                                    }

                                    if (file != null && file.exists()) {
                                        files.add(file);
                                        imageContainerLayout.addView(getItemImageView(file.getAbsolutePath()));
                                    }
                                }
                            }
                        }
                    }
                } else if (requestCode == 200) {
                    if (picFile != null) {
                        File file;
                        if (FileSizeUtil.getFileOrFilesSize(picFile.getAbsolutePath(), 1) < 1024 * 1024 * 2) {
                            file = picFile;
                        } else {
                            file = ByteArrayUtil.needFile(picFile.getAbsolutePath());
                        }
                        if (file != null && file.exists()) {
                            files.add(file);
                            imageContainerLayout.addView(getItemImageView(file.getAbsolutePath()));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A cancelled or failed camera capture deletes the file reserved for it, so no empty
            // image is left behind.
            if (requestCode == 200) {
                if (picFile != null) {
                    picFile.delete();
                }
            }
        }
    }
}
