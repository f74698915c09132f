/*
 * Shows the replies to a comment, one row per reply, and binds the avatar, name, time and text of
 * each. The row's button reads "删除" when getIsSelfReply() is 1 and "回复" otherwise. A delete first
 * asks for confirmation in a dialog and then calls deleteRequest, which posts the reply id and
 * removes the reply locally on status "1000". A reply is passed by position to the
 * ReplyCommentCallback the host sets.
 */
package com.tallavo.tallavo.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallavo.tallavo.R;
import com.tallavo.tallavo.custom.CircleImageView;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.ReplyCommentsBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AlertDialogHelper;
import unnamed.AppHolder;
import okhttp3.Request;
import com.squareup.picasso.Picasso;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class ReplyCommentsAdapter extends BaseAdapter {

    /**
     * This is the caller's list, and deleteRequest removes items from it directly.
     */
    private List<ReplyCommentsBean> dataList;
    private final LayoutInflater layoutInflater;

    static final int TOP = 1;
    static final int NORMAL = 2;
    /**
     * Receives the row index when the button is tapped on a reply that is not the user's own.
     */
    private ReplyCommentCallback replyCommentCallback;

    public void setReplyCommentCallback(ReplyCommentCallback replyCommentCallback) {
        this.replyCommentCallback = replyCommentCallback;
    }

    /**
     * Replaces the list and redraws the rows.
     */
    public void setDataList(List<ReplyCommentsBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public ReplyCommentsAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners can read this row's reply.
        final ReplyCommentsBean replyCommentsBean = dataList.get(position);

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_repay_comment_normal, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.head_image_v = (CircleImageView) convertView.findViewById(R.id.repay_comment_head_image);
            viewHolder.nick_name = (TextView) convertView.findViewById(R.id.repay_commit_nick_name);
            viewHolder.create_time = (TextView) convertView.findViewById(R.id.repay_commit_create_time);
            viewHolder.reply_button = (TextView) convertView.findViewById(R.id.repay_comment_repaly);
            viewHolder.reply_content = (TextView) convertView.findViewById(R.id.repay_comment_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Picasso.with(convertView.getContext()).load(replyCommentsBean.getFromHead()).
                placeholder(R.drawable.default_head_log).into(viewHolder.head_image_v);
        viewHolder.nick_name.setText(replyCommentsBean.getFromName());
        viewHolder.create_time.setText(replyCommentsBean.getReplyTime());
        // The label is chosen on every bind, so a reused row is relabelled: a value of 1 gives
        // "删除" and any other value gives "回复".
        viewHolder.reply_button.setText(replyCommentsBean.getIsSelfReply() == 1 ? "删除" : "回复");

        viewHolder.reply_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The own-reply flag is read again at tap time, from the bean captured at bind.
                if (replyCommentsBean.getIsSelfReply() == 1) {
                    // The dialog is built on the activity that AppHolder reports as current, not
                    // on the adapter's context.
                    new AlertDialogHelper(AppHolder.getInstance().getCurrentActivity())
                            .build()
                            .reset()
                            .setMessage("确认要删除么")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes the position captured when this row was bound.
                                    deleteRequest(position);
                                }
                            }).show();
                } else {
                    // Hands the bound position to the host.
                    replyCommentCallback.replyAction(position);
                }
            }
        });

        // The "@name " prefix is added only when a target name is present. For example, toName "x"
        // and content "ok" give "@x ok"; a null or empty toName gives just "ok".
        if (replyCommentsBean.getToName() == null || replyCommentsBean.getToName().length() == 0) {
            viewHolder.reply_content.setText(replyCommentsBean.getReplyContent());
        } else {
            viewHolder.reply_content.setText("@" + replyCommentsBean.getToName() + " " + replyCommentsBean.getReplyContent());
        }

        return convertView;
    }

    /**
     * The reply at the index is taken at call time; on success that reply itself is removed, since
     * rows may have moved in between.
     */
    private void deleteRequest(final int position) {
        final ReplyCommentsBean reply = dataList.get(position);
        Map<String, String> map = new HashMap<>();
        // The token is looked up with the context the inflater was created from.
        map.put("token", UserManager.getInstance().getToken(layoutInflater.getContext()));
        map.put("replyId", String.valueOf(reply.getId()));
        HttpUtil.getInstance()
                .post(WURLS.delete_reply_comment.getUrl(), map, new ResultCallBack<CommonResultBean<Object>>() {
                    @Override
                    public void onResponse(CommonResultBean<Object> response) {
                        // On "1000" a toast is shown, the reply is removed and the list redrawn.
                        // Errors are ignored without feedback.
                        if (response.getBisStatus().equals("1000")) {
                            ToastUtils.showToast(layoutInflater.getContext(), "删除成功");
                            dataList.remove(reply);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Request call, Exception e) {
                    }
                });
    }


    /**
     * Cached views of one reply row, stored as the row's tag.
     */
    class ViewHolder {
        private CircleImageView head_image_v;       //头像
        private TextView nick_name;                 //昵称
        private TextView create_time;               //发评论的时间
        private TextView reply_button;             //回复按钮
        private TextView reply_content;             //内容

        private ViewHolder() {
        }
    }

    /**
     * Implemented by the host to start a reply to the row at the given index.
     */
    public interface ReplyCommentCallback {
        void replyAction(int index);
    }
}
