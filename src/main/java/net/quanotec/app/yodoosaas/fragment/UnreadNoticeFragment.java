package net.quanotec.app.yodoosaas.fragment;

/** Recipients who have not read the notice yet. */
public class UnreadNoticeFragment extends NoticeListFragment {
}
