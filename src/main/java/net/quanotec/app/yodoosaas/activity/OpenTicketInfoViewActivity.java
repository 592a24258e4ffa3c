/*
 * Shows open-ticket info as swipeable pages in a ViewPager. initData builds a TicketPagerAdapter
 * on the support fragment manager, with the activity's swipe gesture turned off. initView shows a
 * loading dialog and requests the tickets. On success the list goes into the adapter, which is
 * then attached to the pager; on error the dialog is only dismissed. The page-change callbacks are
 * registered but do nothing.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.TicketPagerAdapter;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.TicketOpenInfo;
import net.quanotec.app.yodoosaas.util.ViewInject;

public final class OpenTicketInfoViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(id = R.id.vp_ticket)
    private ViewPager ticketPager;

    private TicketPagerAdapter ticketAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ticketinfo_viewpage);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        setTitle(R.string.title_open_ticket_info);
        setSwipeGestureEnabled(false);
        // Built here and read later inside the request callback; that callback skips the adapter
        // step if the field is still null.
        ticketAdapter = new TicketPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        ViewPager pager = this.ticketPager;
        if (pager != null) {
            // The pager is checked for null because it comes from @ViewInject.
            pager.setOnPageChangeListener(this);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        showLoadingDialog(this).show();
        ApiClient.getInstance(this).getOpenTicketInfo(new HttpRequest.ResultCallback() {
            public void onTicketsLoaded(List<? extends TicketOpenInfo> ticketList) {
                dismissLoadingDialog();

                TicketPagerAdapter adapter = ticketAdapter;
                if (adapter != null) {
                    // The tickets are set before the adapter is attached, so the pager builds its
                    // pages from the loaded list.
                    adapter.setTickets(ticketList);
                }

                ViewPager pager = ticketPager;
                if (pager != null) {
                    // The adapter is attached only after data arrives, so the pager has no pages
                    // while loading.
                    pager.setAdapter((PagerAdapter) ticketAdapter);
                }
            }

            @Override
            public void onError2(int errCode, String msg) {
                dismissLoadingDialog();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess2(Object result) {
                onTicketsLoaded((List<? extends TicketOpenInfo>) result);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
    }

}
