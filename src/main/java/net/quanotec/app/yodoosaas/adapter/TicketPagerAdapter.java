/*
 * Feeds a ViewPager with one TicketFragment per TicketOpenInfo. Each fragment gets its ticket
 * through its arguments bundle, so it can be rebuilt after the state-saving pager destroys and
 * restores it.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.entity.TicketOpenInfo;

/**
 * One page per ticket opening info, each shown by its own fragment.
 */
public class TicketPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The adapter's own list: setTickets replaces its contents instead of keeping the caller's
     * list.
     */
    private List<TicketOpenInfo> tickets = new ArrayList<TicketOpenInfo>();

    public TicketPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Passing null empties the pager.
     */
    public void setTickets(List<? extends TicketOpenInfo> tickets) {
        this.tickets.clear();
        if (tickets != null) {
            this.tickets.addAll(tickets);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        TicketFragment fragment = new TicketFragment();
        Bundle args = new Bundle();
        // The ticket travels in the arguments, not a field, because the framework recreates
        // fragments with the no-argument constructor and restores only their arguments.
        args.putSerializable("ticket", tickets.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page on
        // notifyDataSetChanged, so no page keeps showing a ticket from the previous list.
        return POSITION_NONE;
    }

    /** Page showing one ticket opening info. */
    public static class TicketFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup page = (ViewGroup) inflater.inflate(R.layout.fragment_ticket_info, container, false);
            String[] lines = ((TicketOpenInfo) getArguments().getSerializable("ticket")).getLines();
            for (int i = 0; i < lines.length; i++) {
                ((TextView) page.getChildAt(i)).setText(lines[i]);
            }
            return page;
        }
    }
}
