/*
 * Hosts the app's four bottom tabs, each a fragment in main_content that is shown or hidden within
 * one transaction per tap. onCreate picks up fragments restored by tag, then initViews wires the
 * tab views and clicks the hot tab. onClick is the single path for every tab switch, whether it
 * comes from a tap, initViews or selectTab. The fragment fields double as "already added" markers:
 * null means the next click adds that fragment under its tag, and non-null means it is shown. The
 * back key must be pressed twice within two seconds to exit, and a crop result is passed to the
 * publish fragment.
 */
package com.tallavo.tallavo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallavo.tallavo.base.BaseActivity;
import com.tallavo.tallavo.views.fragment.FocusFragment;
import com.tallavo.tallavo.views.fragment.HotFragment;
import com.tallavo.tallavo.views.fragment.MineFragment;
import com.tallavo.tallavo.views.fragment.PublishFragment;

import unnamed.AppHolder;
import com.yalantis.ucrop.UCrop;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and returned by getInstance, so it holds the most recently created
     * MainActivity; nothing here clears it.
     */
    private static MainActivity instance = null;
    /**
     * Starts at 0, so on the first back press the elapsed time is the whole epoch clock and always
     * exceeds 2000 ms, which shows the toast rather than exiting.
     */
    private long lastBackPressTime = 0L;

    public static MainActivity getInstance() {
        return instance;
    }

    private TextView hotTab;
    private TextView publishTab;
    private TextView focusTab;
    private TextView mineTab;
    private FrameLayout mainContent;

    private FragmentManager fragmentManager;
    private HotFragment hotFragment;
    private FocusFragment focusFragment;
    private PublishFragment publishFragment;
    private MineFragment mineFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        // After a recreation the system has restored the tab fragments: take them up again rather
        // than adding new ones over them.
        hotFragment = (HotFragment) fragmentManager.findFragmentByTag("hot_tab");
        focusFragment = (FocusFragment) fragmentManager.findFragmentByTag("focus_tab");
        publishFragment = (PublishFragment) fragmentManager.findFragmentByTag("publish_tab");
        mineFragment = (MineFragment) fragmentManager.findFragmentByTag("mine_tab");
        initViews();
    }

    /**
     * Index 0 is hot, 1 publish, 2 focus and 3 mine; any other value does nothing. Going through
     * performClick runs onClick synchronously, so the login gate and the transaction apply here
     * too. For 0, hotFragment is non-null by the time loadRequest runs, because onClick has just
     * added or shown it.
     */
    public void selectTab(int tabIndex) {
        switch (tabIndex) {
            case 0: {
                hotTab.performClick();
                hotFragment.loadRequest(true);
            }
            break;
            case 1: publishTab.performClick(); break;
            case 2: focusTab.performClick(); break;
            case 3: mineTab.performClick(); break;
        }
    }

    private void initViews() {
        hotTab = (TextView) findViewById(R.id.tab_bar_hot);
        publishTab = (TextView) findViewById(R.id.tab_bar_publish);
        focusTab = (TextView) findViewById(R.id.tab_bar_focus);
        mineTab = (TextView) findViewById(R.id.tab_bar_mine);
        hotTab.setOnClickListener(this);
        publishTab.setOnClickListener(this);
        focusTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        // This must come after the listeners are set. Only the click here: the hot fragment loads
        // page 1 itself when its view is created, and a second load would skip page 2.
        hotTab.performClick();
    }

    /**
     * A fragment that was never added is still null and is skipped. Hiding every existing one
     * before the add or show below leaves only the chosen tab visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (hotFragment != null) transaction.hide(hotFragment);
        if (focusFragment != null) transaction.hide(focusFragment);
        if (publishFragment != null) transaction.hide(publishFragment);
        if (mineFragment != null) transaction.hide(mineFragment);
    }

    @Override
    public void onClick(View view) {
        // Only focus and mine are gated: when checkLogin returns true for this activity, the
        // method returns before a transaction begins, so the selected tab and the visible fragment
        // stay as they were. Hot and publish fall through this switch unchecked.
        switch (view.getId()) {
            case R.id.tab_bar_focus:
            case R.id.tab_bar_mine: if (UserManager.getInstance().checkLogin(this)) return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // Every tab is cleared first and the matching case re-selects one, so at most one tab
        // shows as selected after a click.
        hotTab.setSelected(false);
        focusTab.setSelected(false);
        publishTab.setSelected(false);
        mineTab.setSelected(false);
        switch (view.getId()) {
            case R.id.tab_bar_hot : {
                hotTab.setSelected(true);
                // The tag passed to add is the same one onCreate looks up, which is what lets a
                // recreated activity find this fragment again instead of stacking a duplicate.
                if (hotFragment == null) {
                    hotFragment = new HotFragment();
                    transaction.add(R.id.main_content, hotFragment, "hot_tab");
                } else transaction.show(hotFragment);
            }
            break;
            case R.id.tab_bar_focus : {
                focusTab.setSelected(true);
                if (focusFragment == null) {
                    focusFragment = new FocusFragment();
                    transaction.add(R.id.main_content, focusFragment, "focus_tab");
                } else transaction.show(focusFragment);
            }
            break;
            case R.id.tab_bar_publish: {
                publishTab.setSelected(true);
                if (publishFragment == null) {
                    publishFragment = new PublishFragment();
                    transaction.add(R.id.main_content, publishFragment, "publish_tab");
                } else transaction.show(publishFragment);
            }
            break;
            case R.id.tab_bar_mine: {
                mineTab.setSelected(true);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.main_content, mineFragment, "mine_tab");
                } else transaction.show(mineFragment);
            }
            break;
        }
        // The hides and the single add or show are committed together, so the switch happens in
        // one step.
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at t shows the toast and stores t. A press at t+1500 gives 1500, which
        // is not above 2000, so the app exits. A press at t+2500 shows the toast again and
        // restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2000) {
                ToastUtils.showToast(this, "再按一次推出程序");
                this.lastBackPressTime = currentTime;
            } else AppHolder.getInstance().exitApp(this);
            // Returns false for the back key in both branches without calling super, so the
            // default back handling does not run for it.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode,  int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the image crop screen
            case UCrop.REQUEST_CROP: {
                // This runs whatever resultCode is; a cancelled crop sends no data. Only a
                // non-null crop output reaches the publish fragment.
                Uri resultUri = data == null ? null : UCrop.getOutput(data);
                if (resultUri != null) publishFragment.setSelectedUri(resultUri);
            }
            break;
        }
    }
}
