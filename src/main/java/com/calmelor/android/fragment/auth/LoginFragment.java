/*
 * Runs the login screen: a local check of email and password, followed by an AuthApi request, or a
 * QQ or Weixin login started from the two image buttons. The email login and the QQ login end the
 * same way. A refused answer shows the server's message in a snackbar, and a network failure shows
 * a fixed one. A success saves the Auth, posts a LoggedEvent on the default EventBus and closes
 * the activity. For the QQ login, loginByQQ stores a listener that onActivityResult later hands
 * the QQ result to, and the listener then exchanges the token through api.loginQQ.
 */
package com.calmelor.android.fragment.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calmelor.android.R;
import com.calmelor.android.api.AuthApi;
import com.calmelor.android.event.LoggedEvent;
import com.calmelor.android.fragment.base.BaseFragment;
import com.calmelor.android.listener.QQUiListener;
import com.calmelor.android.model.Auth;
import com.calmelor.android.utils.QQUtils;
import com.calmelor.android.utils.Util;
import com.calmelor.android.utils.WeixinUtils;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
    private TextInputLayout emailTextInputLayout;
    private TextInputLayout passwordTextInputLayout;

    /**
     * Kept in a field so onActivityResult can pass the QQ result to the listener that loginByQQ
     * built. It stays null until loginByQQ has run once.
     */
    private QQUiListener qqUiListener;
    private AuthApi api;
    /**
     * The email and QQ logins share this one progress dialog. It is built in findView, shown
     * before each request and dismissed in both the success and the error listener.
     */
    private MaterialDialog dialog;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {
        // Needed for onCreateOptionsMenu to be called, so that the menu_register entries appear.
        setHasOptionsMenu(true);
        emailTextInputLayout = (TextInputLayout) getView().findViewById(R.id.fragment_login_emailInput);
        passwordTextInputLayout = (TextInputLayout) getView().findViewById(R.id.fragment_login_passwordInput);
        dialog = new MaterialDialog.Builder(getActivity()).content("努力登录中...").progress(true,0).build();
        // A tap outside the dialog does not close it, so it stays up until one of the request
        // listeners dismisses it.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void setListener() {
        getView().findViewById(R.id.fragment_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        getView().findViewById(R.id.fragment_login_weixin_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByWeixin();
                getActivity().finish();
            }
        });
        getView().findViewById(R.id.fragment_login_qq_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByQQ();
            }
        });
    }

    private void loginByWeixin() {
        // If the app is not installed, only a snackbar appears. The snackbar is anchored to the
        // email field, which only serves to find a parent view to show it in.
        if (!WeixinUtils.getWXAPI(getActivity()).isWXAppInstalled()) {
            Snackbar.make(emailTextInputLayout,"您没有安装微信哦",Snackbar.LENGTH_LONG).show();
        }else {
            WeixinUtils.login(getActivity());
        }
    }

    /**
     * 登录QQ
     */
    public void loginByQQ() {
        // A new listener is built on each call and replaces any earlier one, so onActivityResult
        // always forwards to the latest QQ attempt.
        qqUiListener = new QQUiListener(){
            @Override
            public void onComplete(Object response) {
                super.onComplete(response);
                try {
                    // The QQ response is read as JSON. A ret of 0 carries access_token and openid.
                    // Any other value shows the msg field as a toast, and optString gives an empty
                    // text when msg is absent.
                    JSONObject job = new JSONObject(response.toString());
                    int ret = job.getInt("ret");
                    if (ret == 0) {
                        final String access_token = job.getString("access_token");
                        final String openid = job.getString("openid");

                        // Shown only once QQ has returned a token, so backing out of the QQ screen
                        // never leaves a spinner up. The activity is kept here, as getActivity()
                        // is null once the user has left the screen before the answer arrives.
                        final Activity activity = getActivity();
                        dialog.show();
                        // The QQ token and openid are exchanged with the server, and the answer is
                        // handled exactly as in doLogin.
                        api.loginQQ(access_token, openid, new Response.Listener<Auth>() {
                            @Override
                            public void onResponse(Auth response) {
                                dialog.dismiss();
                                // A non-null error means the server refused the login, so its
                                // message is shown and the screen stays open.
                                if (response.getError() != null) {
                                    Snackbar.make(emailTextInputLayout, response.getError(), Snackbar.LENGTH_LONG).show();
                                } else {
                                    // Uses the activity captured before the request. Other
                                    // subscribers learn of the login through the LoggedEvent
                                    // before the activity closes.
                                    response.save(activity);
                                    EventBus.getDefault().post(new LoggedEvent(response));
                                    activity.finish();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dialog.dismiss();
                                Snackbar.make(emailTextInputLayout, "网络错误", Snackbar.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        Util.toastMessage(getActivity(), job.optString("msg"));
                    }
                } catch (Exception e) {

                }
            }
        };
        // Starts the QQ login for this fragment with the get_simple_userinfo scope. The result
        // comes back through onActivityResult.
        QQUtils.getTencent(getActivity()).login(this,"get_simple_userinfo",qqUiListener);
    }

    private void doLogin() {
        // Nothing is sent unless every rule in validator passes. On failure, only the error on the
        // failing field is shown.
        if (validator()) {
            // Kept here because getActivity() is null once the user has left the screen before
            // the answer arrives.
            final Activity activity = getActivity();
            dialog.show();
            // Sends email and password as typed, without trimming. An email with a trailing space
            // has already failed isValidEmail, because the pattern must match the whole text.
            api.login(emailTextInputLayout.getEditText().getText().toString(),
                    passwordTextInputLayout.getEditText().getText().toString(), new Response.Listener<Auth>() {
                        @Override
                        public void onResponse(Auth response) {
                            dialog.dismiss();
                            if (response.getError() != null) {
                                Snackbar.make(emailTextInputLayout, response.getError(), Snackbar.LENGTH_LONG).show();
                            } else {
                                response.save(activity);
                                EventBus.getDefault().post(new LoggedEvent(response));
                                activity.finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            Snackbar.make(emailTextInputLayout, "网络错误", Snackbar.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Rules run in this order, and only the first failing one is shown; for example, a blank email
     * with a 3-character password reports only the email. Errors of the last try are cleared
     * first, so only the failing rule's field shows one. Length counts characters, so "abc12"
     * fails and "abc123" passes.
     */
    private boolean validator() {
        // Starts false and becomes true only in the last branch, which is reached when no rule
        // fails.
        boolean valid = false;
        emailTextInputLayout.setErrorEnabled(false);
        passwordTextInputLayout.setErrorEnabled(false);
        // EditText.length() counts the characters of the text, so a field of spaces passes this
        // check. For example, six spaces also satisfy the password length rule.
        if (emailTextInputLayout.getEditText().length() == 0) {
            emailTextInputLayout.setError("请填写登录邮箱");
            emailTextInputLayout.setErrorEnabled(true);
        } else if (passwordTextInputLayout.getEditText().length() == 0) {
            passwordTextInputLayout.setError("请填写登录密码");
            passwordTextInputLayout.setErrorEnabled(true);
        } else if (!isValidEmail(emailTextInputLayout.getEditText().getText().toString())) {
            emailTextInputLayout.setError("请填写正确的邮箱格式");
            emailTextInputLayout.setErrorEnabled(true);
        } else if (passwordTextInputLayout.getEditText().getText().length() < 6) {
            passwordTextInputLayout.setError("密码不少于6位");
            passwordTextInputLayout.setErrorEnabled(true);
        } else {
            valid = true;
        }

        return valid;
    }

    @Override
    public void initData() {
        // Both doLogin and loginByQQ use this AuthApi, so it must be set before a tap on any login
        // control.
        api = new AuthApi(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }


    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_register, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result first goes to the Tencent SDK together with the stored listener,
        // whatever its request code.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqUiListener);
        // QQ SDK request / login result codes
        if (requestCode == 10100) {
            // For the QQ login request with its login result code, the data is also given to
            // handleResultData with the same listener.
            if (resultCode == 10101) {
                Tencent.handleResultData(data, qqUiListener);
            }
        }
        // The super call comes last, after the QQ SDK has received the result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
