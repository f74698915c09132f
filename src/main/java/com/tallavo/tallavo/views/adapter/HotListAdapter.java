/*
 * Binds HotListItemBean posts to item_hot_item rows showing author, time, avatar, optional text,
 * an optional first picture, and like and comment counts. A like tap posts a do_love request; on
 * status "1000" the adapter flips the like state and adjusts the count of the bean with that talk
 * id, then redraws. Follow, avatar and share taps go to the CallBack set through setCallBack, and
 * share passes a bitmap built from the whole row view. Rows are recycled through a ViewHolder kept
 * in the view tag, so each bind resets every field and visibility it touches. setList must be
 * called before the adapter is queried.
 */
package com.tallavo.tallavo.views.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.tallavo.tallavo.javabean.HotListItemBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import com.squareup.picasso.Picasso;
import unnamed.ScreenUtils;
import unnamed.ShareImageUtils;
import unnamed.UserManager;

public class HotListAdapter extends BaseAdapter {
    /**
     * Assigned by reference in setList; reSetItemLove changes these beans in place.
     */
    private   List<HotListItemBean> list;
    private LayoutInflater layoutInflater;
    /**
     * Receives follow and avatar taps as the row position and share taps as a bitmap of the row.
     */
    private CallBack callBack;

    public void setList(List<HotListItemBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public HotListAdapter(Context context) {
        this.layoutInflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the listeners below capture this row's bean and position.
        final HotListItemBean data = list.get(position);
        ViewHolder holder;
        if(convertView==null){
            convertView= layoutInflater.inflate(R.layout.item_hot_item,parent,false);
            holder=new ViewHolder();
            holder.title=(TextView)convertView.findViewById(R.id.title);
            holder.create_time=(TextView)convertView.findViewById(R.id.create_time);
            holder.head_image=(CircleImageView)convertView.findViewById(R.id.head_image);
            holder.content=(TextView)convertView.findViewById(R.id.content);
            holder.content_image=(ImageView) convertView.findViewById(R.id.content_image);
            holder.love_count=(TextView)convertView.findViewById(R.id.love_count);
            holder.commit_count=(TextView)convertView.findViewById(R.id.commit_count);
            holder.loveImage=(ImageView)convertView.findViewById(R.id.item_love);
            holder.itemFocus=(ImageView)convertView.findViewById(R.id.item_focus);
            holder.lyheadImage=(LinearLayout)convertView.findViewById(R.id.ly_head_image);
            holder.shareImageV = (ImageView)convertView.findViewById(R.id.share);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.title.setText(data.getNickName());
        holder.create_time.setText(data.getPublishTime());
        Picasso.with(convertView.getContext())
                .load(data.getHeadUrl())
                .placeholder(R.drawable.default_head_log)
                .into(holder.head_image);
        // Null and empty text both hide the content view; the other branch makes it visible again,
        // which a recycled row that was hidden needs.
        if(data.getTalkContent()==null||data.getTalkContent().length()==0){
            holder.content.setVisibility(View.GONE);
        }else{
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(data.getTalkContent());

        }
        // Only the first picture is shown, with its height set to screen width minus 52; for
        // example, a width of 1080 gives 1028.
        if(data.getTalkPics().size()>0){
            holder.content_image.setVisibility(View.VISIBLE);
            Picasso.with(convertView.getContext())
                    .load(data.getTalkPics().get(0))
                    .fit()
                    .into(holder.content_image);
            holder.content_image.getLayoutParams().height=ScreenUtils.getScreenWidth(convertView.getContext())-52;
        }else{
            // Height and visibility are both reset because a recycled row may still carry a
            // picture's height and visible state.
            holder.content_image.getLayoutParams().height=0;
            holder.content_image.setVisibility(View.GONE);
        }
        holder.love_count.setText(String.valueOf(data.getLoveCount()));
        holder.commit_count.setText(String.valueOf(data.getCommentCount()));
        // Only isLoved 1 selects the heart; any other value clears it, so recycled rows don't keep
        // an old selection.
        if(data.getIsLoved()==1){
            holder.loveImage.setSelected(true);
        }else{
            holder.loveImage.setSelected(false);
        }
        holder.loveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserManager.getInstance().checkLogin(null)){
                    Map<String ,String> map=new HashMap<>();
                    map.put("token", UserManager.getInstance().getToken(v.getContext()));
                    map.put("talkId",String.valueOf(data.getId()));
                    // type is |isLoved - 1|, so a loved post (1) sends 0 and an unloved one (0)
                    // sends 1.
                    map.put("type",String.valueOf(Math.abs(data.getIsLoved()-1)));
                    HttpUtil.getInstance().post(WURLS.do_love.getUrl(), map, new ResultCallBack<CommonResultBean<Object>>() {
                        // An error leaves the bean and the heart unchanged.
                        @Override
                        public void onError(Request errorInfo, Exception e) {
                        }
                        @Override
                        public void onResponse(CommonResultBean<Object> bean) {
                            // The update matches by talk id against the current list rather than
                            // by the captured position.
                            if(bean.getBisStatus().equals("1000")){
                                reSetItemLove(data.getId());
                            }
                        }
                    });
                }
            }
        });

        holder.itemFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callBack==null){
                    return;
                }
                // Position is the one captured when this row was last bound.
                callBack.focusButtonAction(position);
            }
        });
        holder.lyheadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.headImageViewAction(position);
            }
        });
        // A final copy of the row view so the share listener renders the whole row, not just the
        // tapped icon.
        final View finalConvertView = convertView;
        holder.shareImageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.shareButtonAction(ShareImageUtils.createShareBitmap(v.getContext(), finalConvertView));
            }
        });
        return convertView;
    }
    /**
     * Child views found once per inflated row and reused while the view is recycled.
     */
    class ViewHolder{
        private TextView title;
        private TextView create_time;
        private CircleImageView head_image;
        private TextView content;
        private ImageView content_image;
        private TextView love_count;
        private TextView commit_count;
        private ImageView loveImage;
        private ImageView itemFocus;
        private LinearLayout lyheadImage;
        private ImageView shareImageV;
    }
    /**
     * Draws the view into an ARGB_8888 bitmap of its current width and height, returning null for
     * a null view; Bitmap.createBitmap throws if either size is zero.
     */
    private Bitmap getCutBitmap(View view) {
        if(view==null)
            return null;
        Bitmap bitmap=Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
    /**
     * Each bean with the given id has isLoved flipped by |x - 1| and loveCount moved to match the
     * new state: isLoved 0 with count 5 becomes 1 with 6, and 1 with 6 becomes 0 with 5.
     */
    private void reSetItemLove(int talkId){
        for(HotListItemBean bean:list){
            if(bean.getId()==talkId){
                bean.setIsLoved(Math.abs(bean.getIsLoved()-1));
                bean.setLoveCount(bean.getLoveCount()+(bean.getIsLoved()==1?1:-1));
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Implemented by the host screen; positions are row indexes at bind time.
     */
    public interface CallBack{
        void headImageViewAction(int position);
        void focusButtonAction(int position);
        void shareButtonAction(Bitmap bitmap);
    }

}
