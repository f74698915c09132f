/*
 * Shows a profile screen, either the signed-in user's own or another user's, as one list whose
 * first entry is the account header and whose later entries are that account's published talks.
 * Loading runs as a chain: loadRequest fetches the header and clears the list, and on success
 * calls loadPublishRequest for page 1. Pull-to-refresh repeats the chain, while load-more fetches
 * only the next page. The adapter callbacks read the header at index 0 to open the follower,
 * following, love and comment screens, and a talk's action sheet can delete it through
 * deleteRequest. setUserId and setAccountType must be called before the view is created, because
 * onCreateView starts the first load and sets up the header mode.
 */
package com.tallavo.tallavo.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tallavo.tallavo.MainActivity;
import com.tallavo.tallavo.R;
import com.tallavo.tallavo.custom.IOSDialogSheetFragment;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.AccountDetailBean;
import com.tallavo.tallavo.javabean.HotListItemBean;
import com.tallavo.tallavo.views.EditPersonInfoActivity;
import com.tallavo.tallavo.views.FocusAnywayActivity;
import com.tallavo.tallavo.views.LoveCommentActivity;
import com.tallavo.tallavo.views.LovesActivity;
import com.tallavo.tallavo.views.TalkDetailActivity;
import com.tallavo.tallavo.views.adapter.MineAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class MineFragment extends Fragment implements View.OnClickListener {
    private SwipeToLoadLayout swipeToLoadLayout;
    private MineAdapter mineAdapter;
    private View contentView;
    /**
     * Mixed list shared with the adapter. Index 0 holds the AccountDetailBean header once loaded,
     * later indexes hold HotListItemBean talks, and the item click also handles String entries.
     * The callbacks cast index 0 without a check, so they rely on a header being present.
     */
    List<Object> dataList;
    /**
     * Request codes for the screens opened from this fragment. onActivityResult reacts only to
     * TRAN_EDIT_PERSON, so returning from any other screen leaves the list as it is.
     */
    private final int TRAN_FOCUS_ME = 0;
    private final int TRAN_ME_FOCUS = 1;
    private final int TRAN_EDIT_ACCOUNT = 2;
    private final int TRAN_DETAIL = 3;
    private final int TRAN_LOVE_ME = 4;
    private final int TRAN_COMMENTS = 5;
    private final int TRAN_EDIT_PERSON = 6;
    /**
     * Next page of published talks to request. It is reset to 1 whenever the header reloads and
     * raised by one after each page that loads, so a failed load-more asks for the same page
     * again. For example, after a refresh page 1 is fetched and pageNumber becomes 2, so the next
     * load-more requests page 2.
     */
    private int pageNumber = 1;
    private int accountType = MINE;//标识账户是我的还是其他人的
    public static final int MINE = 0;
    public static final int OTHER = 1;
    /**
     * Endpoints for the header and the talk list. Both start as the own-account URLs and are
     * switched only by setAccountType(OTHER).
     */
    private String accountUrl = WURLS.my_account_info.getUrl();
    private String accountListUrl = WURLS.my_publish.getUrl();
    private String userId = "";//查看其他人时使用

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Chooses between own-account and other-account mode. Only OTHER changes the URLs, so passing
     * MINE afterwards keeps whatever URLs are already set. initViews also reads the mode for the
     * back button, the title and the adapter, so it has to be set before onCreateView.
     */
    public void setAccountType(int accountType) {
        this.accountType = accountType;
        if (accountType == OTHER) {
            accountUrl = WURLS.other_account_info.getUrl();
            accountListUrl = WURLS.other_publish.getUrl();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        dataList = new ArrayList<>();
        initViews();
        loadRequest();
        return contentView;
    }

    private void initViews() {
        ImageView backButton = (ImageView) contentView.findViewById(R.id.top_bar_right);
        backButton.setOnClickListener(this);
        swipeToLoadLayout = (SwipeToLoadLayout) contentView.findViewById(R.id.swipeToLoadLayout);
        ListView listView = (ListView) contentView.findViewById(R.id.swipe_target);
        mineAdapter = new MineAdapter(getContext());
        mineAdapter.setDataList(dataList);
        mineAdapter.setCallBack(new MineAdapter.CallBack() {
            @Override
            public void tranToFocusMeVC() {
                // The follower count arrives as a String, so zero is detected by comparing it with
                // "0". The placeholder header built after a failed first load also uses "0", so
                // its counters only show this toast.
                if (((AccountDetailBean) dataList.get(0)).getFollowMeCount().equals("0")) {
                    ToastUtils.showToast(getContext(), "还是个0哎");
                    return;
                }
                ((AccountDetailBean) dataList.get(0)).setHasFollow(0);
                mineAdapter.notifyDataSetChanged();
                Intent intent = new Intent(getContext(), FocusAnywayActivity.class);
                // Own followers use FOCUS_ME. When viewing another account, FOCUS_HE and the user
                // id are sent instead, because a second putExtra with the same key overwrites the
                // first.
                intent.putExtra("focus_type", FocusAnywayActivity.FOCUS_ME);
                if (accountType == OTHER) {
                    intent.putExtra("focus_type", FocusAnywayActivity.FOCUS_HE);
                    intent.putExtra("user_id", userId);
                }

                startActivityForResult(intent, TRAN_FOCUS_ME);
            }

            @Override
            public void tranToMeFocusVC() {
                if (((AccountDetailBean) dataList.get(0)).getMeFollowCount().equals("0")) {
                    ToastUtils.showToast(getContext(), "还是个0哎");
                    return;
                }
                Intent intent = new Intent(getContext(), FocusAnywayActivity.class);
                // Same pattern: ME_FOCUS for accounts you follow, replaced by HE_FOCUS plus the user
                // id for another account.
                intent.putExtra("focus_type", FocusAnywayActivity.ME_FOCUS);
                if (accountType == OTHER) {
                    intent.putExtra("focus_type", FocusAnywayActivity.HE_FOCUS);
                    intent.putExtra("user_id", userId);
                }
                startActivityForResult(intent, TRAN_ME_FOCUS);
            }

            @Override
            public void tranToLoveMeVC() {
                // The love and message counts are ints, unlike the follow counts, so they are
                // compared with 0 directly.
                if (((AccountDetailBean) dataList.get(0)).getLoveCount() == 0) {
                    ToastUtils.showToast(getContext(), "还是个0哎");
                    return;
                }
                ((AccountDetailBean) dataList.get(0)).setHasLove(0);
                mineAdapter.notifyDataSetChanged();
                Intent intent = new Intent(getContext(), LovesActivity.class);
                startActivityForResult(intent, TRAN_LOVE_ME);
            }

            @Override
            public void tranToComments() {
                if (((AccountDetailBean) dataList.get(0)).getMessageCount() == 0) {
                    ToastUtils.showToast(getContext(), "还是个0哎");
                    return;
                }
                ((AccountDetailBean) dataList.get(0)).setHasMessage(0);
                mineAdapter.notifyDataSetChanged();
                Intent intent = new Intent(getContext(), LoveCommentActivity.class);
                startActivityForResult(intent, TRAN_COMMENTS);
            }

            @Override
            public void focusAction(int position) {
                // The sheet offers a single delete entry. Its click handler deletes only when
                // checkLogin returns false, the talk's isDelete flag is 1 and the first sheet item
                // was chosen; any other case does nothing.
                final HotListItemBean userData = (HotListItemBean) dataList.get(position);
                IOSDialogSheetFragment sheetFragment = new IOSDialogSheetFragment();
                List<String> itemDataList = new ArrayList<>();
                itemDataList.add("删除");
                sheetFragment.setItems(itemDataList);
                sheetFragment.setListener(new IOSDialogSheetFragment.ActionSheetClickListener() {
                    @Override
                    public void actionSheetClick(int actionSheetType) {
                        if (UserManager.getInstance().checkLogin(getContext())) {
                            return;
                        }
                        //如果这个动态是自己的，就出现删除按钮
                        if (userData.getIsDelete() == 1 && actionSheetType == R.id.action_sheet_one) {
                            deleteRequest(userData.getId());
                        }
                    }
                });
                sheetFragment.show(getFragmentManager(), "focus");
            }

            @Override
            public void tranToEditPersonInfo() {
                // Passes the current avatar URL and nickname to the edit screen. On return,
                // onActivityResult reloads the header so the edited values show.
                AccountDetailBean bean = (AccountDetailBean) dataList.get(0);
                Intent intent = new Intent(getActivity(), EditPersonInfoActivity.class);
                intent.putExtra("head_url", bean.getHeadUrl());
                intent.putExtra("nick_name", bean.getNickName());
                startActivityForResult(intent, TRAN_EDIT_PERSON);
            }
        });
        mineAdapter.setAccountType(accountType);
        listView.setAdapter(mineAdapter);
        // Pull-to-refresh reruns the whole chain from the header, which empties the list and
        // starts again at page 1. Load-more only appends the next page.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRequest();
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPublishRequest();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the account header, which has no detail screen.
                if (position == 0) {
                    return;
                }

                //字符串条目：切换到第二个标签页
                if (dataList.get(position) instanceof String) {
                    MainActivity.getInstance().selectTab(1);
                    return;
                }

                HotListItemBean listItemBean = (HotListItemBean) dataList.get(position);
                Intent intent = new Intent(getContext(), TalkDetailActivity.class);
                intent.putExtra("id", listItemBean.getId());
                // Request code 1 leads to no reload, since onActivityResult acts only on
                // TRAN_EDIT_PERSON.
                startActivityForResult(intent, 1);
            }
        });
        if (accountType == MINE) {  //我的页面没有返回按钮
            backButton.setVisibility(View.GONE);
        } else {
            TextView title = (TextView) contentView.findViewById(R.id.top_bar_title);
            title.setText("他的");
        }
    }

    //加载账户信息
    private void loadRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(getContext()));
        params.put("userId", userId);//查看自己时为空
        HttpUtil.getInstance().post(accountUrl, params, new ResultCallBack<CommonResultBean<AccountDetailBean>>() {
            @Override
            public void onError(Request call, Exception exception) {
                // Both spinners are stopped because this can follow either a refresh or the first
                // load. A placeholder header with zero counters and "--" as nickname is added only
                // when the list is empty. A failed refresh therefore keeps the data already shown,
                // and the callbacks still find a bean at index 0.
                swipeToLoadLayout.setLoadingMore(false);
                swipeToLoadLayout.setRefreshing(false);
                if (dataList.size() == 0) {
                    AccountDetailBean nullBean = new AccountDetailBean();
                    nullBean.setUserId(null);
                    nullBean.setFollowMeCount("0");
                    nullBean.setMeFollowCount("0");
                    nullBean.setLoveCount(0);
                    nullBean.setNickName("--");
                    dataList.add(nullBean);
                    mineAdapter.setDataList(dataList);
                }
            }

            @Override
            public void onResponse(CommonResultBean<AccountDetailBean> response) {
                // A successful header load restarts paging. The list is cleared, the new header
                // becomes index 0 and page 1 is requested right away, so the header shows before
                // the talks arrive.
                pageNumber = 1;
                dataList.clear();
                dataList.add(response.getBisObj());
                mineAdapter.notifyDataSetChanged();
                loadPublishRequest();
                swipeToLoadLayout.setLoadingMore(false);
                swipeToLoadLayout.setRefreshing(false);

            }
        });
    }

    //加载发布的列表
    private void loadPublishRequest() {

        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(getContext()));
        params.put("pageNo", String.valueOf(pageNumber));
        params.put("userId", userId);//查看自己时为空

        HttpUtil.getInstance().post(accountListUrl, params, new ResultCallBack<CommonResultBean<List<HotListItemBean>>>() {
            @Override
            public void onError(Request call, Exception exception) {
                swipeToLoadLayout.setLoadingMore(false);
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(CommonResultBean<List<HotListItemBean>> response) {
                // Each page is appended after what is already in the list, and pageNumber advances
                // only here, on success.
                for (HotListItemBean talkDetailsBean : response.getBisObj()) {
                    dataList.add(talkDetailsBean);
                }
                pageNumber++;
                mineAdapter.setDataList(dataList);
                mineAdapter.notifyDataSetChanged();
                swipeToLoadLayout.setLoadingMore(false);
                swipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    private void deleteRequest(final int talkId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(getContext()));
        params.put("talkId", String.valueOf(talkId));

        HttpUtil.getInstance().post(WURLS.delete_talk.getUrl(), params, new ResultCallBack<CommonResultBean<Object>>() {
            @Override
            public void onError(Request call, Exception exception) {

            }

            @Override
            public void onResponse(CommonResultBean<Object> response) {
                // Only status "1000" counts as success; any other status leaves the list
                // untouched.
                if (!response.getBisStatus().equals("1000")) {
                    return;
                }
                // Removes every talk with the given id and skips the header. The index steps back
                // after a removal so the entry that moves into slot i is checked too. With
                // [header, talk 5, talk 7] and talkId 5, talk 5 is removed at i = 1, i drops to 0,
                // and the next pass checks talk 7 at i = 1.
                for (int i = 0; i < dataList.size(); i++) {
                    Object data = dataList.get(i);
                    if (data instanceof AccountDetailBean) {
                        continue;
                    }
                    if (((HotListItemBean) data).getId() == talkId) {
                        dataList.remove(i--);
                    }
                }
                ToastUtils.showToast(getContext(), "删除成功");
                mineAdapter.setDataList(dataList);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // top_bar_right is visible only for another user's account, and it closes the hosting
        // activity.
        if (v.getId() == R.id.top_bar_right) {
            this.getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit-profile screen triggers a reload, which clears the list and fetches the
        // header and page 1 again.
        if (requestCode == TRAN_EDIT_PERSON) {
            loadRequest();
        }
    }
}
