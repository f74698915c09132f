/*
 * Shows a list of report reasons as a single-choice list. Tapping a row stores its position in
 * selectIndex and redraws, so that row is drawn selected and red and every other row is drawn
 * plain. The host reads the choice through getSelectIndex.
 */
package com.tallavo.tallavo.views.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallavo.tallavo.R;

import java.util.List;

public class ReportAdapter extends BaseAdapter {

    private List<String> dataList;

    private final LayoutInflater layoutInflater;

    /**
     * A row is highlighted only when its position equals this value. Until the first tap it is
     * 1000, which is also what getSelectIndex returns.
     */
    private int selectIndex = 1000;

    public int getSelectIndex() {
        return selectIndex;
    }

    public ReportAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setDataList(List<String> dataList) {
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

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reused rows are not given a holder, so the text view is looked up on every bind.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_report, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.report_tv_title);
        textView.setText(dataList.get(position));
        // Every row is first reset to unselected with the detail colour, so a reused row that was
        // the selected one is cleared.
        textView.setSelected(false);
        textView.setTextColor(convertView.getContext().getResources().getColor(R.color.detail_text));

        if (position == selectIndex) {
            textView.setSelected(true);
            textView.setTextColor(convertView.getContext().getResources().getColor(R.color.theme_red));
        }
        // A new listener is set on each bind, so it captures this row's position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing a single index replaces the earlier choice, and the redraw repaints the
                // previously selected row as plain.
                selectIndex = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
