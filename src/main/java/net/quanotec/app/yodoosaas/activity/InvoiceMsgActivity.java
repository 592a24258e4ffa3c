/*
 * Displays one invoice's checked details, taken as JSON from the launch bundle, lets the user
 * attach a single image or PDF, and posts the combined record to the server. initData parses
 * "invoiceItem" and showInvoiceDetail fills both the brief and the detail panels. The
 * "invoice_status" flag decides between two modes: an editable mode with upload and save controls,
 * and a read-only mode that shows the invoice's own file. A picked file goes from AttachmentPicker
 * to onSave, then to ApiClient.upload, then to uploadCallback, which replaces attachmentUrls and
 * etag. Saving first asks for confirmation through confirmDialog, then buildInvoiceMsg posts
 * invoiceDetail together with attachmentUrls.get(0) and etag.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.InvoiceDetail;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;
import net.quanotec.app.yodoosaas.entity.InvoiceProductDetail;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.ProductDetail;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.PathUtils;
import net.quanotec.app.yodoosaas.util.UrlUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.AttachmentPicker;
import net.quanotec.app.yodoosaas.view.AvatarPicker;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * 提交其他发票信息界面
 *
 */
public class InvoiceMsgActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener,
        AvatarPicker.OnSaveListener {

    @ViewInject(R.id.tv_invoice_src)
    private TextView invoiceSrcText;// 结构网址

    @ViewInject(R.id.img_invoice_type)
    private ImageView invoiceTypeImage;// 发票种类

    @ViewInject(R.id.tv_invoice_msg_code)
    private TextView invoiceCodeText;// 发票代码

    @ViewInject(R.id.tv_invoice_msg_no)
    private TextView invoiceNoText;// 发票号码

    @ViewInject(R.id.tv_invoice_msg_checkno)
    private TextView checkCodeText;// 校验码

    @ViewInject(R.id.tv_invoice_msg_startdate)
    private TextView startDateText;// 开票日期

    @ViewInject(R.id.lay_invoice_brief)
    private LinearLayout briefLayout;// 摘要

    @ViewInject(R.id.tv_invoice_msg_buer)
    private TextView buyerText;// 购买方

    @ViewInject(R.id.tv_invoice_msg_seller)
    private TextView sellerText;// 销售方

    @ViewInject(R.id.tv_invoice_msg_amount)
    private TextView amountText;// 合计金额

    @ViewInject(R.id.tv_invoice_msg_taxamount)
    private TextView taxAmountText;// 税额

    @ViewInject(R.id.tv_invoice_brief_error)
    private TextView briefErrorText;// 发票异常

    @ViewInject(R.id.lay_invoice_detail)
    private LinearLayout detailLayout;// 详情

    @ViewInject(R.id.tv_invoice_detail_buer)
    private TextView detailBuyerText;// 购买方
    @ViewInject(R.id.tv_invoice_detail_buer_identify)
    private TextView detailBuyerIdentifyText;// 购买方纳税号
    @ViewInject(R.id.tv_invoice_detail_buer_addr_phone)
    private TextView detailBuyerAddrPhoneText;// 购买方地址、电话

    @ViewInject(R.id.tv_invoice_detail_buer_openbank_no)
    private TextView detailBuyerBankText;// 购买方开户行及账号

    @ViewInject(R.id.tv_invoice_detail_seller)
    private TextView detailSellerText;// 销售方
    @ViewInject(R.id.tv_invoice_detail_seller_identify)
    private TextView detailSellerIdentifyText;// 销售方纳税号
    @ViewInject(R.id.tv_invoice_detail_seller_addr_phone)
    private TextView sellerAddressPhoneText;// 销售方地址、电话

    @ViewInject(R.id.tv_invoice_detail_seller_openbank_no)
    private TextView sellerBankAccountText;// 销售方开户行及账号

    @ViewInject(R.id.lay_invoice_detail_goods_service)
    private LinearLayout goodsServiceLayout;// 货物及应税劳务

    @ViewInject(R.id.tv_invoice_detail_open_amount)
    private TextView openAmountText;// 价税合计
    @ViewInject(R.id.tv_invoice_detail_taxamount)
    private TextView detailTaxAmountText;// 税额
    @ViewInject(R.id.tv_invoice_detail_count_amount)
    private TextView summaryAmountText;// 合计金额

    @ViewInject(R.id.tv_invoice_detail_note_error)
    private TextView noteErrorText;// 备注有异常

    @ViewInject(R.id.lay_invoice_file)
    private LinearLayout fileLayout;// 附件

    @ViewInject(R.id.lay_invoice_pdf)
    private LinearLayout pdfLayout;// PDF预览

    @ViewInject(R.id.img_invoice_pdf)
    private ImageView pdfImage;// 图标

    @ViewInject(R.id.lay_invoice_file_photo)
    private LinearLayout filePhotoLayout;// 图片附件集合

    @ViewInject(R.id.lay_buttom)
    private LinearLayout bottomLayout;// 底部

    private AttachmentPicker attachmentPicker;

    private IOSDialog confirmDialog;// 提交提示框

    /**
     * Holds the screen's single attachment URL. Uploads clear it before adding and delete clears
     * it, so it never holds more than one entry. Save is refused while it is empty, which lets
     * buildInvoiceMsg read index 0.
     */
    private List<String> attachmentUrls = new ArrayList<String>(); // 附件Url
    /**
     * Sent with the URL when saving. In read-only mode it stays null because the file path there
     * does not come from an upload.
     */
    private String etag; // 附件Etag

    /**
     * Stored by showInvoiceDetail and read by buildInvoiceMsg, so saving depends on initData
     * having parsed a non-empty "invoiceItem".
     */
    private InvoiceDetail invoiceDetail;
    private InvoiceMsg invoiceMsg;
    /**
     * When true, the upload area and bottom bar are visible. When false, they are hidden, the
     * invoice's own file is shown instead, and onCodeA refuses to open its delete menu.
     */
    private boolean invoiceStatus;// 发票查验状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_msg);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The screen starts on the brief panel; the brief and more clicks in onClick toggle
        // between the two panels.
        briefLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        attachmentPicker = new AttachmentPicker(this);
        // PDFs are accepted alongside images, which matches the image-or-PDF check in onSave.
        attachmentPicker.setSupportPdf(true);
        // The dialog is only created here; initData sets its text and buttons.
        confirmDialog = new IOSDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.lable_invoice_msg_title);
        setBackTitleRes(R.string.back);
        String src = getResources().getString(R.string.lable_invoice_src);
        // The label string is rendered as HTML markup, not as plain text.
        invoiceSrcText.setText(Html.fromHtml(src));
        confirmDialog.setMessage(R.string.lable_invoice_save_confirm);
        // Passing this sends the yes button to onClick(DialogInterface, int), which checks that
        // the dialog is confirmDialog before saving. The no button has no listener and just closes
        // the dialog.
        confirmDialog.setPositiveButton(R.string.txt_yes, this);
        confirmDialog.setNegativeButton(R.string.txt_no, null);
        Bundle bundle = getIntentBundle();
        String invoiceItem = bundle.getString("invoiceItem");
        logDebug("IMVOICE MSG ACTIVITY initDatas=====" + invoiceItem);
        invoiceStatus = bundle.getBoolean("invoice_status");
        // With no invoice JSON, nothing is rendered and the field invoiceDetail stays null. The
        // attachment setup below is skipped as well.
        if (TextUtils.isEmpty(invoiceItem)) {
            showToast(R.string.lable_system_error);
            return;
        }
        // This local variable shadows the field; showInvoiceDetail copies it into the field.
        InvoiceDetail invoiceDetail = JsonUtils.fromJson(invoiceItem, InvoiceDetail.class);
        showInvoiceDetail(invoiceDetail);
        // Picker state is only restored when the activity is recreated, and only after the invoice
        // has been rendered.
        if (attachmentPicker != null && savedInstanceState != null) {
            attachmentPicker.restoreState(savedInstanceState);
        }

        fileLayout.setVisibility(invoiceStatus ? View.VISIBLE : View.GONE);
        bottomLayout.setVisibility(invoiceStatus ? View.VISIBLE : View.GONE);
        String filepath = invoiceDetail.getFilePath();
        // Read-only case: the invoice's own file path becomes the single attachment and is shown
        // as a PDF icon or as image tags. In editable mode the list stays empty until an upload
        // succeeds.
        if (!invoiceStatus && !TextUtils.isEmpty(filepath)) {
            attachmentUrls.add(filepath);
            boolean isPdf = isPdfUrl(filepath);
            if (isPdf) {
                showPdfPreview();
            } else {
                showFileList();
            }
        }
    }

    /**
     * Keeps the detail for buildInvoiceMsg, then fills the header image, the brief fields and the
     * detail fields. The same amount strings feed both panels.
     */
    private void showInvoiceDetail(InvoiceDetail invoiceDetail) {
        this.invoiceDetail = invoiceDetail;
        int invoiceCategory = invoiceDetail.getInvoiceCategory();
        AppUtils2.hideSoftInput(this);
        // Categories 10 and 40 share one header image. Any value not listed here falls back to the
        // same image as 20.
        switch (invoiceCategory) {
            case 20:
                invoiceTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.z_invoice_msg_common_title));
                break;
            case 10:
                invoiceTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.z_invoice_msg_only_title));
                break;
            case 40:
                invoiceTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.z_invoice_msg_only_title));
                break;
            case 30:
                invoiceTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.z_invoice_electronic));
                break;
            case 60:
                invoiceTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.z_invoice_msg_slice_title));
                break;
            default:
                invoiceTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.z_invoice_msg_common_title));
                break;
        }
        invoiceCodeText.setText(invoiceDetail.getInvoiceCode());// 发票代码
        invoiceNoText.setText(invoiceDetail.getInvoiceNo());// 发票号码
        checkCodeText.setText(invoiceDetail.getvCode());// 校验码
        startDateText.setText(invoiceDetail.getInvoiceDate());// 开票日期
        String buyName = invoiceDetail.getBuyerCompanyName();
        String orgName = YodooApplication.getInstance().getLoginUser().getOrgName();
        logDebug("orgName==" + orgName);
        // The error labels are hidden only when the buyer name is non-empty and, after
        // AppUtils2.normalizeName, equals the logged-in user's org name. An empty buyer name
        // always shows both labels.
        if (!TextUtils.isEmpty(buyName) && AppUtils2.normalizeName(buyName).equals(AppUtils2.normalizeName(orgName))) {
            briefErrorText.setVisibility(View.GONE);
            noteErrorText.setVisibility(View.GONE);
        } else {
            briefErrorText.setVisibility(View.VISIBLE);
            noteErrorText.setVisibility(View.VISIBLE);
        }
        buyerText.setText(buyName);// 购买方
        sellerText.setText(invoiceDetail.getSellerCompanyName());// 销售方
        String amount = invoiceDetail.getInvoiceAmount();
        // An empty value shows "-"; otherwise the value gets a "¥ " prefix, so "120.50" displays
        // as "¥ 120.50".
        amountText.setText(TextUtils.isEmpty(amount) ? "-" : "¥ " + amount);// 合计金额
        String taxAmount = invoiceDetail.getTaxAmount();
        taxAmountText.setText(TextUtils.isEmpty(taxAmount) ? "-" : "¥ " + taxAmount);// 税额
        detailBuyerText.setText(buyName);// 购买方
        detailBuyerIdentifyText.setText(invoiceDetail.getBuyerCompanyTaxCode());// 购买方纳税号
        detailBuyerAddrPhoneText.setText(invoiceDetail.getBuyerAddressPhone());// 购买方地址、电话
        detailBuyerBankText.setText(invoiceDetail.getBuyerAccountBank());// 购买方开户行及账号
        detailSellerText.setText(invoiceDetail.getSellerCompanyName());// 销售方
        detailSellerIdentifyText.setText(invoiceDetail.getSellerCompanyTaxCode());// 销售方纳税号
        sellerAddressPhoneText.setText(invoiceDetail.getSellerCompanyAddressPhone());// 销售方地址、电话
        sellerBankAccountText.setText(invoiceDetail.getSellerAccountBank());// 销售方开户行及账号
        openAmountText.setText(TextUtils.isEmpty(amount) ? "-" : "¥ " + amount);// 价税合计
        detailTaxAmountText.setText(TextUtils.isEmpty(taxAmount) ? "-" : "¥ " + taxAmount);// 税额
        String summaryAmount = invoiceDetail.getInvoiceSummaryAmount();
        summaryAmountText.setText(TextUtils.isEmpty(summaryAmount) ? "-" : "¥ " + summaryAmount);// 合计金额
        List<ProductDetail> productDetails = invoiceDetail.getProductDetailList();
        // A null or empty product list leaves goodsServiceLayout as it is, with no rows added or
        // cleared.
        if (productDetails != null && productDetails.size() > 0) {
            addProductViews(this, productDetails, goodsServiceLayout);
        }
    }

    /**
     * Clears the layout and inflates one row per product showing name, pre-tax amount, tax rate
     * and tax amount. Each empty value is replaced by "-".
     */
    private void addProductViews(BaseActivity activity, List<ProductDetail> productDetails, LinearLayout layout) {
        layout.removeAllViews();
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.margin_twelve);
        int imgCreateWidth = activity.screenWidth;
        int paddingLeft = layout.getPaddingLeft();
        int paddingRight = layout.getPaddingRight();
        for (int i = 0; i < productDetails.size(); i++) {
            ProductDetail productDetail = productDetails.get(i);
            View view = View.inflate(activity, R.layout.item_invoice_goods_detail, null);
            TextView typeTV = (TextView) view.findViewById(R.id.tv_goods_model_type);
            TextView taxbeforeTV = (TextView)view.findViewById(R.id.tv_invoice_goods_beforetax_amount);
            TextView taxRateTV= (TextView)view.findViewById(R.id.tv_invoice_goods_taxareta);
            TextView afterTaxAmountTV= (TextView)view.findViewById(R.id.tv_invoice_goods_taxamount);

            typeTV.setText(productDetail.getProductName());
            String beforeTaxAmount=productDetail.getProductAmount();
            beforeTaxAmount=TextUtils.isEmpty(beforeTaxAmount)?"-":beforeTaxAmount;
            taxbeforeTV.setText(beforeTaxAmount);
            String taxRate=productDetail.getProductTaxRate();
            taxRate=TextUtils.isEmpty(taxRate)?"-":taxRate;
            taxRateTV.setText(taxRate);
            String afterTaxAmount=productDetail.getProductTaxAmount();
            afterTaxAmount=TextUtils.isEmpty(afterTaxAmount)?"-":afterTaxAmount;
            afterTaxAmountTV.setText(afterTaxAmount);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get a top margin. With three products the margins are 0,
            // margin and margin, so spacing appears only between rows.
            if (i != 0)
                params.topMargin = margin;
            layout.addView(view, params);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // The picker hands each chosen local file path to onSave.
        attachmentPicker.setOnSaveListener(this);
        pdfLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Index 0 because the screen holds only one attachment.
                onCodeA(0);
                return false;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Picker state is written before super, so it ends up in the bundle that initData restores
        // from.
        if (attachmentPicker != null) {
            attachmentPicker.saveState(savedInstanceState);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If any permission is denied, a toast is shown and the picker never receives the result.
        if (!AppUtils2.isAllGranted(grantResults)) {
            showToast(R.string.toast_not_permission);
            return;
        }
        if (attachmentPicker != null) {
            attachmentPicker.onPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Bundle bundle;
        switch (id) {
            case R.id.tv_invoice_save:// 保存
                // Save needs an attachment. The actual post happens only after the user confirms,
                // in the dialog's yes handler.
                if (attachmentUrls.size() == 0) {
                    showToast(R.string.lable_unfile_save_note);
                    return;
                }
                if (confirmDialog != null) {
                    confirmDialog.show();
                }
                break;
            case R.id.tv_invoice_search_brief:// 摘要
                briefLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_invoice_search_more:// 详情
                briefLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.lay_invoice_file:// 上传新附件
                // If checkPermissions returns false, the picker is not shown now; the grant result
                // reaches it later through onRequestPermissionsResult.
                if (attachmentPicker != null && attachmentPicker.checkPermissions()) {
                    attachmentPicker.show();
                }
                break;
            case R.id.img_invoice_pdf://查看电子发票
                bundle = new Bundle();
                // The icon is only visible after showPdfPreview, which runs after a URL has been
                // put into the list, so index 0 exists here.
                bundle.putString("enclosure", attachmentUrls.get(0));
                openActivity(EnclosurePreviewActivity.class, bundle);
                break;
        }
    }

    // 新附件
    @Override
    public void onSave(String saveFilePath) {
        // A file whose upload URL is already the current attachment is rejected. Any file that is
        // neither an image nor a PDF is rejected next, before any upload starts.
        String uploadUrl = UrlUtils.UrlParser.getUploadUrl(saveFilePath);
        logDebug("uploadUrl==" + uploadUrl);
        if (!TextUtils.isEmpty(uploadUrl) && attachmentUrls.contains(uploadUrl)) {
            showToast(R.string.toast_enclosure_exsis);
            return;
        }
        boolean isAccessory = PathUtils.isImage(saveFilePath);
        boolean isPdf = isPdfUrl(saveFilePath);
        if (!isAccessory && !isPdf) {
            showToast(R.string.lable_unfile_type);
            return;
        }
        // The loading dialog stays open until uploadCallback dismisses it, on both success and
        // error.
        showLoadingDialog(currentActivity, R.string.Is_uploading).show();
        ApiClient.getInstance(currentActivity).upload(saveFilePath, 10, "invoice", uploadCallback);
    }


    // 上传其他发票的附件
    private HttpRequest.ResultCallback<PostFile> uploadCallback = new HttpRequest.ResultCallback<PostFile>() {
        @Override
        public void onSuccess2(final PostFile postFile) {
            // Any previous attachment is replaced by the new URL and etag, and the loader closes
            // before the view switch is posted with runOnUiThread.
            logDebug("oss url ==" + postFile.getUrl());
            final String url = postFile.getUrl();
            attachmentUrls.clear();
            attachmentUrls.add(url);
            etag = postFile.getEtag();
            dismissLoadingDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isPdfUrl strips a query string first, so "dir/b.pdf?x=1" counts as a PDF.
                    boolean isPdf = isPdfUrl(url);
                    if (isPdf) {
                        showPdfPreview();
                    } else {
                        showFileList();
                    }
                }
            });
        }

        @Override
        public void onError2(int errCode, String errMsg) {
            dismissLoadingDialog();
        }
    };

    private HttpRequest.ResultCallback<PostFile> pdfUploadCallback = new HttpRequest.ResultCallback<PostFile>() {
        @Override
        public void onSuccess2(final PostFile postFile) {
            // Does the same as uploadCallback but updates the views directly. Its extension check
            // keeps any query string, so "b.pdf?x=1" would be listed as an image.
            String url = postFile.getUrl();
            attachmentUrls.clear();
            attachmentUrls.add(url);
            etag = postFile.getEtag();
            dismissLoadingDialog();
            boolean isPdf = url.toUpperCase().endsWith(".PDF");
            if (isPdf) {
                showPdfPreview();
            } else {
                showFileList();
            }
        }

        @Override
        public void onError2(int errCode, String errMsg) {
            dismissLoadingDialog();
        }
    };

    /**
     * Only the PDF icon is shown; the image tags and the upload area are hidden, so no second file
     * can be picked until this one is deleted.
     */
    private void showPdfPreview() {
        pdfLayout.setVisibility(View.VISIBLE);
        filePhotoLayout.setVisibility(View.GONE);
        fileLayout.setVisibility(View.GONE);
        pdfImage.setImageDrawable(getDrawable(R.drawable.z_invoice_pdf));
    }

    /**
     * Passes a copy of attachmentUrls to addTags. A non-empty list shows the tags; an empty list
     * brings back the upload area.
     */
    private void showFileList() {
        List<String> fileUrls = new ArrayList<String>();
        for (String url : attachmentUrls) {
            fileUrls.add(url);
        }
        if (fileUrls.size() > 0) {
            filePhotoLayout.setVisibility(View.VISIBLE);
            fileLayout.setVisibility(View.GONE);
            pdfLayout.setVisibility(View.GONE);
            // The width is the screen minus this layout's padding; for example, 1080 with 24 on
            // each side gives 1032.
            int layWidth = screenWidth - filePhotoLayout.getPaddingLeft() - filePhotoLayout.getPaddingRight();
            super.addTags(fileUrls, filePhotoLayout, layWidth, false);
        } else {
            filePhotoLayout.setVisibility(View.GONE);
            pdfLayout.setVisibility(View.GONE);
            fileLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除Dialog
     */
    @Override
    public void onCodeA(int index) {
        // The super call runs first; in read-only mode the method stops after it, so the invoice's
        // own file cannot be removed.
        super.onCodeA(index);
        if (!invoiceStatus) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[1];
        items[0] = getResources().getString(R.string.leble_delete_img);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the URL and etag and shows the upload area again, so save is refused
                // until a new upload succeeds.
                attachmentUrls.clear();
                etag = null;
                filePhotoLayout.setVisibility(View.GONE);
                pdfLayout.setVisibility(View.GONE);
                fileLayout.setVisibility(View.VISIBLE);
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded to the picker, which reports a picked file through onSave.
        attachmentPicker.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Builds and posts the invoice JSON under a loading dialog; saveCallback handles the
        // reply.
        if (dialog == confirmDialog) {
            InvoiceMsg invoiceMsg = buildInvoiceMsg();
            String json = JsonUtils.toJson(invoiceMsg);
            showLoadingDialog(this, R.string.is_loading).show();
            ApiClient.getInstance(this).post(json, saveCallback);
        }
    }


    /**
     * 请求保存
     */
    HttpRequest.ResultCallback<String> saveCallback = new HttpRequest.ResultCallback<String>() {
        // On success the screen closes. Errors only dismiss the loader, so the user can press save
        // again.
        @Override
        public void onSuccess2(String result) {
            dismissLoadingDialog();
            showToast(R.string.save_success);
            finish();
        }

        @Override
        public void onError2(int errorCode, String errorInfo) {
            dismissLoadingDialog();
        }
    };

    /**
     * Copies invoiceDetail into a new InvoiceMsg, which is also kept in the field. Amount strings
     * are parsed with Double.valueOf only when non-empty, so empty ones stay unset; non-numeric
     * text throws NumberFormatException. The attachment is read from index 0, which the save check
     * in onClick guarantees exists.
     */
    private InvoiceMsg buildInvoiceMsg() {
        invoiceMsg = new InvoiceMsg();
        invoiceMsg.setInvoiceCode(invoiceDetail.getInvoiceCode());
        invoiceMsg.setInvoiceNo(invoiceDetail.getInvoiceNo());
        // The numeric category is sent as text, so 30 becomes "30".
        invoiceMsg.setInvoiceCategory(String.valueOf(invoiceDetail.getInvoiceCategory()));
        String summaryAmount = invoiceDetail.getInvoiceSummaryAmount();
        if (!TextUtils.isEmpty(summaryAmount)) {
            invoiceMsg.setInvoiceSummaryAmount(Double.valueOf(summaryAmount));
        }
        String amount = invoiceDetail.getInvoiceAmount();
        if (!TextUtils.isEmpty(amount)) {
            invoiceMsg.setInvoiceAmount(Double.valueOf(amount));
        }
        String taxA = invoiceDetail.getTaxAmount();
        if (!TextUtils.isEmpty(taxA)) {
            invoiceMsg.setTaxAmount(Double.valueOf(taxA));
        }
        invoiceMsg.setInvoiceDate(invoiceDetail.getInvoiceDate());
        invoiceMsg.setvCode(invoiceDetail.getvCode());

        invoiceMsg.setBuyerName(invoiceDetail.getBuyerCompanyName());
        invoiceMsg.setBuyerTaxCode(invoiceDetail.getBuyerCompanyTaxCode());
        invoiceMsg.setBuyerAddressPhone(invoiceDetail.getBuyerAddressPhone());
        invoiceMsg.setBuyerAccountBank(invoiceDetail.getBuyerAccountBank());

        invoiceMsg.setSalerName(invoiceDetail.getSellerCompanyName());
        invoiceMsg.setSalerTaxCode(invoiceDetail.getSellerCompanyTaxCode());
        invoiceMsg.setSalerAddressPhone(invoiceDetail.getSellerCompanyAddressPhone());
        invoiceMsg.setSalerAccountBank(invoiceDetail.getSellerAccountBank());

        invoiceMsg.setTaxRate(invoiceDetail.getTaxRate());

        // Only the first URL and its etag are sent; the list never holds more than one entry.
        invoiceMsg.setAttachement(attachmentUrls.get(0));
        invoiceMsg.setEtag(etag);

        List<ProductDetail> productDetails = invoiceDetail.getProductDetailList();
        if (productDetails == null) {
            productDetails = new ArrayList<ProductDetail>();
        }
        List<InvoiceProductDetail> invoiceProductDtos = new ArrayList<InvoiceProductDetail>();
        // A null product list is treated as empty here, as showInvoiceDetail also tolerates null.
        for (ProductDetail pd : productDetails) {
            InvoiceProductDetail ipd = new InvoiceProductDetail();
            ipd.setName(pd.getProductName());
            ipd.setUnit(pd.getProductUnit());
            // Quantity, price, tax amount and rate are passed through as strings. Only the amount
            // is converted, so "100.00" becomes 100.0, and an empty amount is left unset.
            ipd.setQuantity(pd.getProductCount());
            ipd.setPrice(pd.getProductPrice());

            String str = pd.getProductAmount();
            if (!TextUtils.isEmpty(str)) {
                ipd.setAmount(Double.valueOf(str));
            }
            ipd.setTaxAmount(pd.getProductTaxAmount());
            ipd.setTaxRate(pd.getProductTaxRate());
            invoiceProductDtos.add(ipd);
        }
        invoiceMsg.setInvoiceProductDtos(invoiceProductDtos);
        return invoiceMsg;
    }

    /**
     * Drops everything from the first "?" and compares the upper-cased suffix. "dir/f.Pdf?t=1"
     * becomes "dir/f.Pdf", which returns true. An empty string returns false.
     */
    private boolean isPdfUrl(String url) {
        String path=url;
        if(!TextUtils.isEmpty(url)&&url.indexOf("?")!=-1){
            path=url.substring(0,url.indexOf("?"));
        }
        return path.toUpperCase().endsWith(".PDF");
    }
}
