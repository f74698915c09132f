/*
 * Shows a full-screen login dialog where the user signs in with a phone number and an SMS
 * verification code. onCreate sets the dialog theme, and onCreateView inflates the layout and runs
 * initViews, which binds the views and routes their taps to onClick. The message button posts the
 * phone number to get a code, then locks itself behind a 60-second countdown. The login button
 * posts the phone number and the code, and a "1000" status saves the returned token and closes the
 * dialog. It first opens EditPersonInfoActivity when the account has no nickname.
 */
package com.tallavo.tallavo.views.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavo.tallavo.R;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.AccountInfoBean;
import com.tallavo.tallavo.views.EditPersonInfoActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppHolder;
import okhttp3.Request;
import unnamed.StatusBarUtils;
import unnamed.UserManager;

/**
 * 登录界面
 */
public class LoginFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initViews finds every child view through it, so it must be set
     * before initViews runs.
     */
    private View contentView;

    /**
     * 栏目内的主题部分
     */
    private LinearLayout llMainContent;

    private OnFragmentInteractionListener mListener;

    /**
     * Stays disabled from the code request until an error, a non-"1000" answer or the end of the
     * countdown.
     */
    private TextView messageButton;

    private ImageView topBarRight;

    /**
     * Both inputs are read only when a button is tapped, and their text is posted as typed.
     */
    private TextView phoneTextView;
    private TextView messageTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate  the  views
        contentView = inflater.inflate(R.layout.fragment_login, container, false);
        getDialog().getWindow().setWindowAnimations(R.style.dialogAnim);
        initViews();

        StatusBarUtils.setColor(getActivity(), R.color.topbar_bg);

        StatusBarUtils.setupWindow(getActivity().getWindow());

        //这里统一申请权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Requested only on API 23 and above, where runtime permissions exist, each time the
            // view is created.
            String[] permissions = {
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.CALL_PHONE",
                    "android.permission.READ_LOGS",
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.SET_DEBUG_APP",
                    "android.permission.SYSTEM_ALERT_WINDOW",
                    "android.permission.GET_ACCOUNTS",
                    "android.permission.WRITE_APN_SETTINGS"
            };
            // Requested through the host activity, so the result with request code 123 goes to the
            // activity's onRequestPermissionsResult, not to this fragment.
            ActivityCompat.requestPermissions(this.getActivity(), permissions, 123);
        }
        return contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is built, or the full-screen theme is not
        // applied.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    /**
     * Sets this fragment as click listener on four views; a view whose id has no case in onClick
     * does nothing when tapped.
     */
    public void initViews() {
        messageButton = (TextView) contentView.findViewById(R.id.message_button);
        messageButton.setOnClickListener(this);
        topBarRight = (ImageView) contentView.findViewById(R.id.top_bar_right);
        topBarRight.setOnClickListener(this);
        phoneTextView = (TextView) contentView.findViewById(R.id.phone_input);
        messageTextView = (TextView) contentView.findViewById(R.id.message_input);
        llMainContent = (LinearLayout) contentView.findViewById(R.id.login_content_main);

        //给登录协议点击事件，这里不做
        TextView loginProtocol = (TextView) contentView.findViewById(R.id.login_protocl_href);
        loginProtocol.setOnClickListener(this);

        //这里加登录事件
        TextView loginBtn = (TextView) contentView.findViewById(R.id.login_button);
        loginBtn.setOnClickListener(this);
    }

    /**
     * Contract a host could implement; mListener is declared with this type.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(final View v) {
        // Picks the action by the id of the tapped view; ids with no matching case are ignored.
        switch (v.getId()) {
            case R.id.login_button:
                //调用登录的请求
                Map<String, String> loginParams = new HashMap<>();
                loginParams.put("mobile", phoneTextView.getText().toString());
                loginParams.put("verifyCode", messageTextView.getText().toString());

                // Answers arrive as CommonResultBean wrapping the account, whose token and
                // nickname are read on success.
                HttpUtil.getInstance().post(WURLS.login.getUrl(), loginParams, new ResultCallBack<CommonResultBean<AccountInfoBean>>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(CommonResultBean<AccountInfoBean> info) {
                        // Any status other than "1000" leaves the dialog open with no message.
                        if (info.getBisStatus().equals("1000")) {
                            //关闭当前页，
                            UserManager.getInstance().saveToken(v.getContext(),
                                    info.getBisObj().getToken());

                            // A null or empty nickname sends the user to the profile editor;
                            // either way the token is already saved.
                            if (info.getBisObj().getNickName() == null
                                    || info.getBisObj().getNickName().length() == 0) {
                                //昵称没有，这里直接跳转到上传昵称的界面

                                Intent intent = new Intent(AppHolder.getInstance().getContext(), EditPersonInfoActivity.class);
                                // Started through the view's context, the host screen, which works
                                // even when the dialog was closed before the answer came.
                                v.getContext().startActivity(intent);
                                LoginFragment.this.dismiss();
                            } else {
                                LoginFragment.this.dismiss();
                            }
                        }
                    }
                });
                break;
            case R.id.message_button:
                //点击获得验证码
                messageButton.setEnabled(false);
                Map<String, String> sms_params = new HashMap<>();
                sms_params.put("mobile", phoneTextView.getText().toString());
                HttpUtil.getInstance().post(WURLS.send_message.getUrl(), sms_params, new ResultCallBack<CommonResultBean<String>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        messageButton.setEnabled(true);
                    }

                    @Override
                    public void onResponse(CommonResultBean<String> object) {
                        if (object.getBisStatus().equals("1000")) {
                            Toast.makeText(v.getContext(), "已发送", Toast.LENGTH_LONG).show();
                            // Counts 60 s in 1 s ticks, showing whole seconds left by integer
                            // division, e.g. 42350 ms left shows "已发送(42)".
                            CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    messageButton.setText("已发送(" + millisUntilFinished / 1000 + ")");
                                }

                                @Override
                                public void onFinish() {
                                    // Restores the label and re-enables the button so another code
                                    // can be requested.
                                    messageButton.setText("重新发送");
                                    messageButton.setEnabled(true);
                                }
                            };
                            countDownTimer.start();
                        } else {
                            // Shows the server's message and re-enables the button so the user can
                            // retry at once.
                            Toast.makeText(v.getContext(), object.getBisMsg(), Toast.LENGTH_LONG).show();
                            messageButton.setEnabled(true);
                        }
                    }
                });
                break;
            case R.id.top_bar_right:
                // The top-right icon closes the dialog without logging in.
                this.dismiss();
                break;
        }
    }
}
