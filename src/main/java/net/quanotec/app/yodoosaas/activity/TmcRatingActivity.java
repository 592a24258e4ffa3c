/*
 * Loads a TMC supplier's rating form for one order and either shows an earlier rating read-only or
 * lets the user rate and submit. initData requests the order's existing score, and its callback
 * locks the form if saved details came back, then calls loadSupplier. loadSupplier fetches the
 * supplier header and its rating items before renderRatingItems builds one star row per item. The
 * rows write into itemScores, keyed by item id, and both updateTotalScore and onClick read that
 * map, so initData must create the map before any row is rendered. A failed supplier request
 * closes the screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.TmcRating;
import net.quanotec.app.yodoosaas.entity.TmcScoreItem;
import net.quanotec.app.yodoosaas.entity.TmcSupplierBean;
import net.quanotec.app.yodoosaas.ratingbar.BaseRatingBar;
import net.quanotec.app.yodoosaas.ratingbar.ScaleRatingBar;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.SpeechEditText;

import org.json.JSONArray;
import org.json.JSONObject;

public class TmcRatingActivity extends BaseActivity implements View.OnClickListener {

  @ViewInject(id = R.id.img_supplier_tmc)
  private ImageView supplierLogo;
  @ViewInject(id = R.id.tv_supplier_name)
  private TextView supplierName;
  @ViewInject(id = R.id.tv_rating_count)
  private TextView totalScore;
  @ViewInject(id = R.id.ll_rating_bar)
  private LinearLayout ratingBarLayout;
  @ViewInject(id = R.id.et_rating_remark)
  private SpeechEditText remarkEdit;
  @ViewInject(id = R.id.tv_rating_submit)
  private TextView submitButton;
  @ViewInject(id = R.id.checkbox_unused)
  private CheckBox unusedCheckBox;

  private String orderNumber;
  private String tbType;
  /**
   * Number of score items from the last render, used as the divisor in updateTotalScore.
   */
  private int itemCount;
  /**
   * Star rating per score item, keyed by the item id as a string; every rendered row seeds its
   * entry with 1, and each value is multiplied by 20 when totalled or submitted.
   */
  private Map<String, Float> itemScores;// 选中Item
  private int supplierId;
  private List<TmcRating> scoreSettings;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tmc_rating);
  }

  @Override
  public void initView(Bundle savedInstanceState) {
    setTitle(R.string.label_tmc_title);
    setBackTitleRes(R.string.back);
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    Bundle bundle = getIntentBundle();
    orderNumber = bundle.getString("orderNumber");
    tbType = bundle.getString("tbType");
    remarkEdit.setIzBaseActivity(this);
    remarkEdit.setHint(getString(R.string.label_my_remert_hint));
    itemScores = new HashMap<String, Float>();
    // The supplier request is only started from detailCallback, so the two requests run one after
    // the other and the saved details are known before rows are built.
    BillApi.getInstance(this).getTmcScore(orderNumber, detailCallback);
  }

  /**
   * 显示TMC信息
   */
  HttpRequest.ResultCallback<TmcScoreItem> detailCallback = new HttpRequest.ResultCallback<TmcScoreItem>() {

    @Override
    public void onSuccess2(TmcScoreItem result) {
      bindDetail(result);
    }

    @Override
    public void onError2(int status, String error) {
      // On failure the form still loads, with no saved details, so every row stays editable.
      loadSupplier(null);
    }

    // A non-empty detail list means the order was rated already, so the checkbox, remark and
    // submit button are locked or hidden and the saved score is shown; with a null item nothing
    // further happens and no supplier or rating rows are loaded.
    public void bindDetail(TmcScoreItem item) {
      if (item != null) {
        List<TmcRating> details = item.getTmcScoreDetails();

        if (details != null && details.size() > 0) {
          unusedCheckBox.setChecked(item.getUnused() == 1);
          unusedCheckBox.setEnabled(false);
          if (!TextUtils.isEmpty(item.getDescription())) {
            remarkEdit.setText(item.getDescription());
          }
          remarkEdit.setEnabled(false);
          remarkEdit.setImgGone(true);
          totalScore.setText(String.valueOf(item.getScore()));
          submitButton.setVisibility(View.GONE);
        }
        // Details are passed on so renderRatingItems can fill and lock the matching rows; null or
        // an empty list leaves every row editable at its seeded value.
        loadSupplier(details);
      }
    }
  };

  private void loadSupplier(final List<TmcRating> details) {
    BillApi.getInstance(this).getTmcSupplier(new HttpRequest.ResultCallback<TmcScoreItem>() {

      @Override
      public void onSuccess2(TmcScoreItem result) {
        bindSupplier(result);
      }

      @Override
      public void onError2(int status, String error) {
        // Without supplier data there are no rating items to show, so the screen closes.
        finish();
      }

      public void bindSupplier(TmcScoreItem item) {
        TmcSupplierBean supplier = item.getTmcSupplierBean();
        // This score is shown first and then replaced by updateTotalScore once at least one rating
        // row has been rendered.
        totalScore.setText(String.valueOf(item.getScore()));
        AvatarLoader.loadImage(TmcRatingActivity.this, supplier.getMinLogo(), supplierLogo, R.drawable.img_ctrip_rating);
        supplierName.setText(supplier.getCompanyName());
        supplierId = supplier.getId();
        scoreSettings = item.getTmcScoreSettings();
        renderRatingItems(TmcRatingActivity.this, scoreSettings, details, ratingBarLayout);
      }
    });
  }

  @Override
  public void initListener(Bundle savedInstanceState) {
    submitButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    if (view == submitButton) {
      try {
        String remark = remarkEdit.getContent();
        JSONObject json = new JSONObject();
        json.put("description", remark);
        json.put("orderType", tbType);
        json.put("orderNo", orderNumber);
        // unused is sent as 1 when checked and 0 otherwise, the same encoding bindDetail reads
        // back with getUnused() == 1.
        json.put("unused", unusedCheckBox.isChecked() ? 1 : 0);
        JSONArray details = new JSONArray();
        for (String key : itemScores.keySet()) {
          JSONObject detail = new JSONObject();
          detail.put("itmId", key);
          // Stars are scaled by 20, the same factor saved scores are divided by in
          // renderRatingItems: 3.5 stars are sent as 70.0, and an item the user never touched is
          // sent as 20 because of its seed value.
          detail.put("score", itemScores.get(key) * 20);
          details.put(detail);
        }
        json.put("tmcScoreDetails", details);
        // The dialog is shown only after the JSON is built, so a JSON exception never leaves it
        // open.
        showLoadingDialog(this).show();
        BillApi.getInstance(this).submitTmcScore(json.toString(),
            new HttpRequest.ResultCallback<String>() {

              @Override
              public void onSuccess2(String order) {
                onSubmitted(order);

              }

              @Override
              public void onError2(int status, String error) {
                // On failure only the dialog is dismissed; the screen stays open so the user can
                // submit again.
                dismissLoadingDialog();
              }

              public void onSubmitted(String order) {
                dismissLoadingDialog();
                showToast(R.string.sign_lable_submit_successfully);
                finish();
              }
            });
      }
      catch (Exception e) {
        e.printStackTrace();
        showToast("json format expection");
      }
    }
  }

  private void renderRatingItems(Context context, List<TmcRating> infos, List<TmcRating> details,
      LinearLayout layout) {
    layout.removeAllViews();
    // Stored in the field so updateTotalScore divides by the full item count even while rows are
    // still being added.
    itemCount = infos.size();
    for (int i = 0; i < itemCount; i++) {
      final TmcRating info = infos.get(i);
      View view = View.inflate(context, R.layout.item_rating, null);
      TextView nameText = (TextView) view.findViewById(R.id.tv_rating_name);
      final TextView nameIdText = (TextView) view.findViewById(R.id.tv_rating_name_id);
      ScaleRatingBar ratingBar = (ScaleRatingBar) view.findViewById(R.id.scale_rating_bar);
      nameText.setText(info.getName());
      nameIdText.setText(String.valueOf(info.getId()));
      // Seeds each item with one star, so an unrated item counts as 20 in both the total and the
      // submission.
      itemScores.put(String.valueOf(info.getId()), 1f);
      ratingBar.setOnRatingChangeListener(new BaseRatingBar.RatingChangeListener() {

        @Override
        public void onRatingChange(BaseRatingBar ratingBar, float rating) {
          // The id is read back from this row's hidden text view, which ties each listener to its
          // own item's entry.
          String nameId = nameIdText.getText().toString();
          itemScores.put(nameId, rating);
          updateTotalScore();
        }
      });
      if (details != null) {
        try {
          for (TmcRating detail : details) {
            // A saved score is divided by 20 to get stars (80 becomes 4), and the bar is made
            // indicator-only so it can't be changed; an exception from a malformed detail is
            // caught, so the row is still added.
            if (detail.getScoreItemId() == info.getId()) {
              ratingBar.setRating(detail.getScore() / 20);
              ratingBar.setIsIndicator(true);
            }
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }

      }
      layout.addView(view, new LinearLayout.LayoutParams(-1, -2));
      // Runs after every row, so intermediate totals cover only the entries seeded so far but are
      // still divided by the full itemCount; the call after the last row gives the final value.
      updateTotalScore();
    }
  }

  /**
   * 计算出总分
   */
  private void updateTotalScore() {
    int total = 0;
    for (String key : itemScores.keySet()) {
      // The compound assignment casts each running sum to int, so fractional points are dropped as
      // they are added.
      total += itemScores.get(key) * 20;
    }
    // total / itemCount is integer division, so the average is already whole and setScale only
    // adds one decimal: items at 3 and 4.5 stars give 60 + 90 = 150, and 150 / 2 = 75, shown as
    // 75.0.
    BigDecimal avg = new BigDecimal(total / itemCount).setScale(1, RoundingMode.UP);
    totalScore.setText(String.valueOf(avg));
  }
}
