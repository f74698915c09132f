/*
 * Feeds a list view with one talk post followed by its comments, drawn from a single mixed list
 * whose element classes pick one of four row layouts. A HotListItemBean becomes the top post row
 * and a CommentListItem a comment row; a String becomes a section title row, or the empty-state
 * row when it is exactly "默认图标". getView reuses rows through view holders stored under resource-id
 * tags, then binds data and fresh click listeners. Love count changes, follow, share, love list
 * and reply actions are handed to the TalkDetailCallBack, so setTalkDetailCallBack must be called
 * before users can tap. Love toggles and comment deletion post to the server, and a deletion that
 * succeeds removes the comment from the list and refreshes it.
 */
package com.tallavo.tallavo.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallavo.tallavo.R;
import com.tallavo.tallavo.custom.CircleImageView;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.CommentListItem;
import com.tallavo.tallavo.javabean.HotListItemBean;
import com.tallavo.tallavo.views.ReplyCommentsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AlertDialogHelper;
import unnamed.AppHolder;
import okhttp3.Request;
import com.squareup.picasso.Picasso;
import unnamed.ScreenUtils;
import unnamed.ShareImageUtils;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class TalkDetailAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Rows in display order, with elements of mixed classes; getItemViewType picks the layout from
     * each element's class, so a new kind of row needs a branch there and in getView. setDataList
     * replaces it as a whole, and deleteMyComment removes from it in place.
     */
    private List<Object> dataList;
    /**
     * Called without a null check by the click listeners and by the love response, so it must be
     * set before any of those fire.
     */
    private TalkDetailCallBack talkDetailCallBack;
    /**
     * The four view types are 0 to 3, matching getViewTypeCount; the list view requires every type
     * returned to be below that count.
     */
    private static final int TOP_DETAIL = 0;
    private static final int COMMENT_TITLE = 1;
    private static final int COMMENT_DETAIL = 2;
    private static final int COMMENT_IMAGE = 3;

    public void setTalkDetailCallBack(TalkDetailCallBack talkDetailCallBack) {
        this.talkDetailCallBack = talkDetailCallBack;
    }

    /**
     * Keeps the caller's list object itself, so removals made by deleteMyComment happen in that
     * same list.
     */
    public void setDataList(List<Object> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }


    public TalkDetailAdapter(Context context) {
        // This inflater's context is also reused later for the token lookup and the toast in
        // deleteMyComment.
        this.inflater = LayoutInflater.from(context);
        dataList = new ArrayList<>();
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
    public int getItemViewType(int position) {
        if (dataList.get(position) instanceof HotListItemBean) {
            return TOP_DETAIL;
        } else if (dataList.get(position) instanceof String) {
            if (dataList.get(position).equals("默认图标")) {
                return COMMENT_IMAGE;
            } else {
                return COMMENT_TITLE;
            }
        } else if (dataList.get(position) instanceof CommentListItem) {
            return COMMENT_DETAIL;
        }
        // Elements of any other class fall back to BaseAdapter's default, type 0.
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct types above, so the list view keeps a separate recycle
        // pool for each layout.
        return 4;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderTop viewHolderTop = null;
        ViewHolderComment viewHolderComment = null;
        View view = convertView;
        int type = getItemViewType(position);
        // A recycled view comes from the pool of the same type, so its holder is read from that
        // type's tag key. Title and empty-state rows carry no holder because nothing is bound to
        // them.
        if (convertView != null) {
            switch (type) {
                case TOP_DETAIL:
                    viewHolderTop = (ViewHolderTop) convertView.getTag(R.id.DETAIL_COMMENT_TOP);
                    break;
                case COMMENT_DETAIL:
                    viewHolderComment = (ViewHolderComment) convertView.getTag(R.id.DETAIL_COMMENT_CONTENT);
                    break;
                case COMMENT_TITLE:
                    break;
                case COMMENT_IMAGE:
                    break;
            }
        } else {
            switch (type) {
                case TOP_DETAIL:
                    // Inflated with attachToRoot false so the list view adds the row itself.
                    view = inflater.inflate(R.layout.item_detail_top, parent, false);
                    viewHolderTop = new ViewHolderTop();
                    viewHolderTop.title = (TextView) view.findViewById(R.id.title);
                    viewHolderTop.create_time = (TextView) view.findViewById(R.id.create_time);
                    viewHolderTop.head_image = (CircleImageView) view.findViewById(R.id.head_image);
                    viewHolderTop.content = (TextView) view.findViewById(R.id.content);
                    viewHolderTop.content_image = (ImageView) view.findViewById(R.id.content_image);
                    viewHolderTop.love_count = (TextView) view.findViewById(R.id.love_count);
                    viewHolderTop.commit_count = (TextView) view.findViewById(R.id.commit_count);
                    viewHolderTop.loveImage = (ImageView) view.findViewById(R.id.detail_love);
                    viewHolderTop.loveHeadsLayout = (LinearLayout) view.findViewById(R.id.detail_love_list);
                    viewHolderTop.itemFocus = (ImageView) view.findViewById(R.id.focus);
                    viewHolderTop.shareImageView = (ImageView) view.findViewById(R.id.share);
                    // Keyed tags let each holder class sit under its own resource id on the row.
                    view.setTag(R.id.DETAIL_COMMENT_TOP, viewHolderTop);
                    break;
                case COMMENT_DETAIL:
                    view = inflater.inflate(R.layout.item_detail_commit_content, parent, false);
                    viewHolderComment = new ViewHolderComment();
                    viewHolderComment.head_image = (CircleImageView) view.findViewById(R.id.head_image);
                    viewHolderComment.commit_nick_name = (TextView) view.findViewById(R.id.commit_nick_name);
                    viewHolderComment.commit_create_time = (TextView) view.findViewById(R.id.commit_create_time);
                    viewHolderComment.comment_repaly = (TextView) view.findViewById(R.id.comment_repaly);
                    viewHolderComment.comment_content = (TextView) view.findViewById(R.id.comment_content);
                    viewHolderComment.comment_repaly_repay = (TextView) view.findViewById(R.id.comment_repaly_repay);
                    view.setTag(R.id.DETAIL_COMMENT_CONTENT, viewHolderComment);
                    break;
                case COMMENT_TITLE:
                    view = inflater.inflate(R.layout.item_detail_commit_title, parent, false);
                    break;
                case COMMENT_IMAGE:
                    view = inflater.inflate(R.layout.item_list_data_null, parent, false);
                    break;
            }
        }
        Object data = dataList.get(position);
        switch (type) {
            case TOP_DETAIL:
                final HotListItemBean hotListItemBean = (HotListItemBean) data;
                viewHolderTop.title.setText(hotListItemBean.getNickName());
                viewHolderTop.create_time.setText(hotListItemBean.getPublishTime());
                Picasso.with(view.getContext()).load(hotListItemBean.getHeadUrl()).into(viewHolderTop.head_image);
                viewHolderTop.content.setText(hotListItemBean.getTalkContent());
                // Only the first picture is shown. With no pictures the image view is set GONE, so
                // a recycled row does not keep the previous post's picture.
                if (hotListItemBean.getTalkPics().size() > 0) {
                    viewHolderTop.content_image.setVisibility(View.VISIBLE);
                    Picasso.with(view.getContext()).load(hotListItemBean.getTalkPics().get(0)).placeholder(R.drawable.bg_logo).fit().into(viewHolderTop.content_image);
                    // Height is the screen width minus 52, e.g. 1028 pixels on a screen 1080
                    // pixels wide; fit() makes Picasso scale the picture into that box.
                    viewHolderTop.content_image.getLayoutParams().height = ScreenUtils.getScreenWidth(view.getContext()) - 52;
                } else {
                    viewHolderTop.content_image.setVisibility(View.GONE);
                }
                viewHolderTop.love_count.setText(String.valueOf(hotListItemBean.getLoveCount()));
                viewHolderTop.commit_count.setText(String.valueOf(hotListItemBean.getCommentCount()));
                viewHolderTop.loveImage.setSelected(hotListItemBean.getIsLoved() == 1);
                // Listeners are set again on every bind, so a recycled row acts on the item it now
                // shows and not on the one it was first built for.
                viewHolderTop.loveImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The love request is sent only when checkLogin returns false.
                        if (!UserManager.getInstance().checkLogin(v.getContext())) {
                            Map<String, String> params = new HashMap<>();
                            params.put("token", UserManager.getInstance().getToken(v.getContext()));
                            params.put("talkId", String.valueOf(hotListItemBean.getId()));
                            // Sends the opposite of the current state: isLoved 1 gives type 0, and
                            // isLoved 0 gives type 1.
                            params.put("type", String.valueOf(Math.abs(hotListItemBean.getIsLoved() - 1)));
                            HttpUtil.post(WURLS.do_love.getUrl(), params, new ResultCallBack<CommonResultBean<Object>>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                }

                                @Override
                                public void onResponse(CommonResultBean<Object> response) {
                                    // On status "1000" the callback gets the adjusted count: 5
                                    // loves while already loved gives 4, and 5 while not loved
                                    // gives 6. The bean itself is not changed here.
                                    if (response.getBisStatus().equals("1000"))
                                        talkDetailCallBack.loveAction(hotListItemBean.getLoveCount() + (hotListItemBean.getIsLoved() == 1 ? -1 : 1));
                                }
                            });
                        }
                    }
                });
                loadLoveHeads(viewHolderTop.loveHeadsLayout, hotListItemBean.getLoveHeads());
                viewHolderTop.loveHeadsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        talkDetailCallBack.transToLoveList();
                    }
                });
                viewHolderTop.itemFocus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        talkDetailCallBack.focusButtonAction();
                    }
                });
                // Held in a final local so the share listener can render this row into a bitmap.
                final View topView = view;
                viewHolderTop.shareImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row being bound is the source of the share image.
                        talkDetailCallBack.shareButtonAction(ShareImageUtils.createShareBitmap(v.getContext(), topView));
                    }
                });
                break;
            case COMMENT_DETAIL:
                final CommentListItem commentData = (CommentListItem) data;
                Picasso.with(view.getContext()).load(commentData.getHeadUrl()).placeholder(R.drawable.default_head_log).into(viewHolderComment.head_image);
                viewHolderComment.commit_nick_name.setText(commentData.getNickName());
                viewHolderComment.commit_create_time.setText(commentData.getCommentTime());
                viewHolderComment.comment_content.setText(commentData.getCommentContent());
                // Hidden when there are no replies; otherwise shows the count, e.g. 3 replies
                // gives "——查看回复(3)".
                if (commentData.getReplyCount() == 0)
                    viewHolderComment.comment_repaly_repay.setVisibility(View.GONE);
                else {
                    viewHolderComment.comment_repaly_repay.setVisibility(View.VISIBLE);
                    viewHolderComment.comment_repaly_repay.setText("——查看回复(" + commentData.getReplyCount() + ")");
                }
                // The same button deletes the user's own comment and replies to anyone else's, so
                // both the label and the click branch below test isSelfComment == 1.
                if (commentData.getIsSelfComment() == 1) {
                    viewHolderComment.comment_repaly.setText("删除");
                } else {
                    viewHolderComment.comment_repaly.setText("回复");
                }
                viewHolderComment.comment_repaly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentData.getIsSelfComment()==1) {
                            // Deletion waits for a confirm dialog shown on AppHolder's current
                            // activity; the negative button has no listener, and the positive one
                            // calls deleteMyComment with the tapped position.
                            new AlertDialogHelper(AppHolder.getInstance().getCurrentActivity()).build().reset().setMessage("确认要删除么").setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteMyComment(position);
                                }
                            }).show();
                        } else {
                            // The callback receives the adapter position, so it must look the
                            // comment up in this same list.
                            talkDetailCallBack.replyCommentAction(position);
                        }
                    }
                });
                viewHolderComment.comment_repaly_repay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), ReplyCommentsActivity.class);
                        // The whole comment is handed to ReplyCommentsActivity as JSON under the
                        // "comment_data" extra.
                        intent.putExtra("comment_data", new Gson().toJson(commentData, CommentListItem.class));
                        v.getContext().startActivity(intent);
                    }
                });
                break;
            // Title and empty-state rows are shown exactly as inflated, with nothing to bind.
            case COMMENT_TITLE:
                break;
            case COMMENT_IMAGE:
                break;
        }
        return view;
    }

    /**
     * Resolves the position to its CommentListItem before the request goes out, and the position
     * must still point at a comment or the cast fails. The server receives that comment's id
     * together with the user's token.
     */
    private void deleteMyComment(final int position) {
        final CommentListItem commentListItem = (CommentListItem) dataList.get(position);
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(inflater.getContext()));
        params.put("commentId", String.valueOf(commentListItem.getId()));
        HttpUtil.getInstance().post(WURLS.delete_comment.getUrl(), params, new ResultCallBack<CommonResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(CommonResultBean<Object> response) {
                // Only status "1000" shows the toast and removes the row. Any other status, or an
                // error, leaves the list unchanged.
                if (response.getBisStatus().equals("1000")) {
                    ToastUtils.showToast(inflater.getContext(), "删除成功");
                    // Removes the comment itself: rows may have moved since the tap.
                    dataList.remove(commentListItem);
                    notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Holds the top row's views, looked up once for each inflated row; getView uses its private
     * fields directly because they belong to the enclosing class.
     */
    public class ViewHolderTop {
        private TextView title;
        private TextView create_time;
        private CircleImageView head_image;
        private TextView content;
        private ImageView content_image;
        private TextView love_count;
        private TextView commit_count;
        private ImageView loveImage;
        private LinearLayout loveHeadsLayout;
        private ImageView itemFocus;
        private ImageView shareImageView;
    }

    /**
     * Holds a comment row's views. getView fills the fields directly, and the accessors below read
     * and write those same fields.
     */
    public class ViewHolderComment {
        private CircleImageView head_image;
        private TextView commit_nick_name;
        private TextView commit_create_time;
        private TextView comment_repaly;
        private TextView comment_content;
        private TextView comment_repaly_repay;

        public void setHead_image(CircleImageView head_image) {
            this.head_image = head_image;
        }

        public void setCommit_nick_name(TextView commit_nick_name) {
            this.commit_nick_name = commit_nick_name;
        }

        public void setCommit_create_time(TextView commit_create_time) {
            this.commit_create_time = commit_create_time;
        }

        public void setComment_repaly(TextView comment_repaly) {
            this.comment_repaly = comment_repaly;
        }

        public void setComment_content(TextView comment_content) {
            this.comment_content = comment_content;
        }

        public void setComment_repaly_repay(TextView comment_repaly_repay) {
            this.comment_repaly_repay = comment_repaly_repay;
        }

        public CircleImageView getHead_image() {
            return head_image;
        }

        public TextView getCommit_nick_name() {
            return commit_nick_name;
        }

        public TextView getCommit_create_time() {
            return commit_create_time;
        }

        public TextView getComment_repaly() {
            return comment_repaly;
        }

        public TextView getComment_content() {
            return comment_content;
        }

        public TextView getComment_repaly_repay() {
            return comment_repaly_repay;
        }
    }


    /**
     * 处理点赞头像（最多八个）
     */
    private void loadLoveHeads(View view, List<String> headUrls) {
        // An empty list hides the whole strip, but the loop below still runs and sets all eight
        // slots GONE. The label shows the full count, so 10 URLs give "10人赞过>" while only eight
        // heads appear.
        if (headUrls.size() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            TextView loveCountDesTextView = (TextView) view.findViewById(R.id.love_count_des);
            loveCountDesTextView.setText(String.valueOf(headUrls.size()) + "人赞过>");
        }
        // Slots follow love_number_1 through love_number_8, and each must be a CircleImageView
        // because the loop casts it to that class.
        List<View> headImageViews = new ArrayList<>();
        headImageViews.add(view.findViewById(R.id.love_number_1));
        headImageViews.add(view.findViewById(R.id.love_number_2));
        headImageViews.add(view.findViewById(R.id.love_number_3));
        headImageViews.add(view.findViewById(R.id.love_number_4));
        headImageViews.add(view.findViewById(R.id.love_number_5));
        headImageViews.add(view.findViewById(R.id.love_number_6));
        headImageViews.add(view.findViewById(R.id.love_number_7));
        headImageViews.add(view.findViewById(R.id.love_number_8));
        // With 3 URLs, slots 1 to 3 load heads and slots 4 to 8 become GONE, which clears heads
        // left over from a recycled row.
        for (int i = 0; i < 8; i++) {
            if (i < headUrls.size()) {
                headImageViews.get(i).setVisibility(View.VISIBLE);
                Picasso.with(view.getContext()).load(headUrls.get(i)).placeholder(R.drawable.default_head_log).into((CircleImageView) headImageViews.get(i));
            } else {
                headImageViews.get(i).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Actions getView hands off instead of carrying them out itself. loveAction receives the new
     * love count, shareButtonAction a bitmap of the top row, and replyCommentAction the tapped
     * adapter position.
     */
    public interface TalkDetailCallBack {
        void focusButtonAction();

        void loveAction(int size);

        void shareButtonAction(Bitmap shareBitmap);

        void transToLoveList();

        void replyCommentAction(int position);
    }
}
