/*
 * Shows the signed-in user's followed feed as a paged list inside a swipe layout, loaded from the
 * my_focus_list endpoint. Each row can open its detail, open its author's account, share a bitmap,
 * or open an action sheet for delete, follow toggle or report. dataList is the list the adapter
 * renders: loadRequest replaces it on a pull and appends to it on load-more, and the delete,
 * follow and activity-result paths edit it in place before notifying the adapter. pageNumber is
 * shared state that a pull resets to 1 and each accepted page advances. When a page leaves the
 * list empty, a placeholder with a button to the recommend list takes the swipe layout's place.
 */
package com.tallavo.tallavo.views.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.tallavo.tallavo.views.RecommendListActivity;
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

/**
 * The adapter calls back focusButtonAction, shareButtonAction and headImageViewAction with a row
 * position or a bitmap, and the placeholder button calls onClick.
 */
@SuppressLint("ValidFragment")
public class FocusFragment extends Fragment implements View.OnClickListener, HotListAdapter.CallBack {
    /**
     * Request codes 1, 2 and 3 keep the three started activities apart in onActivityResult. Only
     * DETAIL_CODE and RECOMMEND_CODE have cases there, so an account result falls to default.
     */
    private final int DETAIL_CODE = 1;
    private final int RECOMMEND_CODE = 2;
    private static final int ACCOUNT_INFO = 3;
    private List<HotListItemBean> dataList;
    private ListView mainListView;
    private HotListAdapter myAdapter;
    /**
     * Next page to request. It is 1 after a pull and one higher after each response with status
     * "1000", while errors and other statuses leave it so the same page is asked again.
     */
    private Integer pageNumber = 1;
    private SwipeToLoadLayout swipeToLoadLayout;
    private LinearLayout noFocusLayout;
    public FocusFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_focus, container, false);
        // A fresh list is made each time the view is built and is handed to the adapter in
        // initViews before any request fills it.
        dataList = new ArrayList<HotListItemBean>();


        initViews(view);
        return view;
    }

    /**
     * The adapter must hold dataList before the first loadRequest, since onResponse passes
     * whatever list dataList then points to back to the adapter by setList.
     */
    private void initViews(View view) {
        noFocusLayout = (LinearLayout)view.findViewById(R.id.no_focus_page);
        Button getFocusButton = (Button)view.findViewById(R.id.focus_need_login);
        getFocusButton.setOnClickListener(this);
        swipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipeToLoadLayout);
        mainListView = (ListView)view.findViewById(R.id.swipe_target);
        myAdapter = new HotListAdapter(view.getContext());
        myAdapter.setList(dataList);
        myAdapter.setCallBack(this);
        mainListView.setAdapter(myAdapter);
        // Load-more requests the current pageNumber and appends, while refresh resets to page 1
        // and replaces.
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRequest(false);
            }
        });
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRequest(true);
            }
        });

        // The first pull runs only when checkLogin returns false; otherwise nothing is requested
        // here.
        if (!UserManager.getInstance().checkLogin(view.getContext())) {
            loadRequest(true);
        }
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataList directly, so it must match the adapter rows built from
                // the same list.
                HotListItemBean listItemBean = dataList.get(position);
                Intent talkDetailIntent = new Intent(getContext(), TalkDetailActivity.class);
                talkDetailIntent.putExtra("id", listItemBean.getId());
                // The result comes back under DETAIL_CODE, where the matching row is updated or
                // removed.
                startActivityForResult(talkDetailIntent, DETAIL_CODE);
            }
        });
    }
    /**
     * Sends pageNo, a fixed "v" and the user token. Example: a pull sends pageNo 1 and leaves
     * pageNumber at 2 on success, and the next load-more sends 2, appends, and leaves 3.
     */
    private void loadRequest(final Boolean isPull) {
        if (isPull) {
            pageNumber = 1;
        }

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("pageNo", String.valueOf(pageNumber));
        maps.put("v", "1.3.0");
        maps.put("token", UserManager.getInstance().getToken(getContext()));
        HttpUtil.getInstance().post(WURLS.my_focus_list.getUrl(), maps,new ResultCallBack<CommonResultBean<List<HotListItemBean>>>() {
            @Override
            public void onError(Request call, Exception e) {
                // Both spinners are stopped whichever gesture started the request, so neither
                // stays on after a failure.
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
                    // A pull swaps in the response list object itself, so dataList and the adapter
                    // then share that list, and later appends go into it.
                    dataList = response.getBisObj();
                } else {
                    for (HotListItemBean item : response.getBisObj()) {
                        dataList.add(item);
                    }
                }

                // This is checked after merging, so a load-more page that adds nothing to a
                // non-empty list keeps the list shown. INVISIBLE keeps the placeholder's space
                // while hidden, whereas GONE removes the swipe layout from the layout.
                if (dataList.size() == 0) {
                    swipeToLoadLayout.setVisibility(View.GONE);
                    noFocusLayout.setVisibility(View.VISIBLE);
                } else {
                    swipeToLoadLayout.setVisibility(View.VISIBLE);
                    noFocusLayout.setVisibility(View.INVISIBLE);
                }

                myAdapter.setList(dataList);
                myAdapter.notifyDataSetChanged();
                pageNumber++;
            }
        });

    }

    @Override
    public void focusButtonAction(int position) {
        // The sheet's items depend on isDelete: 1 gives a single delete item, and any other value
        // gives a follow item and a report item.
        IOSDialogSheetFragment iosDialogSheetFragment = new IOSDialogSheetFragment();
        List<String> listItems = new ArrayList<String>();
        // The row is captured now, so the click handler acts on this object even if a reload
        // replaces dataList before the user picks.
        final HotListItemBean data = dataList.get(position);
        if (data.getIsDelete() == 1) {
            listItems.add("删除");
        } else {
            listItems.add("关注");
            listItems.add("举报此内容");
        }

        iosDialogSheetFragment.setItems(listItems);
        iosDialogSheetFragment.setListener(new IOSDialogSheetFragment.ActionSheetClickListener() {
            @Override
            public void actionSheetClick(int id) {
                // Each click is tested against all three conditions. action_sheet_one means delete
                // when isDelete is 1 and follow toggle when it is 0, so any other isDelete value
                // does nothing for it.
                if (data.getIsDelete() == 1 && id == R.id.action_sheet_one) {
                    deleteRequest(data.getId());
                }
                if (data.getIsDelete() == 0 && id == R.id.action_sheet_one) {
                    focusUserRequest(data.getUserId());
                }
                // Report does not check isDelete, and it passes the talk id rather than the user
                // id.
                if (id == R.id.action_sheet_two) {
                    Intent reportIntent = new Intent(getContext(), ReportActivity.class);
                    reportIntent.putExtra("talk_id", data.getId());
                    startActivity(reportIntent);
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
        // The result is returned under ACCOUNT_INFO, which onActivityResult has no case for.
        startActivityForResult(accountInfoIntent, ACCOUNT_INFO);
    }

    /**
     * Posts the talk id with the token. On status "1000" every row with that id is removed, a
     * toast is shown and the list is redrawn, while errors and other statuses change nothing.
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
                            // index-- offsets the loop's index++, so the row that slides into the
                            // freed slot is checked too. For example, with ids [5, 5, 7], deleting
                            // 5 removes both leading rows.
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

    /**
     * Uses the last row in the list whose user id matches. type is |isFollowed - 1|, so 1 becomes
     * 0 and 0 becomes 1. The toast text is chosen from the state before the flip, then the flag
     * of every row by this user is flipped locally.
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
                    // This is read again from the captured row, which has not been flipped yet, so
                    // it equals the type that was sent unless the row changed in between.
                    int isFollowed = Math.abs(finalUserData.getIsFollowed() - 1);
                    // Every row by this user is updated, not just the tapped one, so all their
                    // posts show the same follow state.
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

    @Override
    public void onClick(View v) {
        // The placeholder button is the only view registered to this listener, so any click opens
        // the recommend list.
        Intent recommendIntent = new Intent(getContext(), RecommendListActivity.class);
        startActivityForResult(recommendIntent, RECOMMEND_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DETAIL_CODE:
                    for (int index = 0; index < dataList.size(); index++) {
                        HotListItemBean listItemBean = dataList.get(index);
                        // Rows are matched by talk id, and a missing "id" extra reads as 0.
                        if (listItemBean.getId() == data.getIntExtra("id", 0)) {
                            if (data.getBooleanExtra("is_delete", false)) {
                                dataList.remove(index--);
                            } else {
                                // Each extra falls back to the row's current value, so a result
                                // that carries only some of them leaves the rest unchanged.
                                listItemBean.setIsLoved(data.getIntExtra("is_love", listItemBean.getIsLoved()));
                                listItemBean.setLoveCount(data.getIntExtra("love_count", listItemBean.getLoveCount()));
                                listItemBean.setCommentCount(data.getIntExtra("comment_count", listItemBean.getCommentCount()));
                            }

                        }
                    }
                    myAdapter.setList(dataList);
                    break;
                case RECOMMEND_CODE:
                    // After the recommend list returns OK, this puts the swipe layout into its
                    // refreshing state rather than calling loadRequest directly.
                    swipeToLoadLayout.setRefreshing(true);
                    break;
                default:
                    break;
            }
        }
    }
}
