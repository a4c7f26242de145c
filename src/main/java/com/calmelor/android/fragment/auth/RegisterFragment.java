/*
 * Runs the sign-up screen: nickname, email, password and a password confirmation are checked
 * locally in a fixed order, and only then does AuthApi.register receive the name, email and
 * password. The ending matches the email login. A refused answer shows the server's message in a
 * snackbar, and a network failure shows a fixed one. A success saves the Auth, posts a LoggedEvent
 * on the default EventBus and closes the activity. findView looks up the fields and the progress
 * dialog, and initData creates the api; the click handler needs both.
 */
package com.calmelor.android.fragment.auth;

import android.app.Activity;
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
import com.calmelor.android.model.Auth;

import de.greenrobot.event.EventBus;

public class RegisterFragment extends BaseFragment {

    private TextInputLayout nameTextInputLayout;
    private TextInputLayout emailTextInputLayout;
    private TextInputLayout passwordTextInputLayout;
    /**
     * Only compared with the password in validator. Its text is never sent to the server.
     */
    private TextInputLayout passwordConfirmTextInputLayout;

    private AuthApi api;
    /**
     * Built in findView, shown before the request and dismissed in both the success and the error
     * listener.
     */
    private MaterialDialog dialog;

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        return fragment;
    }

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {
        // Needed for onCreateOptionsMenu to be called, so that the menu_login entries appear.
        setHasOptionsMenu(true);
        nameTextInputLayout = (TextInputLayout) getView().findViewById(R.id.fragment_register_nameInput);
        emailTextInputLayout = (TextInputLayout) getView().findViewById(R.id.fragment_register_emailInput);
        passwordTextInputLayout = (TextInputLayout) getView().findViewById(R.id.fragment_register_passwordInput);
        passwordConfirmTextInputLayout = (TextInputLayout) getView().findViewById(R.id.fragment_register_passwordConfirmInput);

        dialog = new MaterialDialog.Builder(getActivity()).content("努力注册中...").progress(true,0).build();
        // A tap outside the dialog does not close it, so it stays up until a listener dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void setListener() {
        getView().findViewById(R.id.fragment_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
    }

    private void doRegister() {
        // The request starts only when validator returns true, with exactly one field marked
        // otherwise.
        if (validator()) {
            // Kept here because getActivity() is null once the user has left the screen before
            // the answer arrives; the account is made all the same, so it is still saved.
            final Activity activity = getActivity();
            dialog.show();
            // Sends the fields as typed, without trimming. The confirmation is not part of the
            // request.
            api.register(nameTextInputLayout.getEditText().getText().toString(),
                    emailTextInputLayout.getEditText().getText().toString(),
                    passwordTextInputLayout.getEditText().getText().toString(),
                    new Response.Listener<Auth>() {
                        @Override
                        public void onResponse(Auth response) {
                            dialog.dismiss();
                            // A non-null error means the server refused the sign-up, so its
                            // message is shown and the form stays filled in for another try.
                            if (response.getError() != null) {
                                Snackbar.make(emailTextInputLayout, response.getError(), Snackbar.LENGTH_LONG).show();
                            } else {
                                // Saving the Auth and posting a LoggedEvent leave the user signed
                                // in with no separate login step.
                                response.save(activity);
                                EventBus.getDefault().post(new LoggedEvent(response));
                                activity.finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    // The dialog is dismissed first, then a fixed message is shown, whatever kind
                    // of failure occurred.
                    Snackbar.make(emailTextInputLayout, "网络错误", Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }

    private boolean validator() {
        // Starts false and becomes true only when every rule has passed.
        boolean valid = false;
        // Errors of the last try are cleared first, so only the failing rule's field shows one.
        nameTextInputLayout.setErrorEnabled(false);
        emailTextInputLayout.setErrorEnabled(false);
        passwordTextInputLayout.setErrorEnabled(false);
        passwordConfirmTextInputLayout.setErrorEnabled(false);
        // The empty check and the length check are separate so that each gets its own message: ""
        // fails the first, "a" fails the second and "ab" passes. Length counts characters, so a
        // single CJK character gives 1.
        if (nameTextInputLayout.getEditText().length() == 0) {
            nameTextInputLayout.setError("请填写昵称");
            nameTextInputLayout.setErrorEnabled(true);
        } else if (nameTextInputLayout.getEditText().length() < 2) {
            nameTextInputLayout.setError("昵称最少2个字符");
            nameTextInputLayout.setErrorEnabled(true);
        } else if (emailTextInputLayout.getEditText().length() == 0) {
            emailTextInputLayout.setError("请填写登录邮箱");
            emailTextInputLayout.setErrorEnabled(true);
        } else if (passwordTextInputLayout.getEditText().length() == 0) {
            passwordTextInputLayout.setError("请填写登录密码");
            passwordTextInputLayout.setErrorEnabled(true);
        } else if (!isValidEmail(emailTextInputLayout.getEditText().getText().toString())) {
            emailTextInputLayout.setError("请填写正确的邮箱格式");
            emailTextInputLayout.setErrorEnabled(true);
        } else if (passwordTextInputLayout.getEditText().getText().length() < 6) {
            // Counts characters, so "abc12" fails and "abc123" passes.
            passwordTextInputLayout.setError("密码不少于6位");
            passwordTextInputLayout.setErrorEnabled(true);
        } else if (!passwordConfirmTextInputLayout.getEditText().getText().toString().equals(passwordTextInputLayout.getEditText().getText().toString())) {
            passwordConfirmTextInputLayout.setError("两次密码不一致");
            passwordConfirmTextInputLayout.setErrorEnabled(true);
        } else {
            valid = true;
        }

        return valid;
    }

    @Override
    public void initData() {
        // doRegister uses this AuthApi, so it must be set before the register button is tapped.
        api = new AuthApi(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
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
        inflater.inflate(R.menu.menu_login, menu);
    }
}
