package com.tallavo.tallavo.views;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tallavo.tallavo.R;
import com.tallavo.tallavo.base.BaseActivity;
import com.tallavo.tallavo.views.fragment.MineFragment;

/**
 * 某人的主页
 */
public class AccountActivity extends BaseActivity {

    /**
     * 要展示的用户的id
     */
    private int userId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        userId = getIntent().getIntExtra("user_id", 0);
        // Shows MineFragment in account mode 1 for the user given by the user_id extra. A missing
        // extra gives 0, which is passed on as the string "0".
        // After a recreation the system has restored the fragment: it is set up again, not added
        // a second time.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MineFragment restored = (MineFragment) getSupportFragmentManager().findFragmentById(R.id.fl_account_main);
        MineFragment fragment = restored != null ? restored : new MineFragment();
        fragment.setAccountType(MineFragment.OTHER);
        fragment.setUserId(String.valueOf(userId));
        if (restored == null) transaction.add(R.id.fl_account_main, fragment);
        transaction.show(fragment);
        transaction.commit();
    }
}
