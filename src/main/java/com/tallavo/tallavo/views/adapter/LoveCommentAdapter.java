/*
 * Binds LoveCommentBean rows to item_love_comment views for one of three notice kinds fixed at
 * construction: likes, comments or replies. The kind picks which timestamp is shown, and for
 * replies it swaps which text fills the main content and the reply line. Each row shows either the
 * post's picture or its text. Avatar taps and taps on that post preview go by position to two
 * separate callbacks. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.tallavo.tallavo.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavo.tallavo.R;
import com.tallavo.tallavo.custom.CircleImageView;
import com.tallavo.tallavo.javabean.LoveCommentBean;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;

public class LoveCommentAdapter extends BaseAdapter {
    /**
     * Values for the constructor's type; with any other value the switch in getView sets no time
     * text.
     */
    public static final int LOVE=1;
    public static final int COMMENT=2;
    public static final int REPLY=3;
    /**
     * Starts empty, so getCount returns 0 before setDataList is called.
     */
    List<LoveCommentBean> dataList=new ArrayList<>();
    private  final LayoutInflater layoutInflater;
    private LoveCallBack callBack;
    private CommentReplyCallBack commentReplyCallBack;

    public void setCommentReplyCallBack(CommentReplyCallBack commentReplyCallBack) {
        this.commentReplyCallBack = commentReplyCallBack;
    }

    public void setCallBack(LoveCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Defaults to LOVE, but the constructor overwrites it with its argument.
     */
    private int type=LOVE;
    public LoveCommentAdapter(Context context,int  type) {
        this.type=type;
        this.layoutInflater=LayoutInflater.from(context);
    }

    public void setDataList(List<LoveCommentBean> dataList) {
        this.dataList = dataList;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LoveCommentBean data = dataList.get(position);
        ViewHolder holder;
        if(convertView==null){
            convertView=layoutInflater.inflate(R.layout.item_love_comment,parent,false);
            holder=new ViewHolder();
            holder.ci_head_image = (CircleImageView)convertView.findViewById(R.id.love_comment_head_image);
            holder.tv_nick_name = (TextView)convertView.findViewById(R.id.love_comment_nick_name);
            holder.tv_time = (TextView)convertView.findViewById(R.id.love_comment_focus_count);
            holder.tv_content = (TextView)convertView.findViewById(R.id.love_comment_content);
            holder.tv_talk = (TextView)convertView.findViewById(R.id.love_comment_talk);
            holder.iv_talk = (ImageView)convertView.findViewById(R.id.love_comment_image);
            holder.tv_comment_reply = (TextView)convertView.findViewById(R.id.love_comment_reply);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        holder.tv_nick_name.setText(data.getNickName());
        Picasso.with(convertView.getContext())
                .load(data.getHeadUrl())
                .placeholder(R.drawable.default_head_log)
                .into(holder.ci_head_image);
        holder.tv_content.setText(data.getCommentContent());
        // A null comment marks a like and is shown as "赞了你的帖子"; an empty string is shown as is.
        if(data.getCommentContent()==null){
            holder.tv_content.setText("赞了你的帖子");
        }
        holder.tv_talk.setText(data.getTalkContent());
        // A nonempty picture URL hides the post text and shows the picture, and a null or empty
        // one does the reverse; both branches set both views because rows are recycled.
        if(data.getTalkPic()!=null&&data.getTalkPic().length()!=0){
            holder.tv_talk.setVisibility(View.GONE);
            holder.iv_talk.setVisibility(View.VISIBLE);
            Picasso.with(convertView.getContext()).load(data.getTalkPic()).placeholder(R.drawable.default_head_log).into(holder.iv_talk);

        }else{
            holder.tv_talk.setVisibility(View.VISIBLE);
            holder.iv_talk.setVisibility(View.GONE);
        }
        // The reply line is hidden when the reply content is null or empty.
        if(data.getReplyContent()==null||data.getReplyContent().length()==0){
            holder.tv_comment_reply.setVisibility(View.GONE);
        }else{
            holder.tv_comment_reply.setVisibility(View.VISIBLE);
            holder.tv_comment_reply.setText(data.getReplyContent());
        }
        // For REPLY the texts set above are swapped, so the reply fills the main line and the
        // comment fills the reply line, whose visibility still follows the reply content checked
        // above.
        switch (type){
            case LOVE: holder.tv_time.setText(data.getLoveTime()); break;
            case COMMENT:holder.tv_time.setText(data.getCommentTime());  break;
            case REPLY:  holder.tv_time.setText(data.getReplyTime());
                holder.tv_comment_reply.setText(data.getCommentContent());
                holder.tv_content.setText(data.getReplyContent());
                break;
        }
        //点击头像事件
        holder.ci_head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.headImageViewAction(position);
            }
        });
        // The picture and the text both go to contentAction, and only one of them is visible at a
        // time.
        holder.iv_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentReplyCallBack.contentAction(position);
            }
        });
        holder.tv_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentReplyCallBack.contentAction(position);
            }
        });
        return convertView;
    }
    /**
     * Receives the position of a row whose avatar was tapped.
     */
    public interface LoveCallBack{
        void headImageViewAction(int position);
    }
    /**
     * Receives the position of a row whose post picture or text was tapped.
     */
    public interface CommentReplyCallBack{
        void contentAction(int position);
    }
    /**
     * Views found once per inflated row; tv_time holds whichever timestamp the type selects.
     */
    class ViewHolder{
        private CircleImageView ci_head_image;
        private TextView tv_nick_name;
        private TextView tv_time;
        private TextView tv_content;
        private TextView tv_talk;
        private TextView tv_comment_reply;
        private ImageView iv_talk;
    }
}
