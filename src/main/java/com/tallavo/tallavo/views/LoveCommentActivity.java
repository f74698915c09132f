package com.tallavo.tallavo.views;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.tallavo.tallavo.R;
import com.tallavo.tallavo.base.BaseActivity;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.views.adapter.LCViewPagerAdapter;
import com.tallavo.tallavo.views.adapter.LoveCommentAdapter;
import com.tallavo.tallavo.views.fragment.LoveCommentFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs, received comments and received replies. Each tab is a LoveCommentFragment bound to its
 * own URL and type value.
 */
public class LoveCommentActivity extends BaseActivity {

    private String[] titles = {"收到评论", "收到回复"};
    private List<LoveCommentFragment> fragments = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_comment);
        initViews();
    }

    private void initViews() {
        ImageView backImageV = (ImageView) findViewById(R.id.top_bar_right);
        backImageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.love_comment_tl);
        ViewPager viewPager = (ViewPager) findViewById(R.id.love_comment_vp);
        LoveCommentFragment fragment1 = new LoveCommentFragment();
        // Each fragment gets its own URL and type value (COMMENT or REPLY), and the list order
        // below fixes which tab shows it.
        fragment1.setRequestUrl(WURLS.comment_me.getUrl(), LoveCommentAdapter.COMMENT);
        LoveCommentFragment fragment2 = new LoveCommentFragment();
        fragment2.setRequestUrl(WURLS.comment_repay.getUrl(), LoveCommentAdapter.REPLY);

        fragments.add(fragment1);
        fragments.add(fragment2);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setupWithViewPager(viewPager, false);
        viewPager.setAdapter(new LCViewPagerAdapter(fragments,getSupportFragmentManager()) );
        // Titles are set after the adapter because attaching an adapter to a linked ViewPager
        // repopulates the tabs. The order of titles must match fragments.
        tabLayout.getTabAt(0).setText(titles[0]);
        tabLayout.getTabAt(1).setText(titles[1]);
    }
}
