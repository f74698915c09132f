/*
 * Logs a user in with a phone number and an SMS code. The send-code button is disabled while its
 * request runs. After a reply of "1000", a 60-second countdown runs before the button is
 * re-enabled, and any error or other status re-enables it at once. The login request posts the
 * phone number and the code. On "1000" it saves the token, opens EditPersonInfoActivity when the
 * account has no nickname yet, and closes the login screen either way. The protocol link opens
 * TallavoProtoclActivity for a result.
 */
package com.tallavo.tallavo.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavo.tallavo.R;
import com.tallavo.tallavo.base.BaseActivity;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.AccountInfoBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import unnamed.UserManager;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView topBarRight;
    private TextView phoneTextView, messageTextView, messageButton;

    /**
     * Request code used when opening the protocol screen.
     */
    private final int TRAN_PROTOCOL = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    public void initViews() {
        messageButton = (TextView) findViewById(R.id.message_button);
        messageButton.setOnClickListener(this);
        topBarRight = (ImageView) findViewById(R.id.top_bar_right);
        topBarRight.setOnClickListener(this);
        phoneTextView = (TextView) findViewById(R.id.phone_input);
        messageTextView = (TextView) findViewById(R.id.message_input);
        TextView protocolHref = (TextView) findViewById(R.id.login_protocl_href);
        protocolHref.setOnClickListener(this);
        TextView loginButton = (TextView) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.message_button:
                // Disabling and greying the button stops a second send until this request
                // resolves.
                messageButton.setEnabled(false);
                messageButton.setTextColor(getResources().getColor(R.color.detail_text));
                Map<String, String> params = new HashMap<>();
                // The number is sent exactly as typed, with no check on this side.
                params.put("mobile", phoneTextView.getText().toString());
                HttpUtil.getInstance().post(WURLS.send_message.getUrl(), params, new ResultCallBack<CommonResultBean<String>>() {

                    @Override
                    public void onError(Request error, Exception fault) {
                        // A failed request restores the button so the user can try again at once.
                        messageButton.setEnabled(true);
                        messageButton.setTextColor(getResources().getColor(R.color.theme_blue));
                    }

                    @Override
                    public void onResponse(CommonResultBean<String> response) {
                        if (response.getBisStatus().equals("1000")) {
                            Toast.makeText(v.getContext(), "已发送", Toast.LENGTH_LONG).show();
                            // Counts down 60000 ms in 1000 ms ticks. The label shows whole seconds
                            // by integer division, so 45500 ms left reads "(45)".
                            CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    messageButton.setText("已发送" + "(" + millisUntilFinished / 1000 + ")");
                                }

                                @Override
                                public void onFinish() {
                                    messageButton.setText("重新发送");
                                    messageButton.setTextColor(getResources().getColor(R.color.theme_blue));
                                    messageButton.setEnabled(true);
                                }
                            };
                            timer.start();
                        } else {
                            // Any status other than "1000" shows the server's message and
                            // re-enables the button without a countdown.
                            Toast.makeText(v.getContext(), response.getBisMsg(), Toast.LENGTH_LONG).show();
                            messageButton.setEnabled(true);
                            messageButton.setTextColor(getResources().getColor(R.color.theme_blue));
                        }
                    }
                });
                break;
            case R.id.top_bar_right:
                finish();
                break;
            case R.id.login_protocl_href: //协议
                Intent protocolIntent = new Intent(this, TallavoProtoclActivity.class);
                startActivityForResult(protocolIntent, TRAN_PROTOCOL);
                break;
            case R.id.login_button: //点击登录按钮
                Map<String, String> loginParams = new HashMap<>();
                loginParams.put("mobile", phoneTextView.getText().toString());
                // The code is taken as typed. Nothing here checks that a code was requested or
                // that either field is filled.
                loginParams.put("verifyCode", messageTextView.getText().toString());
                HttpUtil.getInstance().post(WURLS.login.getUrl(), loginParams, new ResultCallBack<CommonResultBean<AccountInfoBean>>() {

                    @Override
                    public void onError(Request error, Exception fault) {

                    }

                    @Override
                    public void onResponse(CommonResultBean<AccountInfoBean> response) {
                        if (response.getBisStatus().equals("1000")) {
                            // The token is saved before the next screen starts, so that screen can
                            // read it through UserManager for its own requests.
                            UserManager.getInstance().saveToken(v.getContext(), response.getBisObj().getToken());
                            // A missing or empty nickname marks an account that still needs a
                            // profile, so the edit screen opens on top.
                            if (response.getBisObj().getNickName() == null || response.getBisObj().getNickName().length() == 0) {
                                Intent intent = new Intent(LoginActivity.this, EditPersonInfoActivity.class);
                                startActivity(intent);
                            }
                            // The login screen closes after success whether or not the edit screen
                            // was opened. Any other status leaves it open with no message.
                            finish();
                        }
                    }
                });
                break;
        }
    }
}
