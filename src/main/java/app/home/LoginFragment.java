/*
 * Runs a login screen whose form and status text are rebuilt from the global UsrInfo state code.
 * Button clicks and the automatic path call Storage to log in or register. Storage reports back
 * through ActListener, which calls reloadState to redraw the form on the main thread. When onToken
 * fires, PrepareTask runs in the background, ModeResolver picks the next fragment, and
 * TransitionHandler receives it on the main thread. onDestroyView disposes both subscriptions and
 * detaches the listeners, so later callbacks do nothing.
 */
package app.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.Utils;
import com.stx.xhb.androidx.R;
import com.utils.AppMain;

import java.security.SecureRandom;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import account.AccountClient;
import app.base.BaseFragment;
import common.RxCallbacks;
import data.DataRepo;
import data.PrepareTask;
import store.Storage;
import task.ScrollRunnable;
import text.Texts;
import util.AppUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableMap;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public class LoginFragment extends BaseFragment {
    public LoginFragment.ClickListener clickListener;
    public AnimationDrawable loadingAnimation;
    public ImageView loadingImage;
    public TextView titleText;
    public TextView versionText;
    public TextView statusText;
    public EditText accountInput;
    public EditText passwordInput;
    public Button primaryButton;
    public Button secondaryButton;
    public RelativeLayout formLayout;
    public LoginFragment.ActListener actListener;
    /**
     * Holds the pending main-thread redraw from reloadState. It is replaced on each call and
     * disposed in onDestroyView.
     */
    public Disposable stateSubscription;
    public AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Holds the observer of the onToken pipeline. While it is not disposed, further onToken calls
     * return early.
     */
    public Disposable retrySubscription;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Shared random source for the generated credentials in sendVerification.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public LoginFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context;
        // rootView outlives onDestroyView, so the layout is inflated and its views are looked up
        // only on the first call. Later calls reuse them.
        if (this.rootView == null) {
            this.rootView = (ViewGroup) inflater.inflate(R.layout.fragment_login, container, false);
            this.loadingImage = this.rootView.findViewById(R.id.login_progress);
            this.statusText = this.rootView.findViewById(R.id.login_status);
            this.primaryButton = this.rootView.findViewById(R.id.login_ok);
            this.secondaryButton = this.rootView.findViewById(R.id.login_exit);
            this.titleText = this.rootView.findViewById(R.id.login_app_name);
            this.versionText = this.rootView.findViewById(R.id.login_version);
            this.accountInput = this.rootView.findViewById(R.id.login_edit_account);
            this.passwordInput = this.rootView.findViewById(R.id.login_edit_password);
            this.formLayout = this.rootView.findViewById(R.id.login_form);
            this.loadingAnimation = (AnimationDrawable) this.loadingImage.getDrawable();
            this.titleText.setText(this.getString(R.string.app_name));
            context = this.getContext();
            this.versionText.setText(String.valueOf(Utils.getVerCode(context)));
        }

        // onDestroyView sets clickListener to null, so a recreated view gets a fresh listener
        // bound to both buttons.
        if (this.clickListener == null) {
            this.clickListener = new LoginFragment.ClickListener(this);
            this.primaryButton.setOnClickListener(this.clickListener);
            this.secondaryButton.setOnClickListener(this.clickListener);
        }

        // onDestroyView stops the animation, so it is restarted here if the view comes back still
        // showing the loading image.
        if (this.loadingImage.getVisibility() == View.VISIBLE) {
            this.loadingAnimation.start();
        }

        return this.rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Only state -9 triggers a redraw on start. In other states the form keeps what it last
        // showed.
        if (UsrInfo.Ins().getState() == -9) {
            this.reloadState();
        }
    }

    /**
     * The listener is made once per view, so onDestroyView removes the one that was registered.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Register for account action callbacks
        if (this.actListener == null) {
            this.actListener = new LoginFragment.ActListener(this);
        }
        Storage.instance().addActListener(this.actListener);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Stop the loading animation when the view is destroyed
        this.loadingAnimation.stop();

        // Dispose any existing state subscription
        if (this.stateSubscription != null) {
            this.stateSubscription.dispose();
            this.stateSubscription = null;
        }

        // Dispose any existing retry subscription
        if (this.retrySubscription != null) {
            this.retrySubscription.dispose();
            this.retrySubscription = null;
        }

        // Unregister the account action listener
        Storage.instance().delActListener(this.actListener);

        // Clear the click listener
        if (this.clickListener != null) {
            // With the back-reference set to null, any click delivered after this point returns
            // early.
            this.clickListener.fragment = null;
            this.clickListener = null;
        }

        // Clear the account action listener
        if (this.actListener != null) {
            // Any callback still delivered to this ActListener then returns without touching the
            // destroyed views.
            this.actListener.fragment = null;
            this.actListener = null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Disposing the previous subscription first means only the latest request redraws the form.
     * The emitted FALSE is ignored; observeOn only moves the redraw onto the main thread, where
     * the views may be changed.
     */
    public final void reloadState() {
        if (this.stateSubscription != null) {
            this.stateSubscription.dispose();
            this.stateSubscription = null;
        }

        Observable source = Observable.just(Boolean.FALSE).observeOn(AndroidSchedulers.mainThread());
        // Rebuilds the form on the main thread according to the current account state
        Consumer stateConsumer = new Consumer() {
            @Override
            public final void accept(Object value) {
                // Every redraw starts from the same base: loading image hidden, form shown, both
                // inputs hidden. Each state branch then adds what it needs, and states not listed
                // keep the base.
                AccountClient client = Storage.instance();
                LoginFragment.this.loadingAnimation.stop();
                LoginFragment.this.loadingImage.setVisibility(View.GONE);
                LoginFragment.this.formLayout.setVisibility(View.VISIBLE);
                LoginFragment.this.accountInput.setVisibility(View.GONE);
                LoginFragment.this.passwordInput.setVisibility(View.GONE);
                int state = UsrInfo.Ins().getState();
                // States -9 and -1 show an empty login form. State -3 shows the same inputs with
                // registration hints and relabels the secondary button. State -4 only relabels the
                // primary button, and -7 only changes the tips head.
                if (state == -9 || state == -1) {
                    LoginFragment.this.accountInput.setVisibility(View.VISIBLE);
                    LoginFragment.this.passwordInput.setVisibility(View.VISIBLE);
                    LoginFragment.this.accountInput.setHint(LoginFragment.this.getString(R.string.login_account_hint));
                    LoginFragment.this.passwordInput.setHint(LoginFragment.this.getString(R.string.login_password_hint));
                    LoginFragment.this.accountInput.setText("");
                    LoginFragment.this.passwordInput.setText("");
                    LoginFragment.this.primaryButton.setText(R.string.login_ok);
                    UsrInfo.Ins().setErrTipsHead(LoginFragment.this.getString(R.string.login_tips_head));
                } else if (state == -7) {
                    UsrInfo.Ins().setErrTipsHead("\u6ce8\u518c\u7528\u6237\u5df2\u5b58\u5728");
                } else if (state == -5) {
                    // State -5 skips the form entirely and starts the generated-credential login
                    // at once, with the loading animation running.
                    LoginFragment.this.formLayout.setVisibility(View.GONE);
                    LoginFragment.this.loadingImage.setVisibility(View.VISIBLE);
                    LoginFragment.this.loadingAnimation.start();
                    sendVerification(LoginFragment.this);
                } else if (state == -4) {
                    LoginFragment.this.primaryButton.setText(R.string.login_auto);
                } else if (state == -3) {
                    LoginFragment.this.accountInput.setVisibility(View.VISIBLE);
                    LoginFragment.this.passwordInput.setVisibility(View.VISIBLE);
                    LoginFragment.this.accountInput.setHint(LoginFragment.this.getString(R.string.register_account_hint));
                    LoginFragment.this.passwordInput.setHint(LoginFragment.this.getString(R.string.register_password_hint));
                    LoginFragment.this.accountInput.setText("");
                    LoginFragment.this.passwordInput.setText("");
                    LoginFragment.this.primaryButton.setText(R.string.login_ok);
                    LoginFragment.this.secondaryButton.setText(R.string.login_with_account);
                }

                String message = client.errorMessage;
                UsrInfo.Ins().getErrTipsHead();
                // A non-empty Storage error message takes precedence over the tips head. In both
                // cases the error code is formatted alongside it.
                String tips = message == null || message.isEmpty() ? UsrInfo.Ins().getErrTipsHead() : message;
                LoginFragment.this.statusText.setText(
                        LoginFragment.this.getString(R.string.login_status_format, tips, Integer.valueOf(client.errorCode)));
                LoginFragment.this.primaryButton.post(new ScrollRunnable(LoginFragment.this, 17));
            }
        };
        // The LambdaObserver doubles as a Disposable, which is kept so the next call or
        // onDestroyView can cancel a redraw that has not run yet.
        LambdaObserver subscription = new LambdaObserver<>(stateConsumer, Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION, Functions.emptyConsumer());
        source.subscribe(subscription);
        this.stateSubscription = subscription;
    }

    /**
     * Logs in with generated credentials instead of user input. nextInt(1000000) gives a password
     * from 0 to 999999 with no zero padding, so it has one to six digits. nextInt(9000000) +
     * 1000000 falls between 1000000 and 9999999, so it always has seven digits. The last login
     * argument is false here, while the manual login in ClickListener passes true.
     */
    public static void sendVerification(LoginFragment fragment) {
        String password = String.valueOf(RANDOM.nextInt(1000000));
        // Account name: fixed prefix, the password part and a random seven-digit number
        String account = Texts.concat3("20360", password,
                String.valueOf(RANDOM.nextInt(9000000) + 1000000));
        Storage.instance().login(AppMain.ctx(), account, password, false);
        fragment.statusText.setText(R.string.login_auto_running);
    }

    /**
     * A mutable box that ModeChooserDismiss fills and ModeResolver reads. It carries the chosen
     * fragment from the main thread back to the thread waiting on the latch.
     */
    public static final class Holder<T> {
        public T value;
    }

    /**
     * Receives account results from Storage. Every callback does nothing once onDestroyView has
     * set fragment to null.
     */
    public static final class ActListener extends OnSimpleActListener {
        public LoginFragment fragment;

        public ActListener(LoginFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * A successful act leaves the screen as it is; only a failure triggers a redraw.
         */
        @Override
        public final void onAct(boolean b, String s) {
            if(this.fragment == null) {
                return;
            } else {
                if(!b) {
                    this.fragment.reloadState();
                    return;
                }
                return;
            }
        }

        /**
         * On success Storage reconnects using the fragment's context. On failure the form is
         * redrawn.
         */
        @Override
        public final void onPay(boolean b, String s) {
            if(this.fragment == null) {
                return;
            } else {
                if(b) {
                    Storage.instance().reconnect(this.fragment.getContext(), true);
                } else {
                    this.fragment.reloadState();
                }
                return;
            }
        }

        @Override
        public final void onFailed() {
            if(this.fragment == null) {
                return;
            } else {
                this.fragment.reloadState();
                return;
            }
        }

        /**
         * Does nothing if the token has expired or a previous run is still active. Otherwise
         * PrepareTask emits on an io thread, because the subscribeOn nearest the source decides.
         * ModeResolver then maps that item to the next fragment, and may block until a mode dialog
         * answers. The result then moves to the main thread, where TransitionHandler handles each
         * item and the completion.
         */
        @Override
        public final void onToken() {
            if (this.fragment == null) {
                return;
            }
            if (UsrInfo.Ins().tokenExpired()) {
                return;
            }

            LoginFragment fragment = this.fragment;
            // Do not start again while an earlier run is still active
            if (fragment.retrySubscription != null) {
                Disposable running = fragment.retrySubscription;
                if (running != null && !running.isDisposed()) {
                    return;
                }
            }

            DataRepo repo = DataRepo.instance();
            Context context = fragment.getContext();
            PrepareTask prepareTask = new PrepareTask(repo, context);
            Observable source = new ObservableCreate<>(prepareTask).subscribeOn(Schedulers.io()).subscribeOn(Schedulers.computation());
            ModeResolver resolver = new ModeResolver(fragment);
            Observable fragmentSource = new ObservableMap<>(source, resolver).observeOn(AndroidSchedulers.mainThread());
            TransitionHandler nextHandler = new TransitionHandler(fragment);
            TransitionHandler completeHandler = new TransitionHandler(fragment);

            LambdaObserver observer = new LambdaObserver<>(RxCallbacks.onNext, RxCallbacks.onError, Functions.EMPTY_ACTION,
                    Functions.emptyConsumer());
            Objects.requireNonNull(observer, "observer is null");
            // Follows the same contract as Observable.subscribe. A NullPointerException passes
            // through unchanged. Any other throwable goes through AppUtil.throwIfFatal, is
            // reported to RxJavaPlugins.onError, and is rethrown as the cause of a
            // NullPointerException.
            try {
                fragmentSource.doOnNext(nextHandler).doOnError(RxCallbacks.doOnError)
                        .doOnComplete(completeHandler).subscribe(observer);
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                AppUtil.throwIfFatal(e);
                RxJavaPlugins.onError(e);
                NullPointerException wrapped = new NullPointerException(
                        "Actually not, but can't throw other exceptions due to RS");
                wrapped.initCause(e);
                throw wrapped;
            }
            // The observer is stored only after subscribe returns, so a failed subscribe leaves
            // retrySubscription unchanged.
            fragment.retrySubscription = observer;
        }
    }

    public static final class ClickListener implements View.OnClickListener {
        public LoginFragment fragment;

        public ClickListener(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            if (this.fragment == null) {
                return;
            }
            // Registering (state -3) and manual login need both fields non-empty; otherwise they
            // return and leave the form as it is. State -4 ignores the fields and uses generated
            // credentials.
            if (this.fragment.primaryButton == view) {
                String username = this.fragment.accountInput.getText().toString();
                String password = this.fragment.passwordInput.getText().toString();
                if (UsrInfo.Ins().getState() == -3) {
                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                        return;
                    }
                    Storage.instance().register(AppMain.ctx(), username, password);
                    this.fragment.statusText.setText(R.string.register_running);
                } else if (UsrInfo.Ins().getState() == -4) {
                    sendVerification(this.fragment);
                    this.fragment.statusText.setText(R.string.login_running);
                } else {
                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                        return;
                    }

                    // An eight-character username is passed through Texts.concat with the
                    // "@tv.com" suffix before login. Usernames of any other length are sent as
                    // typed.
                    if (username.length() == 8) {
                        username = Texts.concat(username, "@tv.com");
                    }

                    Storage.instance().login(AppMain.ctx(), username, password, true);
                    this.fragment.statusText.setText(R.string.login_running);
                }
                // Each accepted primary action hides the form behind the loading animation. It
                // stays hidden until reloadState runs, because that redraw is what restores the
                // form.
                this.fragment.formLayout.setVisibility(View.GONE);
                this.fragment.loadingImage.setVisibility(View.VISIBLE);
                this.fragment.loadingAnimation.start();
            } else if (this.fragment.secondaryButton == view) {
                // In state -3 the secondary button switches back to the login form and sets state
                // -9 directly, without calling reloadState. In any other state it sends the exit
                // action.
                if (UsrInfo.Ins().getState() == -3) {
                    this.fragment.accountInput.setVisibility(View.VISIBLE);
                    this.fragment.passwordInput.setVisibility(View.VISIBLE);
                    this.fragment.accountInput.setHint(this.fragment.getString(R.string.login_account_hint));
                    this.fragment.passwordInput.setHint(this.fragment.getString(R.string.login_password_hint));
                    this.fragment.accountInput.setText("");
                    this.fragment.passwordInput.setText("");
                    this.fragment.primaryButton.setText(R.string.login_ok);
                    this.fragment.secondaryButton.setText(R.string.exit);
                    this.fragment.statusText.setText(this.fragment.getString(R.string.login_tips_head));
                    UsrInfo.Ins().setState(-9);
                } else {
                    AppUtil.sendAction(view.getContext(), "action.op.exit");
                }
            }
        }
    }
}
