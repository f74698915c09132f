/*
 * Binds a list of FocusAnywayBean rows to item_focus_anyway views, showing each user's avatar,
 * nickname, follower count and a follow button whose label comes from the row's follow relation.
 * getView reuses recycled rows through a ViewHolder kept in the view tag. Each button tap posts a
 * follow or unfollow request with the current user's token. On a success status the callback flips
 * the bean's relation in place and calls notifyDataSetChanged, so the list redraws with the new
 * label. setDataList must be called before the adapter is queried, since getCount reads the list
 * directly.
 */
package com.tallavo.tallavo.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tallavo.tallavo.R;
import com.tallavo.tallavo.custom.CircleImageView;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.FocusAnywayBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import com.squareup.picasso.Picasso;
import unnamed.UserManager;

public class FocusAnywayAdapter extends BaseAdapter {
    /**
     * Assigned by reference in setDataList, so the click callback's setFollowRel writes straight
     * into the caller's beans.
     */
    private  List<FocusAnywayBean> dataList;
    private final LayoutInflater layoutInflater;

    public FocusAnywayAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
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
        // The row id is just the position, so ids follow list order rather than the user a row
        // shows.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listener captures this row's bean; the listener is set again on every
        // bind, so a recycled view never keeps an earlier row's bean.
        final FocusAnywayBean data = dataList.get(position);
        ViewHolder holder;
        // Only a fresh inflate runs findViewById; the holder is cached in the tag so later binds
        // skip the lookups.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=layoutInflater.inflate(R.layout.item_focus_anyway,parent,false);
            holder.ci_imageV = (CircleImageView)convertView.findViewById(R.id.focus_anyway_head_image);
            holder.tv_nick_name = (TextView)convertView.findViewById(R.id.focus_anyway_nick_name);
            holder.tv_focus_count = (TextView)convertView.findViewById(R.id.focus_anyway_focus_count);
            holder.bt_focus = (Button)convertView.findViewById(R.id.focus_anyway_focus_button);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        Picasso.with(convertView.getContext())
                .load(data.getHeadUrl())
                .placeholder(R.drawable.default_head_log)
                .into(holder.ci_imageV);
        holder.tv_nick_name.setText(data.getNickName());
        // For example, a follow count of 12 is shown as "12人关注".
        holder.tv_focus_count.setText(data.getFollowCount()+"人关注");
        // Relation 0 shows 关注, 1 shows 取消关注, and any other value, such as 2, shows 互相关注.
        if(data.getFollowRel()==0){
            holder.bt_focus.setText("关注");
        }else if(data.getFollowRel()==1){
            holder.bt_focus.setText("取消关注");
        }else{
            holder.bt_focus.setText("互相关注");
        }
       // A final copy of the row view so the anonymous listener can read its Context for the token
       // lookup.
       final View finalConvertView = convertView;
       holder.bt_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request sends token, userId and type; type is 1 only when the relation is 0,
                // so a tap on a row with relation 1 or 2 sends 0.
                Map<String ,String> map=new HashMap<>();
                map.put("token", UserManager.getInstance().getToken(finalConvertView.getContext()));
                map.put("userId",data.getUserId());
                map.put("type",String.valueOf((data.getFollowRel()==0? 1:0)));//type:1 关注  0 取消关注
                HttpUtil.getInstance().post(WURLS.user_focus.getUrl(), map, new ResultCallBack<CommonResultBean<Object>>() {
                    // An error leaves the bean and the button label unchanged.
                    @Override
                    public void onError(Request errorInfo, Exception e) {
                    }
                    @Override
                    public void onResponse(CommonResultBean<Object> bean) {
                        // The local relation flips on status "1000" only. Any nonzero value
                        // becomes 0 and 0 becomes 1, so a mutual row becomes "follow" after the tap.
                        if (!bean.getBisStatus().equals("1000")) return;
                        data.setFollowRel(data.getFollowRel()!=0? 0:1);
                        notifyDataSetChanged();
                    }
                });
            }
        });
        return convertView;
    }
    /**
     * Replaces the backing list and redraws every visible row at once.
     */
    public void setDataList(List<FocusAnywayBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Holds the four child views found once per inflated row; getView reads and writes its fields
     * directly rather than through the accessors.
     */
    public  class ViewHolder{
        private CircleImageView ci_imageV;
        private TextView tv_nick_name;
        private TextView tv_focus_count;
        private Button bt_focus;

        public void setCi_imageV(CircleImageView ci_imageV) {
            this.ci_imageV = ci_imageV;
        }

        public void setTv_nick_name(TextView tv_nick_name) {
            this.tv_nick_name = tv_nick_name;
        }

        public void setTv_focus_count(TextView tv_focus_count) {
            this.tv_focus_count = tv_focus_count;
        }

        public void setBt_focus(Button bt_focus) {
            this.bt_focus = bt_focus;
        }

        public CircleImageView getCi_imageV() {
            return ci_imageV;
        }

        public TextView getTv_nick_name() {
            return tv_nick_name;
        }

        public TextView getTv_focus_count() {
            return tv_focus_count;
        }

        public Button getBt_focus() {
            return bt_focus;
        }
    }
}
