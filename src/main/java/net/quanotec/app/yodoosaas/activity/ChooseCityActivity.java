/*
 * Lets the user pick a domestic or international city and hands it back to the calling screen
 * through setResult and finish. onCreate starts loadCities, which reads the saved common cities on
 * a worker thread and posts them to CityHandler. The handler stores them in the static
 * cachedCityList and then requests the full domestic list with this activity as the callback, so
 * onSuccess2 feeds showCityList. showCityList flattens and sorts the response, puts the cache on
 * top and fills the common-city grid. Typing in the search box filters that list. The
 * international tab loads its data on demand through searchInternational. A domestic choice is
 * first saved by BookingUtils.addCommonCity on a worker thread, and the handler then builds the
 * result Intent.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quanotec.app.base.view.ClearEditText;
import net.quanotec.app.yodoosaas.adapter.ChooseCityHeadAdapter;
import net.quanotec.app.yodoosaas.adapter.CitySortAdapter;
import net.quanotec.app.yodoosaas.adapter.ExpandableCityAdapter;
import net.quanotec.app.yodoosaas.adapter.InternationalCityHeadAdapter;
import net.quanotec.app.yodoosaas.adapter.InternationalCityListAdapter;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.CityList;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.InternationalCity;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.BookingUtils;
import net.quanotec.app.yodoosaas.util.PinyinComparator;
import net.quanotec.app.yodoosaas.util.PinyinHelper;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.LoadingDialog;
import net.quanotec.app.yodoosaas.view.SideBarView;

public class ChooseCityActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, HttpRequest.ResultCallback, SideBarView.LetterChangeListener {

    @ViewInject(id = R.id.view_include_china_city)
    private View chinaCityView;
    @ViewInject(id = R.id.view_include_international_city)
    private View internationalCityView;

    private LoadingDialog loadingDialog;

    /**
     * Static, so every instance shares it; each onCreate replaces it, and the worker threads read
     * it at the moment they post, so it must be assigned before loadCities or selectCity runs.
     */
    private static CityHandler cityHandler;

    @ViewInject(id = R.id.et_international_search)
    private EditText internationalSearchEdit;
    @ViewInject(id = R.id.expandlv_international)
    private ExpandableListView internationalExpandList;

    private ExpandableCityAdapter expandableAdapter;

    private View internationalHeadView;
    private GridView internationalHeadGrid;
    private InternationalCityHeadAdapter internationalHeadAdapter;

    private View internationalListContainer;
    private ListView internationalListView;
    private InternationalCityListAdapter internationalListAdapter;

    /**
     * Letter labels from R.array.label_abc; a group index in the international expandable list is
     * used directly as an index into this array, so the adapter is built with the same array.
     */
    private String[] abcLabels;

    private PinyinHelper pinyinHelper;
    private PinyinComparator pinyinComparator;

    // 当前的城市List
    private List<CitySortModel> cityList;
    // 当前的国内城市缓存
    private static List<CitySortModel> cachedCityList;

    private View headView;
    private LinearLayout commonCityLayout;

    private GridView commonCityGrid;
    private ChooseCityHeadAdapter commonCityAdapter;
    private CheckedTextView internationalCheckBox;
    private CheckedTextView chinaCheckBox;
    private TextView cleanCityView;
    /**
     * Reused list of at most six cities shown in the head grid; refreshCommonCities clears and
     * refills it on each call.
     */
    private List<CitySortModel> commonCities = new ArrayList<CitySortModel>();

    /**
     * 定位返回的数据
     */
    private CitySortModel locatedCity;
    private TextView locationView;

    private ClearEditText searchEdit;
    private ListView cityListView;
    private TextView emptySearchView;

    private CitySortAdapter citySortAdapter;

    private SideBarView sideBarView;

    /**
     * Copy of the "first_choose_city" preference; true after the clean button was pressed, which
     * stops default common cities from being seeded again.
     */
    private boolean firstChooseCity;

    private BookingApi cityService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_city);
        setTitle(R.string.title_choose_city);
        setBackTitleRes(R.string.back);

        // Must come before loadCities, because the worker thread calls cityHandler.obtainMessage
        // as soon as it starts.
        cityHandler = new CityHandler(this);
        loadCities();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadCities() {
        new Thread() {
            @Override
            public void run() {
                // The message is obtained outside the try so a failure can still be sent, with
                // what set to -1, which CityHandler drops.
                Message message = cityHandler.obtainMessage();
                try {
                    // Code 0 routes to handleCityLoaded; code 1 is used by selectCity for a chosen
                    // city.
                    message.what = 0;
                    List<CitySortModel> cities = BookingUtils.getCommonCities(currentActivity);
                    message.obj = cities;
                } catch (Exception e) {
                    message.what = -1;
                    e.printStackTrace();
                }
                cityHandler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        abcLabels = getResources().getStringArray(R.array.label_abc);

        pinyinHelper = PinyinHelper.getInstance();
        pinyinComparator = new PinyinComparator();

        searchEdit = (ClearEditText) findViewById(R.id.et_search);
        cityListView = (ListView) findViewById(R.id.lvCountry);
        emptySearchView = (TextView) findViewById(R.id.tv_search_null);
        // 视图
        headView = View.inflate(currentActivity, R.layout.choose_city_head_view, null);
        // Added as a non-selectable header, so list position 0 is the head view and city rows
        // start at 1; onItemClick gets items through parent.getAdapter(), which accounts for that
        // offset.
        cityListView.addHeaderView(headView, null, false);

        commonCityLayout = (LinearLayout) headView.findViewById(R.id.lay_choose_city_head_view);
        // 常购城市
        commonCityGrid = (GridView) headView.findViewById(R.id.gv_choose_city_head);
        commonCityGrid.setFocusable(false);
        commonCityAdapter = new ChooseCityHeadAdapter(this);
        commonCityGrid.setAdapter(commonCityAdapter);
        commonCityAdapter.setOnCityClickListener(commonCityClickListener);

        // 清空
        cleanCityView = (TextView) headView.findViewById(R.id.tv_clean_choose_city);
        // Setting "first_choose_city" to true before clearing means the next refreshCommonCities
        // finds no common cities but still does not seed the defaults, so the section stays hidden
        // after the reload.
        cleanCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getInstance(currentActivity).putBoolean("first_choose_city", true);
                BookingUtils.clearCommonCities(currentActivity);
                commonCityLayout.setVisibility(View.GONE);
                loadCities();
            }
        });

        TextView dialog = (TextView) findViewById(R.id.dialog);
        sideBarView = (SideBarView) findViewById(R.id.sideBarView);

        if (sideBarView != null) {
            sideBarView.setTextView(dialog);
        }

        internationalCheckBox = (CheckedTextView) findViewById(R.id.ctv_international);
        chinaCheckBox = (CheckedTextView) findViewById(R.id.ctv_china);

        expandableAdapter = new ExpandableCityAdapter(this, abcLabels);
        internationalExpandList.setAdapter(expandableAdapter);
        internationalExpandList.setGroupIndicator(null);

        internationalHeadView = View.inflate(currentActivity, R.layout.international_city_head_view, null);
        // The expandable list gets two headers in this order: the grid of common international
        // cities, then a nested ListView that holds text-search results above the letter groups.
        internationalExpandList.addHeaderView(internationalHeadView, null, false);

        // 常购城市（国际）
        internationalHeadGrid = (GridView) internationalHeadView
                .findViewById(R.id.gv_international_city_head);
        internationalHeadGrid.setFocusable(false);
        internationalHeadAdapter = new InternationalCityHeadAdapter(this);
        internationalHeadGrid.setAdapter(internationalHeadAdapter);
        internationalHeadAdapter.setOnCityClickListener(internationalCityClickListener);

        internationalListContainer = View.inflate(currentActivity, R.layout.list_view, null);
        internationalExpandList.addHeaderView(internationalListContainer, null, false);

        internationalListView = (ListView) internationalListContainer.findViewById(R.id.list_view);
        internationalListView.setFocusable(false);
        internationalListAdapter = new InternationalCityListAdapter(this);
        internationalListView.setAdapter(internationalListAdapter);

        cityService = BookingApi.getInstance(currentActivity);

        // Stays visible until showCityList or onError2 dismisses it; touches outside do not close
        // it.
        loadingDialog = showLoadingDialog(currentActivity, R.string.is_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        sideBarView.setOnTouchingLetterChangedListener(this);
        cityListView.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(this);
        internationalCheckBox.setOnClickListener(this);
        chinaCheckBox.setOnClickListener(this);

        internationalExpandList.setOnGroupClickListener(groupClickListener);
        internationalExpandList.setOnChildClickListener(childClickListener);
        expandableAdapter.setOnGroupSelectedListener(groupSelectListener);

        internationalSearchEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                        // Only the keyboard's search action is handled; returning false for other
                        // actions leaves them to the default behaviour.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // 隐藏键盘
                            InputMethodManager imm = (InputMethodManager) internationalSearchEdit
                                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                            String cityNameOrPinyin = internationalSearchEdit.getText().toString();

                            // An empty query clears the previous results and sends no request.
                            if (TextUtils.isEmpty(cityNameOrPinyin)) {
                                internationalListAdapter.clear();
                                internationalListAdapter.addAll(new ArrayList<InternationalCity>());
                                return true;
                            }

                            // Input made only of letters is sent as the pinyin argument and
                            // anything else as the Chinese-name argument, with no group and type
                            // -1; for example "bj" goes as pinyin while a query in Chinese
                            // characters goes as cn.
                            boolean isPinyin = AppUtils2.isLetters(cityNameOrPinyin);

                            // Cleared first because handleInternationalCities appends to this
                            // adapter rather than replacing its contents.
                            internationalListAdapter.clear();
                            searchInternational(null, -1, isPinyin ? null : cityNameOrPinyin, !isPinyin ? null
                                    : cityNameOrPinyin);

                            return true;
                        }

                        return false;
                    }
                });

        internationalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InternationalCity city = (InternationalCity) parent.getItemAtPosition(position);
                returnInternationalCity(city);
            }
        });
    }

    public void showCityList(List<CityList> cityMapList) {
        // Dismissed on every response, including an empty one, which returns early and leaves the
        // current list unchanged.
        loadingDialog.dismiss();

        if (cityMapList == null || cityMapList.size() == 0)
            return;

        // --------展开各分类后的城市列表------------
        List<CitySortModel> afterRemoveLap = flattenCities(cityMapList);
        if (afterRemoveLap == null)
            return;

        // 排序.
        Collections.sort(afterRemoveLap, pinyinComparator);

        // -----------添加城市前，先清空--------------
        if (cityList != null)
            cityList.clear();
        // -----------有缓存，则将缓存置于list顶部----------
        if (cachedCityList != null) {
            // The cached cities occupy the first positions and setCachedCount receives their
            // count; for example 3 cached and 200 fetched give 203 rows, with rows 0 to 2 being
            // the cached ones.
            cityList = new ArrayList<CitySortModel>();
            cityList.addAll(cachedCityList);
            citySortAdapter = new CitySortAdapter(this, cityList);
            cityListView.setAdapter(citySortAdapter);

            citySortAdapter.setCachedCount(cachedCityList.size());
            cityList.addAll(afterRemoveLap);
        } else {
            // Without a cache the sorted list itself becomes cityList, so later filtering reads
            // the same objects the adapter was built from.
            cityList = afterRemoveLap;
            citySortAdapter = new CitySortAdapter(this, cityList);
            cityListView.setAdapter(citySortAdapter);
        }

        // Runs after cityList is final, because it scans cityList for cities flagged as common.
        refreshCommonCities();
        // set new list into the city sort adapter
        citySortAdapter.notifyDataSetChanged();
        // get rid of the "no results" prompt - this may be redundant
        emptySearchView.setVisibility(View.GONE);

    }

    /**
     * Fills the head grid from cityList; when nothing is flagged common and the user has never
     * cleared the section, it seeds defaults named in a string resource and saves each one through
     * BookingUtils.addCommonCity.
     */
    private void refreshCommonCities() {
        if (cityList != null && cityList.size() > 0) {

            commonCities.clear();
            for (CitySortModel cityModel : cityList) {
                // The size check comes before the add, so collection stops once six cities are
                // held: sizes 0 to 5 still admit one more, and 6 breaks out.
                if (commonCities.size() > 5)
                    break;
                if (cityModel.isCommonCity()) {
                    commonCities.add(cityModel);
                }
            }

            firstChooseCity = PreferenceHelper.getInstance(currentActivity).getBoolean("first_choose_city", false);
            if (!firstChooseCity && commonCities.size() == 0) {
                String citys = currentActivity.getResources().getString(R.string.lable_default_comm_citys);

                if (cityList != null) {
                    for (CitySortModel cityModel : cityList) {
                        // Matching is a substring test against the whole resource string, so any
                        // city whose name appears anywhere in that text qualifies.
                        if (!citys.contains(cityModel.getName()))
                            continue;
                        if (cityModel.isCommonCity())
                            continue;
                        // Shares the six-city limit with the first loop; in this branch the first
                        // loop found none, so up to six defaults can be added.
                        if (commonCities.size() > 5)
                            break;
                        BookingUtils.addCommonCity(currentActivity, cityModel);
                        commonCities.add(cityModel);
                    }
                }
            }

            commonCityLayout.setVisibility(commonCities.size() > 0 ? View.VISIBLE
                    : View.GONE);
            commonCityAdapter.setCities(commonCities);
            AppUtils2.setGridViewHeight(commonCityGrid, 3);

            commonCityAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Concatenates the inner lists in their given order, for example groups [A, B] and [C] become
     * [A, B, C]; a null input shows a toast and returns null, which makes showCityList stop.
     */
    private List<CitySortModel> flattenCities(List<CityList> cityMapList) {
        if (cityMapList == null) {
            showToast((CharSequence) getString(R.string.sign_lable_no_default_city));
            return null;
        }

        List<CitySortModel> flatCityList = new ArrayList<CitySortModel>();
        for (int i = 0; i < cityMapList.size(); i++) {
            List<CitySortModel> listItem = cityMapList.get(i).getList();
            for (int j = 0; j < listItem.size(); j++) {
                flatCityList.add(listItem.get(j));
            }
        }
        return flatCityList;

    }

    @Override
    public void onError2(int errorCode, String errorMsg) {
        // The loading dialog is closed and an empty cityList is ensured, but citySortAdapter stays
        // null, so filterCities returns early until a list has loaded.
        loadingDialog.dismiss();
        showToast((CharSequence) getResources().getString(R.string.sign_service_error));

        if (cityList == null)
            cityList = new ArrayList<CitySortModel>();

        emptySearchView.setVisibility(View.GONE);

    }

    /**
     * Called by the side bar with a letter; only its first character is passed to
     * getPositionForSection, and "#" falls back to the top when that letter has no section.
     */
    @Override
    public void scrollToLetter(String alpha) {
        int position = (citySortAdapter == null) ? -1 : citySortAdapter.getPositionForSection(alpha.charAt(0));
        if (position != -1) {
            cityListView.setSelection(position);
        } else if ("#".equals(alpha)) {
            cityListView.setSelection(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        logDebug((Object) ("position==" + position));
        CitySortModel city = (CitySortModel) parent.getAdapter().getItem(position);
        selectCity(city);
    }

    @Override
    public void onTextChanged(CharSequence cs, int s, int arg2, int count) {
        // Filtering runs on every keystroke, including deletions down to an empty box, which
        // restores the full list.
        filterCities(cs.toString());
    }

    // 字符匹配，根据编辑框中的字符变化不断更新
    private void filterCities(String regex) {

        List<CitySortModel> filteredList = new ArrayList<CitySortModel>();
        emptySearchView.setVisibility(View.GONE);

        // Before the domestic list has arrived there is nothing to filter, so typing does nothing.
        if (cityList == null || citySortAdapter == null)
            return;

        if (TextUtils.isEmpty(regex))
            citySortAdapter.updateListView(false, cityList);
        else {
            filteredList.clear();
            for (CitySortModel city : cityList) {
                String cityName = city.getName();
                // 1.排除常购城市
                if (city.isCommonCity())
                    continue;

                // 2.中文搜索/首字母搜索
                if (!cityName.toUpperCase(Locale.getDefault()).contains(regex.toUpperCase(Locale.getDefault()))
                        && !pinyinHelper.toPinyin(cityName).toUpperCase().startsWith(
                        regex.toUpperCase(Locale.getDefault()))) {
                    // 3.逐字拼音首字母匹配
                    if (!matchesPinyin(cityName, regex)) {
                        continue;
                    }
                }

                filteredList.add(city);
            }

            // The filtered cities are re-sorted by pinyin, so cached cities that match lose their
            // top position.
            Collections.sort(filteredList, pinyinComparator);

            logDebug((Object) ("filter size=" + filteredList.size()));
            citySortAdapter.updateListView(true, filteredList);

            // The "no results" view is shown only for a non-empty query that matched nothing.
            emptySearchView.setVisibility(filteredList.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The city is saved as a common city off the main thread, and the object returned by
     * addCommonCity, not the argument, travels in the message and ends up in the result Intent.
     */
    private void selectCity(final CitySortModel city) {
        new Thread() {
            @Override
            public void run() {
                Message message = cityHandler.obtainMessage();
                try {
                    message.what = 1;
                    message.obj = BookingUtils.addCommonCity(currentActivity, city);
                } catch (Exception e) {
                    message.what = -1;
                }
                cityHandler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {

        if (v == locationView && locatedCity != null) {
            selectCity(locatedCity);
        } else if (v == internationalCheckBox) {

            // Pressing the tab that is already checked is ignored, which avoids a repeated request
            // for the common international cities.
            if (internationalCheckBox.isChecked()) {
                return;
            }

            searchEdit.setVisibility(View.GONE);
            internationalSearchEdit.setVisibility(View.VISIBLE);

            internationalCheckBox.setChecked(true);
            internationalCheckBox.setTextColor(ContextCompat.getColor(this, R.color.white));
            chinaCheckBox.setChecked(false);
            chinaCheckBox.setTextColor(ContextCompat.getColor(this, R.color.def_blue));

            chinaCityView.setVisibility(View.GONE);
            internationalCityView.setVisibility(View.VISIBLE);

            // Type 1 with empty strings asks for the common international cities, which
            // handleInternationalCities puts into the head grid.
            searchInternational("", 1, "", "");

        } else if (v == chinaCheckBox) {

            // Switching back only toggles views and search boxes; the domestic list is not
            // reloaded.
            if (chinaCheckBox.isChecked()) {
                return;
            }

            searchEdit.setVisibility(View.VISIBLE);
            internationalSearchEdit.setVisibility(View.GONE);

            chinaCheckBox.setChecked(true);
            chinaCheckBox.setTextColor(ContextCompat.getColor(this, R.color.white));
            internationalCheckBox.setChecked(false);
            internationalCheckBox.setTextColor(ContextCompat.getColor(this, R.color.def_blue));

            chinaCityView.setVisibility(View.VISIBLE);
            internationalCityView.setVisibility(View.GONE);
        }
    }

    /**
     * On success with a non-null city the location label becomes clickable and shows the temporary
     * or the real name, depending on AppUtils2.useTempName; a null city or an error shows the
     * failure text instead.
     */
    HttpRequest.ResultCallback<CitySortModel> locationCallback = new HttpRequest.ResultCallback<CitySortModel>() {

        @Override
        public void onSuccess2(CitySortModel entity) {
            handleLocatedCity(entity);
        }

        @Override
        public void onError2(int errorCode, String errorMsg) {
            showLocationFailure();
        }

        public void handleLocatedCity(CitySortModel entity) {
            if (entity == null || locationView == null) {
                showLocationFailure();
                return;
            }
            locationView.setClickable(true);
            locatedCity = entity;
            locationView.setText(AppUtils2.useTempName(ChooseCityActivity.this) ? entity.getTempName() : entity.getName());
        }

    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    ChooseCityHeadAdapter.CityClickListener commonCityClickListener = new ChooseCityHeadAdapter.CityClickListener() {
        @Override
        public void onCityClick(CitySortModel city) {
            selectCity(city);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 逐字拼音首字母匹配
     *
     * @param cityName 城市名称
     * @param keyword  关键字
     * @return TRUE 每个字的拼音都以关键字对应的字符开头 FALSE 有不匹配
     */
    private boolean matchesPinyin(String cityName, String keyword) {

        // Implements the third search rule: city "上海" with keyword "SH" passes only if each
        // character's pinyin starts with the matching keyword letter, compared in upper case.
        if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(keyword)) {
            return false;
        }

        try {
            // Keywords of six or more characters are rejected at once, so this rule only covers
            // one to five characters.
            if (keyword.length() >= 6) {
                return false;
            }

            // 字符数不同
            char[] city = cityName.toCharArray();
            int length = city.length;
            char[] key = keyword.toCharArray();

            // One keyword letter is needed per character, so "SH" can never match a
            // three-character name.
            if (length != key.length) {
                return false;
            }

            for (int i = 0; i < length; i++) {
                String pinyin = pinyinHelper.toPinyin(String.valueOf(city[i])).toUpperCase();
                String block = String.valueOf(key[i]).toUpperCase(Locale.getDefault());

                if (TextUtils.isEmpty(pinyin) || !pinyin.startsWith(block)) {
                    return false;
                }
            }

            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Leaves the label unclickable so a failed location cannot be chosen; does nothing when there
     * is no label.
     */
    private void showLocationFailure() {
        if (locationView != null) {
            locationView.setClickable(false);
            locationView.setText(getString(R.string.lable_location_city_failure));
        }
    }

    /**
     * Collapses every expanded group except selectGroup and returns true only if every collapse
     * reported success, or when none was needed.
     */
    private boolean collapseOtherGroups(int selectGroup) {
        int groupCount = internationalExpandList.getExpandableListAdapter().getGroupCount();
        boolean result = true;

        for (int i = 0; i < groupCount; i++) {
            if (i != selectGroup && internationalExpandList.isGroupExpanded(i)) {
                result &= internationalExpandList.collapseGroup(i);
            }
        }

        return result;
    }

    /**
     * Type 1 fills the head grid; any other type either fills one letter group, when groupName is
     * non-empty, or appends to the text-search list. The loading dialog is closed on both success
     * and error.
     */
    private void searchInternational(String groupName, int type, String cn, String pinyin) {
        showLoadingDialog(this).show();
        cityService
                .getInternationalCities(groupName, type, cn, pinyin, new HttpRequest.ResultCallback<List<InternationalCity>>() {
                    @Override
                    public void onSuccess2(List<InternationalCity> cities) {
                        handleInternationalCities(cities);
                    }

                    @Override
                    public void onError2(int errorCode, String errorMsg) {
                        dismissLoadingDialog();
                    }

                    public void handleInternationalCities(List<InternationalCity> cities) {
                        dismissLoadingDialog();

                        // The type argument is captured by the callback, so the branch depends on
                        // the request that was sent, not on which tab is showing when the reply
                        // arrives.
                        if (type == 1) {
                            internationalHeadAdapter.setCities(cities);
                            AppUtils2.setGridViewHeight(internationalHeadGrid, 3);
                        } else {
                            if (!TextUtils.isEmpty(groupName)) {
                                // select specified group cities
                                groupCities(groupName, cities);
                            } else {
                                // Appends, so callers clear the adapter before a new search; the
                                // nested list's height is then recalculated because it sits inside
                                // another scrolling list.
                                internationalListAdapter.addAll(cities);
                                AppUtils2.setListViewHeight(ChooseCityActivity.this, internationalListView);
                            }
                        }
                    }
                });
    }

    /**
     * Clicking a letter group first clears any text-search results and the search box, then
     * records the group's expanded state as it was before the click and fetches that letter's
     * cities.
     */
    ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
            logDebug((Object) ("onGroupClick: groupPosition:" + groupPosition + ", id:" + id));
            if (internationalListAdapter.getCount() > 0) {
                internationalSearchEdit.setText(null);
                internationalListAdapter.clear();
                internationalListAdapter.addAll(new ArrayList<InternationalCity>());
                AppUtils2.setListViewHeight(ChooseCityActivity.this, internationalListView);
            }

            boolean isExpand = parent.isGroupExpanded(groupPosition);
            expandableAdapter.updateGroupState(groupPosition, isExpand);

            // groupPosition indexes abcLabels directly, so group order in ExpandableCityAdapter
            // must match the label array.
            String groupName = abcLabels[groupPosition];
            searchInternational(groupName, 0, null, null);

            // Returning false lets the list perform its normal expand or collapse, so a request is
            // sent whether the group is opening or closing.
            return false;
        }
    };

    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            InternationalCity city = (InternationalCity) expandableAdapter.getChild(groupPosition, childPosition);
            returnInternationalCity(city);
            // Returning false does not matter here, because returnInternationalCity has already
            // set the result and called finish.
            return false;
        }
    };

    ExpandableCityAdapter.OnGroupSelectedListener groupSelectListener = new ExpandableCityAdapter.OnGroupSelectedListener() {
        @Override
        public void onGroupSelected(int groupPosition) {
            // Keeps at most one letter group open by collapsing all the others whenever the
            // adapter reports a selection; the result is not used.
            collapseOtherGroups(groupPosition);
        }
    };

    /**
     * Builds a map with the single key group mapped to all returned cities; an empty reply leaves
     * the map empty, and setData then replaces whatever the adapter held before.
     */
    private void groupCities(String group, List<InternationalCity> cities) {
        Map<String, List<InternationalCity>> groups = new HashMap<String, List<InternationalCity>>();
        List<InternationalCity> childList = new ArrayList<>();

        for (InternationalCity city : cities) {
            childList.add(city);
            // Re-putting the same list object on each pass is harmless, since the key and the list
            // never change.
            groups.put(group, childList);
        }

        expandableAdapter.setData(groups);
        expandableAdapter.notifyDataSetChanged();
    }

    InternationalCityHeadAdapter.OnCityClickListener internationalCityClickListener = new InternationalCityHeadAdapter.OnCityClickListener() {
        @Override
        public void onCityClick(InternationalCity city) {
            returnInternationalCity(city);
        }
    };

    /**
     * Marks the result with "international" true and carries no "city", "id" or "categoryId"
     * extras, unlike the domestic result built in handleCitySelected.
     */
    private void returnInternationalCity(InternationalCity city) {
        Intent intent = new Intent();
        intent.putExtra("name", city.getName());
        intent.putExtra("code", city.getCode());
        intent.putExtra("international", true);
        intent.putExtra("cityAreaCode", city.getCityAirportCode());
        intent.putExtra("citySpell", city.getCitySpell());

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Holds the activity only weakly, so a message that is still queued does not keep a closed
     * screen in memory; such a message is simply ignored.
     */
    private static class CityHandler extends Handler {

        WeakReference<ChooseCityActivity> activityRef;

        CityHandler(ChooseCityActivity activity) {
            activityRef = new WeakReference<ChooseCityActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChooseCityActivity activity = activityRef.get();

            if (activity == null)
                return;

            // Failures from either worker thread end here without any visible effect.
            if (msg.what == -1)
                return;

            switch (msg.what) {
                case 0:
                    handleCityLoaded(msg, activity);
                    break;

                case 1:
                    handleCitySelected(msg, activity);
                    break;

                default:
                    break;
            }

        }

        @SuppressWarnings("unchecked")
        private void handleCityLoaded(Message msg, ChooseCityActivity activity) {
            // The cache is written before the list request starts, which guarantees that
            // showCityList finds it when the response arrives.
            cachedCityList = (List<CitySortModel>) msg.obj;
            // The activity is the callback, and the response arrives in onSuccess2.
            activity.cityService.getCityList(activity);
        }

        private void handleCitySelected(Message msg, ChooseCityActivity activity) {
            CitySortModel city = (CitySortModel) msg.obj;
            Intent mIntent = new Intent();
            mIntent.putExtra("city", city);
            // The name extra follows the same temporary-or-real-name choice used for the location
            // label.
            mIntent.putExtra("name", AppUtils2.useTempName(activity) ? city.getTempName() : city.getName());
            mIntent.putExtra("code", city.getCode());
            mIntent.putExtra("id", city.getId());
            mIntent.putExtra("categoryId", city.getCategoryId());
            mIntent.putExtra("cityAreaCode", city.getCityAirportCode());
            mIntent.putExtra("citySpell", city.getCitySpell());

            activity.setResult(RESULT_OK, mIntent);
            activity.finish();
        }
    }

    /**
     * The activity is passed as the callback only in handleCityLoaded, so the data reaching this
     * method is the domestic city list grouped by category.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess2(Object data) {
        showCityList((List<CityList>) data);
    }
}
