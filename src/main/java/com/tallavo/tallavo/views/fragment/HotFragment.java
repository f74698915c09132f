/*
 * Shows the general talk feed as a paged list in a swipe layout, loaded from the talk_list
 * endpoint. Rows offer the same actions as the followed feed: detail, account, share, and an
 * action sheet for delete, follow toggle or report. dataList is the list the adapter renders; a
 * pull replaces it, load-more appends to it, and delete, follow and detail results change it in
 * place. pageNumber starts each pull at 1 and rises after each page with status "1000". Unlike the
 * followed feed, loading starts on every view creation with no login check, and sheet actions run
 * only when checkLogin returns false.
 */
package com.tallavo.tallavo.views.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tallavo.tallavo.R;
import com.tallavo.tallavo.custom.IOSDialogSheetFragment;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.HotListItemBean;
import com.tallavo.tallavo.views.AccountActivity;
import com.tallavo.tallavo.views.ReportActivity;
import com.tallavo.tallavo.views.TalkDetailActivity;
import com.tallavo.tallavo.views.adapter.HotListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import unnamed.ShareHelper;
import unnamed.ToastUtils;
import unnamed.UserManager;
import okhttp3.Request;

public class HotFragment extends Fragment implements HotListAdapter.CallBack {
    /**
     * Request codes 1 and 2 keep detail and account results apart. Only DETAIL_CODE has a case in
     * onActivityResult.
     */
    private static final int ACCOUNT_INFO = 2;
    private ListView mainListView;
    private List<HotListItemBean> dataList;
    private HotListAdapter myAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Next page to request. A pull resets it to 1 and only a response with status "1000" moves it
     * on, so errors retry the same page.
     */
    private Integer pageNumber = 1;
    private static final int DETAIL_CODE = 1;

