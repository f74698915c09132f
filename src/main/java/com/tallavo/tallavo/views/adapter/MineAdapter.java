/*
 * Feeds a list with a profile page: a header row built from an AccountDetailBean, post rows built
 * from HotListItemBean, and a placeholder row for any other object. setDataList installs the list
 * and appends a "picture" marker when it holds only one item, so a lone header gets a placeholder
 * under it. getView inflates or reuses a row per view type, caches its views in a holder and binds
 * the element's data. Header taps, the avatar and each post's focus icon are passed to the
 * CallBack the host sets. The love icon posts to the server and, on success, flips the item's
 * loved state locally and redraws. accountType should be set before the header row is first
 * inflated, because its labels and comment box are chosen only then.
 */
package com.tallavo.tallavo.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavo.tallavo.R;
import com.tallavo.tallavo.custom.CircleImageView;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.AccountDetailBean;
import com.tallavo.tallavo.javabean.HotListItemBean;
import com.tallavo.tallavo.views.fragment.MineFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import com.squareup.picasso.Picasso;
import unnamed.ScreenUtils;
import unnamed.UserManager;

public class MineAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * This is the list passed to setDataList, not a copy, and setDataList and reSetItemLove change
     * it in place. getCount calls size() on it, so setDataList must run before the list view
     * queries the adapter.
     */
    private List<Object> dataList;

    private final LayoutInflater layoutInflater;

    /**
     * Compared with MineFragment.MINE and MineFragment.OTHER when a header row is inflated and
     * again when the avatar is tapped.
     */
    private int accountType = MineFragment.MINE;         //0本人  1其他用户

    /**
     * View type ids must lie in the range 0 to getViewTypeCount() - 1, which is 0 to 2, for the
     * list view's recycling of rows by type.
     */
    private static final int MINE_TOP = 0;
    private static final int MINE_NORMAL = 1;
    private static final int NULL_PICTURE = 2;

    /**
     * Set through setCallBack. onClick ignores taps while it is null.
     */
    public CallBack callBack;

    public MineAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only header rows inflated after this call pick up the new value for their titles and comment
     * box. An already inflated header keeps what it was given at inflation; only the avatar tap
     * reads the field live.
     */
    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public interface CallBack {
        void tranToMeFocusVC();

        void tranToFocusMeVC();

        void focusAction(int index);            //关注事件

        void tranToLoveMeVC();                        //跳转到我的赞

        void tranToComments();

        void tranToEditPersonInfo();
    }


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * If the list holds exactly one item, the string "picture" is added to the caller's own list.
     * getItemViewType then gives NULL_PICTURE at position 1. For example, [header] becomes
     * [header, "picture"] with a count of 2, and a placeholder row is drawn under the header.
     */
    public void setDataList(List<Object> dataList) {
        this.dataList = dataList;
        if (this.dataList.size() == 1) {        //设置默认值
            this.dataList.add("picture");
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types, matching MINE_TOP, MINE_NORMAL and NULL_PICTURE.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided by the runtime class of each element. Any other object, including
        // the "picture" string, maps to NULL_PICTURE.
        if (dataList.get(position) instanceof AccountDetailBean) {        //我的头部数据
            return MINE_TOP;
        } else if (dataList.get(position) instanceof HotListItemBean) {  //我的常规数据
            return MINE_NORMAL;
        } else {
            return NULL_PICTURE;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type gets filled; the other two stay null and are never
        // read for this row.
        ViewHolderTop viewHolderTop = null;
        ViewHolderNormal viewHolderNormal = null;
        ViewHolderString viewHolderString = null;

        int type = getItemViewType(position);

        // A fresh row is inflated for its type and its views are cached in a holder stored as a
        // tag. A reused convertView comes from a row of the same type, because the list view
        // recycles rows by getItemViewType.
        if (convertView == null) {
            if (type == MINE_TOP) {
                convertView = layoutInflater.inflate(R.layout.item_mine_top, parent, false);
                viewHolderTop = new ViewHolderTop();
                viewHolderTop.circleImageView = (CircleImageView) convertView.findViewById(R.id.mine_top_head_iamge);
                viewHolderTop.nickTextView = (TextView) convertView.findViewById(R.id.mine_top_nick_name);
                viewHolderTop.meFollowCountTextView = (TextView) convertView.findViewById(R.id.mine_top_my_focus_count);
                viewHolderTop.followMeCountTextView = (TextView) convertView.findViewById(R.id.mine_top_focus_mine_count);

                viewHolderTop.followMeRedCircle = (ImageView) convertView.findViewById(R.id.mine_top_focus_mine_red);
                viewHolderTop.loveMeRedCircle = (ImageView) convertView.findViewById(R.id.mine_top_love_red);

                viewHolderTop.ly_mineTopFocuMe = (LinearLayout) convertView.findViewById(R.id.mine_top_focus_mine_content);
                viewHolderTop.ly_mineTopMeFocu = (LinearLayout) convertView.findViewById(R.id.mine_top_mine_focus_content);
                viewHolderTop.ly_mineToLoveMe = (LinearLayout) convertView.findViewById(R.id.mine_top_love_mine_content);
                viewHolderTop.love_count = (TextView) convertView.findViewById(R.id.mine_top_love_count);
                viewHolderTop.ly_comment_message = (TextView) convertView.findViewById(R.id.mine_top_comment_message_count);
                viewHolderTop.commentsRedCircle = (ImageView) convertView.findViewById(R.id.mine_top_comment_red);

                TextView mineFocusTitleView = (TextView) convertView.findViewById(R.id.mine_top_mine_focus_content_title);
                TextView focusMineTitleView = (TextView) convertView.findViewById(R.id.mine_top_focus_mine_content_title);
                LinearLayout comment_content = (LinearLayout) convertView.findViewById(R.id.mine_top_comment_mine_content);

                // On another user's profile the two follow titles switch to third person and the
                // comment box is hidden. A header inflated while accountType is MINE keeps the
                // layout's default titles.
                if (accountType == MineFragment.OTHER) {
                    mineFocusTitleView.setText("他关注的");
                    focusMineTitleView.setText("关注他的");
                    comment_content.setVisibility(View.GONE);
                }

                viewHolderTop.ly_comment_content = comment_content;

                // The three header containers share this adapter's onClick, which dispatches on
                // the view id.
                viewHolderTop.ly_mineTopFocuMe.setOnClickListener(this);
                viewHolderTop.ly_mineTopMeFocu.setOnClickListener(this);
                viewHolderTop.ly_mineToLoveMe.setOnClickListener(this);
                // Stored under the R.id.MINE_TOP key so the reuse branch can read it back with the
                // same key.
                convertView.setTag(R.id.MINE_TOP, viewHolderTop);
            } else if (type == MINE_NORMAL) {
                convertView = layoutInflater.inflate(R.layout.item_hot_item, parent, false);
                viewHolderNormal = new ViewHolderNormal();
                viewHolderNormal.title = (TextView) convertView.findViewById(R.id.title);
                viewHolderNormal.create_time = (TextView) convertView.findViewById(R.id.create_time);
                viewHolderNormal.head_image = (CircleImageView) convertView.findViewById(R.id.head_image);
                viewHolderNormal.content = (TextView) convertView.findViewById(R.id.content);
                viewHolderNormal.content_image = (ImageView) convertView.findViewById(R.id.content_image);
                viewHolderNormal.love_count = (TextView) convertView.findViewById(R.id.love_count);
                viewHolderNormal.commit_count = (TextView) convertView.findViewById(R.id.commit_count);
                viewHolderNormal.loveImage = (ImageView) convertView.findViewById(R.id.item_love);
                viewHolderNormal.focusImageView = (ImageView) convertView.findViewById(R.id.item_focus);
                // Stored under the R.id.MINE_NORMAL key, which the reuse branch reads back.
                convertView.setTag(R.id.MINE_NORMAL, viewHolderNormal);
            } else {
                convertView = layoutInflater.inflate(R.layout.item_list_data_null, parent, false);
                viewHolderString = new ViewHolderString();
                viewHolderString.logoImageView = (ImageView) convertView.findViewById(R.id.null_defaut_image);
                convertView.setTag(viewHolderString);
            }
        } else {
            if (type == MINE_TOP) {
                viewHolderTop = (ViewHolderTop) convertView.getTag(R.id.MINE_TOP);
            } else if (type == MINE_NORMAL) {
                viewHolderNormal = (ViewHolderNormal) convertView.getTag(R.id.MINE_NORMAL);
            } else {
                viewHolderString = (ViewHolderString) convertView.getTag(R.id.MINE_NULL_STRING);
            }
        }

        Object obj = dataList.get(position);

        if (type == MINE_TOP) {                     //赋值

            // This cast holds because getItemViewType returns MINE_TOP only for AccountDetailBean.
            final AccountDetailBean accountDetailBean = (AccountDetailBean) obj;
            // The bg_logo drawable is shown until the avatar image has loaded.
            Picasso.with(convertView.getContext()).load(accountDetailBean.getHeadUrl()).placeholder(R.drawable.bg_logo).
                    into(viewHolderTop.circleImageView);

            viewHolderTop.nickTextView.setText(accountDetailBean.getNickName());
            viewHolderTop.meFollowCountTextView.setText(accountDetailBean.getMeFollowCount());
            viewHolderTop.followMeCountTextView.setText(accountDetailBean.getFollowMeCount());
            viewHolderTop.love_count.setText(String.valueOf(accountDetailBean.getLoveCount()));
            viewHolderTop.ly_comment_message.setText(String.valueOf(accountDetailBean.getMessageCount()));

            // Each red dot is visible only when its flag equals 1; any other value hides it.
            // Because of this, a reused header row never keeps a dot left over from an earlier
            // bind.
            if (accountDetailBean.getHasFollow() == 1) {
                viewHolderTop.followMeRedCircle.setVisibility(View.VISIBLE);
            } else {
                viewHolderTop.followMeRedCircle.setVisibility(View.GONE);
            }

            if (accountDetailBean.getHasLove() == 1) {
                viewHolderTop.loveMeRedCircle.setVisibility(View.VISIBLE);
            } else {
                viewHolderTop.loveMeRedCircle.setVisibility(View.GONE);
            }

            if (accountDetailBean.getHasMessage() == 1) {
                viewHolderTop.commentsRedCircle.setVisibility(View.VISIBLE);
            } else {
                viewHolderTop.commentsRedCircle.setVisibility(View.GONE);
            }

            // Rebound on every bind. Only the own account (accountType MINE) can open profile editing
            // from the avatar.
            viewHolderTop.circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountType == MineFragment.MINE) {
                        callBack.tranToEditPersonInfo();
                    }
                }
            });

            // The comment box is GONE when accountType is OTHER, so this tap is only reachable on the
            // own profile.
            viewHolderTop.ly_comment_content.setOnClickListener(this);

        } else if (type == MINE_NORMAL) {
            // This cast holds because MINE_NORMAL is returned only for HotListItemBean.
            final HotListItemBean topData = (HotListItemBean) obj;
            viewHolderNormal.title.setText(topData.getNickName());
            viewHolderNormal.create_time.setText(topData.getPublishTime());
            Picasso.with(convertView.getContext()).load(topData.getHeadUrl()).
                    into(viewHolderNormal.head_image);
            viewHolderNormal.content.setText(topData.getTalkContent());

            // Only the first picture of the post is shown. getTalkPics() is called without a null
            // check, so it must return a list.
            if (topData.getTalkPics().size() > 0) {
                viewHolderNormal.content_image.setVisibility(View.VISIBLE);
                Picasso.with(convertView.getContext()).load(topData.getTalkPics().get(0)).
                        fit().into(viewHolderNormal.content_image);
                // The picture height is the screen width less 52. For example, a screen width of
                // 1080 gives a height of 1028.
                viewHolderNormal.content_image.getLayoutParams().height =
                        ScreenUtils.getScreenWidth(convertView.getContext()) - 52;
            } else {
                // The height is zeroed as well as hidden, so a reused row does not keep the height
                // of a picture from an earlier post.
                viewHolderNormal.content_image.getLayoutParams().height = 0;
                viewHolderNormal.content_image.setVisibility(View.GONE);
            }

            viewHolderNormal.love_count.setText(String.valueOf(topData.getLoveCount()));
            viewHolderNormal.commit_count.setText(String.valueOf(topData.getCommentCount()));
            //赞
            viewHolderNormal.loveImage.setSelected(topData.getIsLoved() == 1);
            //赞的点击事件
            viewHolderNormal.loveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is built and sent only when checkLogin returns false.
                    if (!UserManager.getInstance().checkLogin(v.getContext())) {
                        Map<String, String> map = new HashMap<>();
                        map.put("token", UserManager.getInstance().getToken(v.getContext()));
                        map.put("talkId", String.valueOf(topData.getId()));
                        // The sent type is the opposite of the current flag. An isLoved of 1 gives
                        // |1-1| = 0, and an isLoved of 0 gives |0-1| = 1.
                        map.put("type", String.valueOf(Math.abs(topData.getIsLoved() - 1)));      //0取消  1点赞
                        HttpUtil.post(WURLS.do_love.getUrl(), map, new ResultCallBack<CommonResultBean<Object>>() {
                            @Override
                            public void onResponse(CommonResultBean<Object> response) {
                                // Only status "1000" updates the local item. Other statuses and
                                // onError leave the row as it was.
                                if (response.getBisStatus().equals("1000")) {
                                    reSetItemLove(topData.getId());
                                }
                            }

                            @Override
                            public void onError(Request call, Exception e) {

                            }
                        });
                    }
                }
            });

            // The text was already set above; this step hides the view when the content is null or
            // empty, and shows it otherwise so a reused row reappears.
            if (topData.getTalkContent() == null || topData.getTalkContent().length() == 0) {
                viewHolderNormal.content.setVisibility(View.GONE);
            } else {
                viewHolderNormal.content.setVisibility(View.VISIBLE);
                viewHolderNormal.content.setText(topData.getTalkContent());
            }

            // The row position captured at bind time is passed to the host as an index into
            // dataList.
            viewHolderNormal.focusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.focusAction(position);
                }
            });

        }


        return convertView;
    }

    /**
     * 重新设定数据是否点赞
     *
     * @param id id
     */
    private void reSetItemLove(int id) {
        // Index 0 is skipped because it holds the header. Each later element is read as a
        // HotListItemBean and compared by id, and a redraw is requested for each index visited.
        for (int i = 0; i < dataList.size(); i++) {
            if (i != 0) {
                HotListItemBean middleData = (HotListItemBean) dataList.get(i);
                if (middleData.getId() == id) {
                    // Flips the flag between 0 and 1.
                    middleData.setIsLoved(Math.abs(middleData.getIsLoved() - 1));
                    // The count is adjusted after the flip, so it follows the new flag. For
                    // example, isLoved 0 with a count of 5 becomes isLoved 1 with a count of 6,
                    // and flipping again gives 0 and 5.
                    middleData.setLoveCount(middleData.getLoveCount() + (middleData.getIsLoved() == 1 ? 1 : -1));
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (callBack == null) {
            return;
        }
        // Only the four header containers map to callbacks; any other id falls through and nothing
        // happens.
        switch (v.getId()) {
            case R.id.mine_top_focus_mine_content:
                callBack.tranToFocusMeVC();
                break;
            case R.id.mine_top_mine_focus_content:
                callBack.tranToMeFocusVC();
                break;

            case R.id.mine_top_love_mine_content:           //跳转到我的赞
                callBack.tranToLoveMeVC();
                break;

            case R.id.mine_top_comment_mine_content:
                callBack.tranToComments();
                break;

            default:
                break;
        }
    }

    /**
     * Cached views of the header row, built once at inflation and reused while the row is
     * recycled.
     */
    class ViewHolderTop {
        private CircleImageView circleImageView;                    //头像
        private TextView nickTextView;
        private TextView meFollowCountTextView;                     //我关注数量
        private TextView followMeCountTextView;                     //关注我数量

        private ImageView followMeRedCircle;                //是否有关注头像
        private ImageView loveMeRedCircle;                  //赞头像
        private ImageView commentsRedCircle;         //是否有消息头像

        private LinearLayout ly_mineTopMeFocu;              //我关注的
        private LinearLayout ly_mineTopFocuMe;              //关注我的
        private LinearLayout ly_mineToLoveMe;               //赞我的内容
        private LinearLayout ly_comment_content;             //消息盒子

        private TextView love_count;                        //赞数量
        private TextView ly_comment_message;                 //消息数量

        private ViewHolderTop() {
        }
    }

    /**
     * Cached views of one post row.
     */
    public class ViewHolderNormal {
        private TextView title;                 //标题 用户的昵称
        private TextView create_time;           //发动态的时间
        private CircleImageView head_image;              //头像
        private TextView content;               //内容
        private ImageView content_image;              //内容的图片
        private TextView love_count;            //赞的数量
        private TextView commit_count;           //评论的数量
        private ImageView loveImage;                  //赞
        private ImageView focusImageView;
    }

    /**
     * Cached view of the placeholder row.
     */
    class ViewHolderString {
        private ImageView logoImageView;

        private ViewHolderString() {
        }
    }
}
