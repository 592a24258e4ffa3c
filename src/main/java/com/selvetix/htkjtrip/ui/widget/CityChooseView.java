/*
 * Shows a chooser of cities: a six-column grid holding the current city, the hot cities and all
 * cities, which is swapped for a one-column list of search results while the search box has text.
 * Callers hand in data through the setters and then call updateListLayout, which builds the grid
 * adapter and a flat list of the same cities that the pinned section headers and the
 * jump-to-letter lookup read by position. Each edit of a non-empty search box posts the text to
 * the search URL. The reply is parsed into cities and shown in a list that a ViewStub inflates on
 * first use. The click listener must be set before updateListLayout and before the first search
 * result arrives, because both adapters receive it when they are built.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.http.NetworkResponse;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.model.adapter.AllCityAdapter;
import com.selvetix.htkjtrip.model.adapter.SearchCityAdapter;
import com.selvetix.htkjtrip.model.dto.CarServiceCity;
import com.selvetix.htkjtrip.model.dto.SearchCityBean;
import com.selvetix.htkjtrip.model.dto.SearchCityResponse;
import com.selvetix.htkjtrip.model.protocol.OnCityItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.yodoo.crec.android.R;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CityChooseView extends LinearLayout {
    private final int listViewHeaderCount = 1;
    //列表数据源
    private ListView mListView;
    private ArrayList<CarServiceCity> mAllCityList = new ArrayList<>();
    private ArrayList<CarServiceCity> mHotCityList = new ArrayList<>();
    private ArrayList<CarServiceCity> mSearchCityList = new ArrayList<>();

    /**
     * Holds the current city, then the hot cities, then all cities, in that order, so its indexes
     * can be read as grid adapter positions by the section decoration and the letter search.
     */
    private ArrayList<CarServiceCity> cityListDataContainer = new ArrayList<>();

    //数据适配器
    private AllCityAdapter mAllCityAdapter;
    private SearchCityAdapter mSearchCityAdapter;

    //item点击事件
    private OnCityItemClickListener mItemClickListener;
    //城市检索
    private EditText mSearchView;
    private Button currentCityBtn;
    //实时监听输入框文本变化
    private TextWatcher mTextWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                searchCities(s.toString());
            } else {
                // The search list exists only after the first result has been shown, so it can
                // still be null here.
                if (searchCityListView != null)
                    searchCityListView.setVisibility(View.GONE);
                allCityListView.setVisibility(View.VISIBLE);
                mSearchView.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
        }
    };


    public CityChooseView(Context context) {
        super(context);
        initView();
    }

    public CityChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private RecyclerView allCityListView, hotCitiesListView, searchCityListView;
    private ViewStub searchCityStub;

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_city_list, this);
        allCityListView = view.findViewById(R.id.list_city);
        // Six spans per row.
        allCityListView.setLayoutManager(new GridLayoutManager(getContext(), 6, RecyclerView.VERTICAL, false));
        mSearchView = view.findViewById(R.id.et_search);
        mSearchView.addTextChangedListener(mTextWatch);
        searchCityStub = view.findViewById(R.id.viewStub_search_city);

        // Finishes the two-step jump started by the below-screen case of
        // smoothMoveToSpecifiedPosition.
        allCityListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //RecyclerView 滑动状态变化
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            //RecyclerView 已经滑动
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mShouldScroll) {
                    // The flag is cleared before scrollBy because scrollBy fires onScrolled again,
                    // and the adjustment must run only once.
                    mShouldScroll = false;
                    // n is the target's index among the attached children. For example, with
                    // target 40 and first visible 32, child 8 is used, and scrolling by its top
                    // (say 600px) lifts it to the top edge.
                    int n = mToPosition - ((GridLayoutManager) allCityListView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (n >= 0 && n < allCityListView.getChildCount()) {
                        int top = allCityListView.getChildAt(n).getTop();
                        allCityListView.scrollBy(0, top);
                    }
                }
            }
        });
    }

    //搜索结果
    private void processResponse(String response) {
        // The body is a NetworkResponse wrapper, and the search payload sits inside it.
        SearchCityResponse modelsResponse = JsonUtils.fromJson(response,
                new TypeToken<NetworkResponse<SearchCityResponse>>() {
                }).getResponse();
        SearchCityBean[] searchCityResult = modelsResponse.getCity();
        // Old results are dropped even when the new result is empty. In that case the list view is
        // not shown again, and a search list already on screen is left empty.
        if (mSearchCityList.size() > 0) {
            //清除原有数据
            mSearchCityList.clear();
            if (mSearchCityAdapter != null) {
                mSearchCityAdapter.notifyDataSetChanged();
            }
        }
        if (!IOUtils.isArrayEmpty(searchCityResult)) {
            //刷新搜索结果

            for (SearchCityBean cityBean : searchCityResult) {
                if (!TextUtils.isEmpty(cityBean.getCity())) {
                    // Each entry has the form "name|id". The pipe is escaped because split takes a
                    // regex. For example, "A|12" gives name "A" and ID "12".
                    String[] arr = cityBean.getCity().split("\\|");
                    // Entries without both parts are skipped.
                    if (arr.length > 1) {
                        CarServiceCity city = new CarServiceCity();
                        city.setName(arr[0]);
                        city.setCityID(arr[1]);
                        mSearchCityList.add(city);
                    }
                }
            }
            showSearchListView();
        }
    }


    private void searchCities(String key) {
        // Nothing is sent when no search URL is configured.
        if (!TextUtils.isEmpty(CorpConfig.SEARCH_CITY_URL)) {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("key", key);
                // jsonBody serialises as {"key": text, "Site": 13}.
                jsonBody.put("Site", 13);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString());
            OkGo.<String>post(CorpConfig.SEARCH_CITY_URL)
                    .upRequestBody(body)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Only a 200 reply with a non-empty body is parsed. Other replies
                            // leave the current view unchanged.
                            if (response.code() == 200 && response.body().length() > 0) {
                                processResponse(response.body());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        }

    }

    private void showSearchListView() {
        allCityListView.setVisibility(GONE);
        // A ViewStub keeps a parent only until it is inflated, so this block runs only on the
        // first result.
        if (searchCityStub.getParent() != null) {
            searchCityStub.inflate();
            // The list is looked up from the root view, not from this layout.
            searchCityListView = getRootView().findViewById(R.id.list_search_city);
            searchCityListView.setLayoutManager(new LinearLayoutManager(getContext()));
            searchCityListView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
        if (mSearchCityAdapter == null) {
            // The adapter keeps the mSearchCityList reference. Later searches refill that same
            // list, so a notify call is enough to redraw it.
            mSearchCityAdapter = new SearchCityAdapter(mSearchCityList, mItemClickListener);
            searchCityListView.setAdapter(mSearchCityAdapter);
        } else {
            mSearchCityAdapter.notifyDataSetChanged();
        }
        searchCityListView.setVisibility(VISIBLE);
    }

    private int mToPosition;
    private boolean mShouldScroll;
    private static final int TAG_HISTORY_CITY = -2;//最近使用城市
    private static final int TAG_HOT_CITY = -3;//热门城市
    private static final int TAG_CURRENT_CITY = -4;//当前定位城市

    //定位列表位置
    //根据列表position 定位列表条目
    private void smoothMoveToSpecifiedPosition(int position) {
        // Three cases decide how the target position reaches the top of the grid.
        GridLayoutManager layoutManager = (GridLayoutManager) allCityListView.getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();

        // The target is at or above the first visible row, so jumping with offset 0 pins it to the
        // top at once.
        if (position <= firstItem) {
            // 当要置顶的项在当前显示的第一个项的前面时
            layoutManager.scrollToPositionWithOffset(position, 0);
        } else if (position <= lastItem) {
            // 当要置顶的项已经在屏幕上显示时
            int n = position - firstItem;
            if (n >= 0 && n < allCityListView.getChildCount()) {
                int top = allCityListView.getChildAt(n).getTop();
                allCityListView.smoothScrollBy(0, top);
            }
        } else {
            // scrollToPosition only brings a lower target to the bottom edge. The position is kept
            // so onScrolled can lift it to the top afterwards.
            allCityListView.scrollToPosition(position);
            //当要置顶的项在当前显示的最后一项的后面时
            mToPosition = position;
            mShouldScroll = true;
        }
    }


    /**
     * Redraws only adapter position 0. It must not be called before updateListLayout, because the
     * adapter is created there.
     */
    public void notifyDataChanged() {
        mAllCityAdapter.notifyItemChanged(0);
    }

    /**
     * 设置所有城市数据
     *
     * @param data 数据
     */
    public void setAllCityData(ArrayList<CarServiceCity> data) {
        // Only the reference is stored. The grid does not change until updateListLayout runs.
        mAllCityList = data;
    }

    /**
     * The listener is read when each adapter is built, so changing it afterwards does not reach an
     * existing adapter.
     */
    public void setClickListener(OnCityItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    private CarServiceCity mCurrentCity;

    /**
     * The current city is placed first in the grid data when updateListLayout runs.
     */
    public void setCurrentCityData(CarServiceCity data) {
        this.mCurrentCity = data;
    }


    public void setHotCityData(ArrayList<CarServiceCity> data) {
        this.mHotCityList = data;
    }

    /**
     * Finds the first city in the flat list whose search letter equals the given one,
     * case-sensitively, and scrolls to it. Nothing happens when there is no match.
     */
    public void smoothMoveToSpecifiedPosition(String searchLetter) {
        int position = -1;
        for (int i = 0; i < cityListDataContainer.size(); i++) {
            if (cityListDataContainer.get(i).getSearchLetter().equals(searchLetter)) {
                position = i;
                break;
            }

        }
        if (position != -1) {
            smoothMoveToSpecifiedPosition(position);
        }
    }

    /**
     * 更新所有列表
     */
    public void updateListLayout() {

        // Adds the three groups in the order that the section callbacks expect, skipping any that
        // are null or empty.
        if (mCurrentCity != null) {
            cityListDataContainer.add(mCurrentCity);
        }
        if (!IOUtils.isListEmpty(mHotCityList)) {
            cityListDataContainer.addAll(mHotCityList);
        }
        if (!IOUtils.isListEmpty(mAllCityList)) {
            cityListDataContainer.addAll(mAllCityList);
        }

        // The adapter gets the same lists and city as the container above, so its rows line up
        // with container indexes.
        mAllCityAdapter = new AllCityAdapter(mAllCityList, mHotCityList, mCurrentCity, mItemClickListener);
        allCityListView.setAdapter(mAllCityAdapter);
        allCityListView.addItemDecoration(new PinnedSectionDecoration(getContext(),
                new PinnedSectionDecoration.DecorationCallback() {

                    @Override
                    public long getGroupId(int position) {
                        // Rows with the same group ID share one pinned header.
                        return cityListDataContainer.get(position).getGroupId();
                    }

                    @Override
                    public String getGroupFirstLine(int position) {
                        // The header text is the row's search letter in upper case.
                        return cityListDataContainer.get(position).getSearchLetter().toUpperCase();
                    }
                }));
    }
}
