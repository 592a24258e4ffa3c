package net.quanotec.app.yodoosaas.fragment;

/** Recipients who have read the notice. */
public class ReadNoticeFragment extends NoticeListFragment {
}
