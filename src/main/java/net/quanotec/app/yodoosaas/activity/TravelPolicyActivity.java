/*
 * Displays a travel policy fetched through ApiClient. initData requests one with a fixed code, and
 * picking a city through ChooseCityActivity requests another with the code that activity returns.
 * Both requests share policyCallback, whose showPolicy writes the rank, flight, train, hotel and
 * allowance text into the injected TextViews. A location listener keeps a locationFixed flag, so
 * only the first fix is shown.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.BookPolicies;
import net.quanotec.app.yodoosaas.entity.SubsidyDTO;
import net.quanotec.app.yodoosaas.entity.TravelHotelStandard;
import net.quanotec.app.yodoosaas.entity.TravelPolicy;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 差标
 */
public class TravelPolicyActivity extends BaseActivity {

  @ViewInject(id = R.id.tv_travel_policy_city)
  private TextView cityText;
  @ViewInject(id = R.id.tv_hotel_policy)
  private TextView hotelPolicyText;
  @ViewInject(id = R.id.tv_flight_policy)
  private TextView flightPolicyText;
  @ViewInject(id = R.id.tv_train_policy)
  private TextView trainPolicyText;
  @ViewInject(id = R.id.tv_ship_policy)
  private TextView shipPolicyText;
  @ViewInject(id = R.id.tv_hire_car_policy)
  private TextView hireCarPolicyText;
  @ViewInject(id = R.id.tv_missionallowance_value)
  private TextView missionAllowanceText;

  /**
   * Set by the first non-null location and never reset in this class.
   */
  private boolean locationFixed;

  /**
   * Shared by the initial and the per-city request, so every reply is rendered by showPolicy.
   */
  HttpRequest.ResultCallback<TravelPolicy> policyCallback = new HttpRequest.ResultCallback<TravelPolicy>() {
    @Override
    public void onError2(int i, String s) {
    }

    @Override
    public void onSuccess2(TravelPolicy travelPolicy) {

      showPolicy(travelPolicy);
    }

    public void showPolicy(TravelPolicy travelPolicy) {

      try {
        // Each reply sets this label to the rank's name, replacing any city name set in
        // onActivityResult.
        cityText.setText(travelPolicy.getRank().getName());
        // A null anywhere in these chains throws and ends in the catch below. An empty name shows
        // as "--", so domestic "Economy" with an empty international name gives "Economy（国内）\n
        // --（国际）".
        String flightH = travelPolicy.getFlightStandardH().getSeatType().getName();
        String flightI = travelPolicy.getFlightStandardI().getSeatType().getName();
        flightPolicyText.setText(String.format("%1$s（国内）\n %2$s（国际）",
            TextUtils.isEmpty(flightH) ? "--" : flightH,
            TextUtils.isEmpty(flightI) ? "--" : flightI));

        final StringBuilder stringBuilder = new StringBuilder();
        List<BookPolicies> trainStandards = travelPolicy.getTrainStandards();
        // Names are joined with a full-width comma, so standards A and B become "A，B". With no
        // standards the train text is left unchanged.
        if (trainStandards != null && trainStandards.size() > 0) {

          for (int i = 0; i < trainStandards.size(); i++) {
            if (i != 0) {
              stringBuilder.append("，");
            }

            stringBuilder.append(trainStandards.get(i).getName());
          }

          trainPolicyText.setText(stringBuilder.toString());
        }

        final List<TravelHotelStandard> hotelStandards = travelPolicy.getHotelStandards();

        StringBuilder stringBuilder1 = new StringBuilder();

        // Each standard becomes one line of price and city level, so 450.0 with level X reads
        // "450.0（X）". Unlike the train text, the hotel text is always set, to empty when the list
        // is empty.
        if (hotelStandards != null && hotelStandards.size() > 0) {

          for (int i = 0; i < hotelStandards.size(); i++) {
            if (i != 0) {
              stringBuilder1.append("\n");
            }
            double avgPrice = hotelStandards.get(i).getAvgPrice();
            String cityLevel = hotelStandards.get(i).getCityLevel().getName();

            stringBuilder1.append(String.format("%1$s（%2$s）", avgPrice, cityLevel));
          }
        }

        hotelPolicyText.setText(stringBuilder1.toString());

        SubsidyDTO subsidyDTO = travelPolicy.getSubsidyDTO();
        // A missing subsidy object counts as zero, and any amount of zero or less shows as "--".
        int subsidyI = subsidyDTO != null ? subsidyDTO.getSubsidyI() : 0;
        int subsidyH = subsidyDTO != null ? subsidyDTO.getSubsidyH() : 0;
        String subsidyHStr = subsidyH>0? getString(R.string.subsidy_amount, String.valueOf(subsidyH)) : "--";
        String subsidyIStr = subsidyI>0? getString(R.string.subsidy_amount, String.valueOf(subsidyI)) : "--";

        missionAllowanceText.setText(String.format("%1$s（国内）\n %2$s（国际）", subsidyHStr, subsidyIStr));

      } catch (Exception e) {
        // Rendering stops partway, so views set earlier keep their new text while later ones keep
        // what they held.
        e.printStackTrace();
        showToast("差标接口异常");
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_travel_policy);
  }

  @Override
  public void initView(Bundle savedInstanceState) {
    setTitle(R.string.label_travel_standard);
    setBackTitleRes(R.string.back);
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    ApiClient.getInstance(this).getTravelPolicy("0101", policyCallback);
  }

  @Override
  public void initListener(Bundle savedInstanceState) {

  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ll_travel_policy_city:
        showToast("====");
        // Request code 4 must match the case in onActivityResult, which reads the name and code
        // extras.
        openActivityForResult(ChooseCityActivity.class, 4);
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled pick or a result without data leaves the current policy on screen.
    if (resultCode != RESULT_OK || data == null) {
      return;
    }

    switch (requestCode) {
      case 4:

        String city = data.getStringExtra("name");
        String code = data.getStringExtra("code");
        cityText.setText(city);
        // Old values are cleared first, so a failed or partial reply cannot leave the previous
        // city's policy on screen.
        clearPolicyTexts();
        ApiClient.getInstance(this).getTravelPolicy(code, policyCallback);

        break;
    }
  }

  private void clearPolicyTexts() {
    flightPolicyText.setText("");
    hotelPolicyText.setText("");
    trainPolicyText.setText("");
    hireCarPolicyText.setText("");
    shipPolicyText.setText("");
    missionAllowanceText.setText("");
  }

  /**
   * Only sets the flag and toasts the coordinates; a null location changes nothing.
   */
  private void updateLocation(Location location) {

    if (location != null) {
      locationFixed = true;
      // 设备支持定位
      double latitude = location.getLatitude();
      double longitude = location.getLongitude();

      String latLong = "维度：" + (latitude) + "\n精度:" + (longitude);
      showToast("latLongInfo==" + latLong);
    }
  }

  private final LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      // After the first fix, later location updates are dropped.
      if (!locationFixed) {
        updateLocation(location);
      }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
      // Passing null makes updateLocation do nothing.
      updateLocation(null);
    }

    @Override
    public void onProviderEnabled(String provider) {
      updateLocation(null);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }
  };

}
