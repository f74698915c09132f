/*
 * Lists recommended users, each with an avatar, a nickname and a follow button. On every bind the
 * button is reset to its blue "关注" state and given a listener that sends a follow request for that
 * row's user. When the server answers with status "1000", the tapped button turns grey, reads
 * "已关注" and is disabled. setDataList does not redraw, so the caller has to set the list before the
 * list view uses the adapter or refresh it afterwards.
 */
package com.tallavo.tallavo.views.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import com.tallavo.tallavo.javabean.RecommendListBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import com.squareup.picasso.Picasso;
import unnamed.UserManager;

public class RecommendListAdapter extends BaseAdapter {

    /**
     * getCount calls size() on this list, so it must be set before the adapter is queried.
     */
    private List<RecommendListBean> dataList;

    private final LayoutInflater layoutInflater;

    public RecommendListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list without calling notifyDataSetChanged.
     */
    public void setDataList(List<RecommendListBean> dataList) {
        this.dataList = dataList;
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
        // Declared final so the click listener below can capture this row's user.
        final RecommendListBean recommendListBean = dataList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_recommend, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.headView = (CircleImageView) convertView.findViewById(R.id.recommend_head_image);
            viewHolder.nickTextView = (TextView) convertView.findViewById(R.id.recommend_nick_name);
            viewHolder.focusButton = (Button) convertView.findViewById(R.id.recommend_focus_button);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Picasso.with(convertView.getContext()).load(recommendListBean.getHeadUrl()).
                placeholder(R.drawable.default_head_log).into(viewHolder.headView);

        viewHolder.nickTextView.setText(recommendListBean.getNickName());
        // Reset on every bind, because a recycled row may still read "已关注", greyed and disabled,
        // from an earlier user.
        viewHolder.focusButton.setText("关注");
        viewHolder.focusButton.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.theme_blue));
        viewHolder.focusButton.setTextColor(Color.WHITE);
        viewHolder.focusButton.setEnabled(true);


        // A new listener is set on each bind, so a reused button always acts for the user
        // currently shown.
        viewHolder.focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Map<String, String> map = new HashMap<>();
                map.put("token", UserManager.getInstance().getToken(v.getContext()));
                map.put("userId", String.valueOf(recommendListBean.getId()));
                // The type is always "1" here; no request from this adapter sends any other value.
                map.put("type", "1");
                HttpUtil.getInstance().
                        post(WURLS.focus_user.getUrl(), map, new ResultCallBack<CommonResultBean<Object>>() {
                            @SuppressLint("ResourceAsColor")
                            @Override
                            public void onResponse(CommonResultBean<Object> response) {
                                if (response.getBisStatus().equals("1000")) {
                                    // The response restyles the very view that was tapped, through
                                    // v. Nothing is written back to the bean, so the next bind of
                                    // this row resets the button to "关注".
                                    Button button = (Button) v;
                                    button.setBackgroundColor(v.getContext().getResources().getColor(R.color.button_gray));
                                    button.setTextColor(v.getContext().getResources().getColor(R.color.theme_blue));
                                    button.setText("已关注");
                                    button.setEnabled(false);
                                }
                            }

                            @Override
                            public void onError(Request call, Exception e) {

                            }
                        });
            }
        });

        return convertView;
    }

    /**
     * Cached views of one recommended-user row, stored as the row's tag.
     */
    public class ViewHolder {
        private CircleImageView headView;
        private TextView nickTextView;
        private Button focusButton;
    }
}