    public HotFragment() {
        // The list belongs to the fragment instance, so if the view is rebuilt, the old rows are
        // handed to the new adapter and shown until the pull from onCreateView replaces them.
        dataList = new ArrayList<HotListItemBean>();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hot, container, false);
        initViews(view);
        // Each new view starts with a pull of page 1, whatever the login state.
        loadRequest(true);
        return view;
    }

    public void initViews(View view) {
        swipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipeToLoadLayout);
        mainListView = (ListView)view.findViewById(R.id.swipe_target);
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataList, the same list the adapter renders.
                HotListItemBean listItemBean = dataList.get(position);
                Intent talkDetailIntent = new Intent(getContext(), TalkDetailActivity.class);
                talkDetailIntent.putExtra("id", listItemBean.getId());
                startActivityForResult(talkDetailIntent, DETAIL_CODE);
            }
        });
        myAdapter = new HotListAdapter(view.getContext());
        myAdapter.setCallBack(this);
        myAdapter.setList(dataList);
        mainListView.setAdapter(myAdapter);
        // Refresh resets to page 1 and replaces the rows, while load-more requests pageNumber and
        // appends.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRequest(true);
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRequest(false);
            }
        });
    }

    /**
     * Sends pageNo, a fixed "v" and the token. For example, a pull sends 1 and leaves 2, and the
     * next load-more sends 2, appends, and leaves 3.
     */
    public void loadRequest(final Boolean isPull) {
        if (isPull) {
            pageNumber = 1;
        }
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("pageNo", String.valueOf(pageNumber));
        maps.put("v", "1.3.0");
        maps.put("token", UserManager.getInstance().getToken(getContext()));
        HttpUtil.getInstance().post(WURLS.talk_list.getUrl(), maps,new ResultCallBack<CommonResultBean<List<HotListItemBean>>>() {
            @Override
            public void onError(Request call, Exception e) {
                // Both spinners are stopped on any outcome, so whichever gesture started the load
                // ends.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onResponse(CommonResultBean<List<HotListItemBean>> response) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // Any other status carries no list: the rows stay as they are.
                if (!response.getBisStatus().equals("1000")) {
                    return;
                }
                if (isPull) {
                    // The response list object replaces dataList and is given to the adapter by
                    // setList below, so later appends go into it.
                    dataList = response.getBisObj();
                } else {
                    for (HotListItemBean item : response.getBisObj()) {
                        dataList.add(item);
                    }
                }

                myAdapter.setList(dataList);
                myAdapter.notifyDataSetChanged();
                pageNumber++;
            }
        });

    }

    @Override
    public void focusButtonAction(int position) {
        // data and finalData both come from the same position and are the same row. The click
        // handler uses finalData, so it acts on this row even if a reload replaces dataList before
        // a pick.
        HotListItemBean data = dataList.get(position);
        IOSDialogSheetFragment iosDialogSheetFragment = new IOSDialogSheetFragment();
        List<String> listItems = new ArrayList<String>();
        final HotListItemBean finalData = dataList.get(position);
        if (data.getIsDelete() == 1) {
            listItems.add("删除");
        } else {
            // The label follows isFollowed: 1 shows the unfollow text and anything else shows the
            // follow text. The request itself derives its type from the same flag in
            // focusUserRequest.
            listItems.add(data.getIsFollowed() == 1 ? "取消关注" : "关注");
            listItems.add("举报此内容");
        }
        iosDialogSheetFragment.setItems(listItems);
        iosDialogSheetFragment.setListener(new IOSDialogSheetFragment.ActionSheetClickListener() {
            @Override
            public void actionSheetClick(int id) {
                // Every action is skipped unless checkLogin returns false.
                if (!UserManager.getInstance().checkLogin(getContext())) {
                    // action_sheet_one deletes when isDelete is 1 and toggles follow when it is 0,
                    // so other isDelete values make it do nothing.
                    if (finalData.getIsDelete() == 1 && id == R.id.action_sheet_one) {
                        deleteRequest(finalData.getId());
                    }
                    if (finalData.getIsDelete() == 0 && id == R.id.action_sheet_one) {
                        focusUserRequest(finalData.getUserId());
                    }
                    // Report sends the talk id and does not depend on isDelete.
                    if (id == R.id.action_sheet_two) {
                        Intent reportIntent = new Intent(getContext(), ReportActivity.class);
                        reportIntent.putExtra("talk_id", finalData.getId());
                        startActivity(reportIntent);
                    }
                }

            }
        });

        iosDialogSheetFragment.show(getFragmentManager(), "focus");
    }

    @Override
    public void shareButtonAction(Bitmap bitmap) {
        ShareHelper.getInstance().shareImage(getActivity(), "share", bitmap);
    }

    @Override
    public void headImageViewAction(int position) {
        HotListItemBean listItemBean = dataList.get(position);
        Intent accountInfoIntent = new Intent(getActivity(), AccountActivity.class);
        accountInfoIntent.putExtra("user_id", listItemBean.getUserId());
        // ACCOUNT_INFO results reach onActivityResult but fall to default.
        startActivityForResult(accountInfoIntent, ACCOUNT_INFO);
    }

    /**
     * Picks the last row by this user in the list. type is |isFollowed - 1|, e.g. followed (1)
     * sends 0 and not followed (0) sends 1. On status "1000" the toast uses the old state, then
     * the flag of every row by this user is flipped.
     */
    private void focusUserRequest(final int userId) {
        HotListItemBean userData = null;
        for (int index = 0; index < dataList.size(); index++) {
            HotListItemBean item = dataList.get(index);
            if (item.getUserId() == userId) {
                userData = item;
            }
        }
        // The user's rows may have gone with a reload since the sheet opened.
        if (userData == null) {
            return;
        }
        final HotListItemBean finalUserData = userData;
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("token", UserManager.getInstance().getToken(getContext()));
        maps.put("userId", String.valueOf(userId));
        maps.put("type", String.valueOf(Math.abs(userData.getIsFollowed() - 1)));
        HttpUtil.getInstance().post(WURLS.user_focus.getUrl(), maps, new ResultCallBack<CommonResultBean<Object>>() {
            @Override
            public void onResponse(CommonResultBean<Object> response) {
                if (response.getBisStatus().equals("1000")) {
                    String toastString = "";
                    if (finalUserData.getIsFollowed() == 1) {
                        toastString = "取关成功";
                    } else {
                        toastString = "关注成功";
                    }
                    ToastUtils.showToast(getContext(), toastString);
                    // This is read from the captured row before any flip, so it equals the type
                    // sent unless the row changed in between.
                    int isFollowed = Math.abs(finalUserData.getIsFollowed() - 1);
                    // All rows by this user are flipped, not only the tapped one.
                    for (HotListItemBean item : dataList) {
                        if (item.getUserId() == userId) {
                            item.setIsFollowed(isFollowed);
                        }
                    }
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Request call, Exception e) {

            }
        });

    }

    /**
     * Posts the talk id and token. Only status "1000" removes rows, shows a toast and redraws,
     * while errors and other statuses leave the list as it is.
     */
    private void deleteRequest(final int talkId) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("token", UserManager.getInstance().getToken(getContext()));
        maps.put("talkId", String.valueOf(talkId));
        HttpUtil.getInstance().post(WURLS.delete_talk.getUrl(), maps, new ResultCallBack<CommonResultBean<Object>>() {
            @Override
            public void onResponse(CommonResultBean<Object> response) {
                if (response.getBisStatus().equals("1000")) {
                    for (int index = 0; index < dataList.size(); index++) {
                        if (dataList.get(index).getId() == talkId) {
                            // index-- cancels the loop's index++, so the next row, shifted into
                            // this slot, is checked too. With ids [5, 5, 7], deleting 5 removes
                            // both 5s.
                            dataList.remove(index--);
                        }
                    }
                    ToastUtils.showToast(getContext(), "删除成功");
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Request call, Exception e) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DETAIL_CODE:
                    for (int index = 0; index < dataList.size(); index++) {
                        HotListItemBean listItemBean = dataList.get(index);
                        // Rows are matched by talk id, and an absent "id" extra reads as 0.
                        if (listItemBean.getId() == data.getIntExtra("id", 0)) {
                            // A delete flag from the detail screen removes the row instead of
                            // updating it.
                            if (data.getBooleanExtra("is_delete", false)) {
                                dataList.remove(index--);
                            } else {
                                // Missing extras default to the row's present values, so only the
                                // values returned change.
                                listItemBean.setIsLoved(data.getIntExtra("is_love", listItemBean.getIsLoved()));
                                listItemBean.setLoveCount(data.getIntExtra("love_count", listItemBean.getLoveCount()));
                                listItemBean.setCommentCount(data.getIntExtra("comment_count", listItemBean.getCommentCount()));
                            }

                        }
                    }
                    // The adapter is given the same list again after the loop.
                    myAdapter.setList(dataList);
                    break;
                default:
                    break;
            }
        }
    }
}
