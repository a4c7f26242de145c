/*
 * Shows the "my account" screen: the logged-in user's header, a daily check-in action, cache size
 * and clearing, feedback with an unread-reply badge, an app list and an about sheet. The base
 * class's findView, setListener and initData hooks bind the views, wire the clicks and fill the
 * first state. After that, the header changes only through notifyDataChanged. That method runs on
 * LoggedEvent and LogoutEvent from the event bus, which is why the fragment stays registered from
 * onCreate to onDestroy. Logging out from this screen clears Auth and posts LogoutEvent, and this
 * fragment receives that event too. Each time the fragment becomes visible again, it re-measures
 * the cache and syncs the feedback conversation.
 */
package com.calmelor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.calmelor.android.R;
import com.calmelor.android.activity.AuthActivity;
import com.calmelor.android.activity.RAppActivity;
import com.calmelor.android.api.QiandaoApi;
import com.calmelor.android.event.LoggedEvent;
import com.calmelor.android.event.LogoutEvent;
import com.calmelor.android.fragment.base.BaseFragment;
import com.calmelor.android.model.Auth;
import com.calmelor.android.model.Qiandao;
import com.calmelor.android.model.User;
import com.calmelor.android.utils.FileSizeUtil;
import com.calmelor.android.utils.RoundedCornersTransformation;
import com.rey.material.app.BottomSheetDialog;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 我的
 */

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private ImageView avatarImageView;

    private TextView nameTextView;
    private TextView emailTextView;
    private TextView qiandaoTextView;

    private TextView cacheTextView;
    /**
     * Badge with the number of developer replies; only onHiddenChanged's feedback sync shows it,
     * hides it or sets its count.
     */
    private TextView unreadTextView;

    /**
     * Created in initData; both the feedback click and onHiddenChanged use this same agent.
     */
    private FeedbackAgent agent;

    private QiandaoApi api;

    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy lets the onEvent methods run for the
        // fragment's whole life, even while it is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void findView() {
        avatarImageView = (ImageView) getView().findViewById(R.id.fragment_more_avatar_imageView);
        nameTextView = (TextView) getView().findViewById(R.id.fragment_more_user_name);
        emailTextView = (TextView) getView().findViewById(R.id.fragment_more_user_email);
        qiandaoTextView = (TextView) getView().findViewById(R.id.fragment_more_user_qiandao_status);
        cacheTextView = (TextView) getView().findViewById(R.id.fragment_more_cache_size_textView);
        unreadTextView = (TextView) getView().findViewById(R.id.fragment_more_feedback_unread_textView);
    }

    @Override
    public void setListener() {
        getView().findViewById(R.id.fragment_more_avatar_box).setOnClickListener(this);
        getView().findViewById(R.id.fragment_more_user_qiandao).setOnClickListener(this);
        getView().findViewById(R.id.fragment_more_app_download).setOnClickListener(this);
        getView().findViewById(R.id.fragment_more_about_us).setOnClickListener(this);
        getView().findViewById(R.id.fragment_more_clear_cache).setOnClickListener(this);
        getView().findViewById(R.id.fragment_more_feedback).setOnClickListener(this);
    }

    @Override
    public void initData() {
        agent  = new FeedbackAgent(getActivity());
        api = new QiandaoApi(getActivity());
        // Measures the app's entire internal cache directory, formatted by FileSizeUtil;
        // onHiddenChanged and the clear-cache task show the same figure.
        cacheTextView.setText(FileSizeUtil.getAutoFileOrFilesSize(getActivity().getCacheDir().getAbsolutePath()));

        // With no stored login the header keeps the layout's own logged-out texts; only a stored
        // Auth fills it in.
        if (Auth.check(getActivity())) {
            Auth auth = Auth.init(getActivity());
            notifyDataChanged(auth.getUser());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_more_avatar_box:
                // The avatar area toggles on login state: logged in asks to log out, logged out
                // opens the login screen.
                if (Auth.check(getActivity())) {
                    new MaterialDialog.Builder(getActivity())
                            .content(
                                    "确定要退出登录吗？"
                            )
                            .positiveText(
                                    "确定"
                            )
                            .negativeText(
                                    "取消"
                            )
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // Auth is cleared before the event is posted, so the stored
                                    // login is already gone when subscribers such as
                                    // onEvent(LogoutEvent) run.
                                    Auth.clear(getActivity());
                                    EventBus.getDefault().post(new LogoutEvent(null));
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }
                            })
                            .show();
                } else {
                    Intent i = new Intent(getActivity(), AuthActivity.class);
                    startActivity(i);
                }

                break;

            case R.id.fragment_more_user_qiandao:
                // Check-in is only sent for a logged-in user; a logged-out tap does nothing.
                if (Auth.check(getActivity())) {
                    doQiandao();
                }
                break;

            case R.id.fragment_more_app_download:
                Intent i = new Intent(getActivity(), RAppActivity.class);
                startActivity(i);
                break;

            case R.id.fragment_more_feedback:
                agent.startFeedbackActivity();
                break;

            case R.id.fragment_more_clear_cache:
                // Glide requires clearDiskCache to run off the main thread, so it runs in
                // doInBackground. The resulting size text is applied in onPostExecute on the UI
                // thread. The activity is kept here, as getActivity() is null on the worker thread
                // once the user has left the screen.
                final Activity activity = getActivity();
                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // Runs on the UI thread with the size measured after Glide's disk cache
                        // was emptied.
                        cacheTextView.setText(result);
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        Glide.get(activity).clearDiskCache();
                        // The same figure as initData shows: the whole internal cache directory.
                        return FileSizeUtil.getAutoFileOrFilesSize(
                                activity.getCacheDir().getAbsolutePath());
                    }
                };
                // executeParallel uses the thread-pool executor, so the cache clear does not wait
                // behind other AsyncTasks queued on the serial default.
                AsyncTaskCompat.executeParallel(task);
                break;

            case R.id.fragment_more_about_us:
                // About-us sheet that animates in and out over 300 ms each and fills the screen
                // height.
                BottomSheetDialog aboutUsDialog = new BottomSheetDialog(getActivity());
                aboutUsDialog.setContentView(R.layout.dialog_about_us);
                aboutUsDialog.inDuration(300);
                aboutUsDialog.outDuration(300);
                aboutUsDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
                aboutUsDialog.show();
                break;

            default:
                break;
        }
    }

    private void doQiandao() {
        // The server keeps one check-in a day and answers the day's status, which replaces
        // the "未签到" the layout starts with.
        api.store(new Response.Listener<Qiandao>() {
            @Override
            public void onResponse(Qiandao response) {
                // Three outcomes: no parsed body gives a generic error, a server error message is
                // shown as is, and otherwise the day's status text replaces the label.
                if (response == null) {
                    Snackbar.make(getView(), "发生错误，请稍后重试", Snackbar.LENGTH_LONG).show();
                } else if (response.getError() != null) {
                    Snackbar.make(getView(), response.getError(), Snackbar.LENGTH_LONG).show();
                } else {
                    qiandaoTextView.setText(response.getStatus());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures get a network message, separate from the generic one used for
                // an empty response.
                Snackbar.make(getView(), "网络错误，请稍后重试", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    public void onEvent(LoggedEvent event) {
        // The event carries the fresh Auth, so the header shows the user who just logged in.
        notifyDataChanged(event.getAuth().getUser());
    }

    public void onEvent(LogoutEvent event) {
        // Null switches the header back to its logged-out look.
        notifyDataChanged(null);
    }


    /**
     * A non-null user fills in the avatar, name and email and shows the matching login-method
     * icons. Null restores the logged-out look: the placeholder avatar, the prompt texts, the
     * check-in status back to "未签到" and all three icons hidden. The fragment's view must exist
     * when this is called.
     */
    private void notifyDataChanged(User user) {
        if (user != null) {

            Glide.with(this)
                    .load(user.getAvatar_url())
                    .placeholder(R.drawable.ic_action_logo)
                    .crossFade()
                    .transform(new RoundedCornersTransformation(getActivity()))
                    .into(avatarImageView);

            nameTextView.setText(user.getName());
            emailTextView.setText(user.getEmail());

            // The email icon appears only when the user has a non-empty email.
            if (user.getEmail() != null && !TextUtils.isEmpty(user.getEmail())) {
                getView().findViewById(R.id.fragment_more_email_imageView).setVisibility(View.VISIBLE);
            }

            if (user.isQq()) {
                getView().findViewById(R.id.fragment_more_qq_imageView).setVisibility(View.VISIBLE);
            }

            if (user.isWeixin()) {
                getView().findViewById(R.id.fragment_more_weixin_imageView).setVisibility(View.VISIBLE);
            }

        } else {

            getView().findViewById(R.id.fragment_more_email_imageView).setVisibility(View.GONE);
            getView().findViewById(R.id.fragment_more_qq_imageView).setVisibility(View.GONE);
            getView().findViewById(R.id.fragment_more_weixin_imageView).setVisibility(View.GONE);

            // The Glide request above is not repeated here; the placeholder logo is set directly
            // as the logged-out avatar.
            avatarImageView.setImageResource(R.drawable.ic_action_logo);

            nameTextView.setText("未登录");
            emailTextView.setText("点击登录");
            qiandaoTextView.setText("未签到");
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; otherwise the bus would keep this destroyed
        // fragment and still deliver events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Work happens only when the fragment is shown, because the cache may have grown and new
        // replies may have arrived while it was hidden.
        if (!hidden) {
            cacheTextView.setText(FileSizeUtil.getAutoFileOrFilesSize(getActivity().getCacheDir().getAbsolutePath()));

            Conversation conversation = agent.getDefaultConversation();
            conversation.sync(new SyncListener() {
                @Override
                public void onReceiveDevReply(List<Reply> replyList) {
                    // The badge shows the count of received replies, for example "3" for three; an
                    // empty list hides it.
                    if (replyList.size() > 0) {
                        unreadTextView.setVisibility(View.VISIBLE);
                        unreadTextView.setText("" + replyList.size());
                    } else {
                        unreadTextView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSendUserReply(List<Reply> replyList) {

                }
            });

        }
    }
}
