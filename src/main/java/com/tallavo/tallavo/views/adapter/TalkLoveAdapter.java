/*
 * Binds a list of TalkLoveBean entries into rows, each showing a user's head image, nickname and
 * love time, with one view holder kept as the row's tag.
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
import com.tallavo.tallavo.javabean.TalkLoveBean;

import java.util.List;

import com.squareup.picasso.Picasso;

public class TalkLoveAdapter extends BaseAdapter {

    /**
     * Null until setDataList is called, so getCount needs the list set before the adapter is
     * attached.
     */
    private List<TalkLoveBean> dataList;
    private final LayoutInflater layoutInflater;


    /**
     * Does not call notifyDataSetChanged, so a caller that replaces the list on an attached
     * adapter must trigger the refresh itself.
     */
    public void setDataList(List<TalkLoveBean> dataList) {
        this.dataList = dataList;
    }

    public TalkLoveAdapter(Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        // New rows store their holder as the view's tag, and recycled rows read it back, so the
        // three child views are looked up only once per row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.item_talk_love, parent, false);
            viewHolder.headImage = (ImageView) view.findViewById(R.id.talk_love_head_image);
            viewHolder.nickTextView = (TextView) view.findViewById(R.id.talk_love_nickname);
            viewHolder.loveTimeTextView = (TextView) view.findViewById(R.id.talk_love_count);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TalkLoveBean talkLoveBean = dataList.get(position);
        // The placeholder shows until Picasso finishes loading, and it covers the previous user's
        // head on a recycled row.
        Picasso.with(view.getContext()).load(talkLoveBean.getHeadUrl()).placeholder(R.drawable.default_head_log).into(viewHolder.headImage);
        viewHolder.nickTextView.setText(talkLoveBean.getNickName());
        viewHolder.loveTimeTextView.setText(talkLoveBean.getLoveTime());
        return view;
    }

    public class ViewHolder{
        private ImageView headImage;
        private TextView nickTextView;
        private TextView loveTimeTextView;

    }
}
