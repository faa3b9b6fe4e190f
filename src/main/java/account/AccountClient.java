/*
 * Keeps one shared client that posts forms to the current data host, turns the JSON replies into
 * account state in UsrInfo and stored credentials, and reports each outcome to the registered
 * listeners. Network work runs on a cached thread pool through submit. Every listener callback and
 * the speed ticker run on the main looper through mainHandler. A failed connection moves HostUtil
 * on to the next data host, so the next request goes elsewhere. errorMessage and errorCode hold
 * the latest outcome. The static httpGet, httpPost and request helpers do the raw HTTP, and
 * PkgInfoTask uses them too.
 */
package account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * The one action and account hub: signs in, registers and reconnects against the data host, runs
 * the app's background tasks and tells its listeners the results on the main thread. Listeners
 * are kept in a set, so adding one twice calls it once.
 */
public class AccountClient {
    /**
     * AppAdapter keys for the last accepted login; reconnect reads them back.
     */
    private static final String KEY_USER = "usr_account";
    private static final String KEY_PASSWORD = "usr_password";
    /**
     * Created lazily under the class lock in instance() and never replaced; getInstance and Ins
     * return the same object.
     */
    private static AccountClient instance;

    /**
     * Written by pool threads in login, register, pay and call, and possibly read on other
     * threads, which is why both fields are volatile.
     */
    public volatile String errorMessage;
    public volatile int errorCode;
    /**
     * Guarded by its own lock. notifyListeners iterates a copy, so a listener may add or remove
     * itself during a callback without a ConcurrentModificationException.
     */
    private final Set<OnSimpleActListener> listeners = new LinkedHashSet<>();
    /**
     * Cached pool: each submit reuses an idle thread or creates a new one, so a slow request never
     * makes later tasks wait in a queue.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The home info task of the skygo home and its future, kept so the next start can cancel them. */
    public PkgInfoTask pkgInfoTask;
    public Future<?> pkgInfoFuture;

    public static synchronized AccountClient instance() {
        if (instance == null) {
            instance = new AccountClient();
        }
        return instance;
    }

    public static AccountClient getInstance() {
        return instance();
    }

    public static AccountClient Ins() {
        return instance();
    }

    public void addActListener(OnSimpleActListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void delActListener(OnSimpleActListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Calls each listener on the main thread.
     */
    public void notifyListeners(Consumer<OnSimpleActListener> call) {
        // The snapshot is taken when the post runs on the main thread, not when notifyListeners is
        // called, so a listener added in between still hears the event.
        mainHandler.post(() -> {
            List<OnSimpleActListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            for (OnSimpleActListener listener : copy) {
                call.accept(listener);
            }
        });
    }

    public Future<?> submit(Runnable task) {
        // The Future is returned so callers can cancel the task, as ChalListFragment.stopLoading
        // does with the live task.
        return executor.submit(task);
    }

    /**
     * Opens the app's login screen: its launcher activity.
     */
    public void startLogin(Activity activity, boolean manual) {
        activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));
    }

    /**
     * Logs in with the stored account, or asks for a new one (state -3) when there is none.
     */
    public void reconnect(Context context, boolean manual) {
        String user = AppAdapter.getInstance().getStr(KEY_USER);
        String password = AppAdapter.getInstance().getStr(KEY_PASSWORD);
        // An empty stored user means no login was ever accepted, because login writes KEY_USER
        // only after the host returned code 0.
        if (user.isEmpty()) {
            // The state is set before the notification is posted, so listeners read -3 from
            // UsrInfo inside their onAct callback.
            UsrInfo.Ins().setState(-3);
            notifyListeners(l -> l.onAct(false, ""));
            return;
        }
        // login only submits the request, so reconnect returns at once on the calling thread.
        login(context, user, password, manual);
    }

    public void login(Context context, String user, String password, boolean manual) {
        submit(() -> {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("user", user);
            form.put("pwd", password);
            // Null means the host was unreachable; call() has already set state -1 and notified
            // onFailed, so nothing more is reported here.
            JsonObject reply = call("/api/login", form);
            if (reply == null) {
                return;
            }
            // Any nonzero code is treated as a refusal and gives state -1 through refused().
            if (JsonHelper.getAsInt(reply, "code") != 0) {
                refused(-1, reply);
                return;
            }
            JsonObject data = JsonHelper.getAsObject(reply, "data");
            // The reply's data object carries sn, ps, token, token_expire (read as a long) and
            // expire; UsrInfo keeps them so getHeaders can send them on later requests.
            UsrInfo.Ins().setLogin(JsonHelper.getAsString(data, "sn"), JsonHelper.getAsString(data, "ps"),
                    JsonHelper.getAsString(data, "token"), data.get("token_expire").getAsLong(),
                    JsonHelper.getAsString(data, "expire"));
            // Credentials are saved only after the host accepted them, so reconnect never retries
            // a pair that this client saw refused.
            AppAdapter.getInstance().saveStr(KEY_USER, user);
            AppAdapter.getInstance().saveStr(KEY_PASSWORD, password);
            errorMessage = "";
            errorCode = 0;
            String msg = JsonHelper.getAsString(reply, "msg");
            // onAct and then onToken are called in one main-thread post, so each listener gets
            // both, in that order.
            notifyListeners(l -> {
                l.onAct(true, msg);
                l.onToken();
            });
        });
    }

    /**
     * Registers the account, then logs in with it. A name that exists gives state -7.
     */
    public void register(Context context, String user, String password) {
        submit(() -> {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("user", user);
            form.put("pwd", password);
            JsonObject reply = call("/api/register", form);
            if (reply == null) {
                return;
            }
            if (JsonHelper.getAsInt(reply, "code") != 0) {
                // Every nonzero code maps to state -7, not only the case of a name that already
                // exists.
                refused(-7, reply);
                return;
            }
            // login submits its own task, so this task ends without waiting; success is reported
            // only by that login, with its onAct and onToken.
            login(context, user, password, true);
        });
    }

    /**
     * Sends a scanned pay/login code to the data host and tells the listeners the answer through
     * onPay. Blocks: call it off the main thread.
     */
    public void pay(Context context, String code) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("code", code);
        JsonObject reply;
        try {
            // The headers carry uid and token but not ps.
            reply = JsonHelper.getAsObject(httpPost(HostUtil.Ins().getCurDataHost() + "/api/pay", form,
                    getHeaders(context, false)));
        } catch (IOException e) {
            // A connection failure becomes a reply with code -1 and the exception text, so the
            // shared path below reports it as a failed payment through onPay. Unlike call(), it
            // sends no onFailed and leaves the UsrInfo state as it is.
            HostUtil.Ins().switchNextDataHost();
            reply = new JsonObject();
            reply.addProperty("code", -1);
            reply.addProperty("msg", String.valueOf(e.getMessage()));
        }
        MLog.d("AccountClient", "pay answer: " + reply);
        // Success is decided by the code compared as the text "0", while errorCode below reads the
        // same field as a number.
        boolean paid = "0".equals(JsonHelper.getAsString(reply, "code"));
        errorMessage = paid ? "" : JsonHelper.getAsString(reply, "msg");
        errorCode = JsonHelper.getAsInt(reply, "code");
        String msg = JsonHelper.getAsString(reply, "msg");
        notifyListeners(l -> l.onPay(paid, msg));
    }

    /**
     * The request headers that carry the signed-in account.
     */
    public Map<String, String> getHeaders(Context context, boolean withPassword) {
        Map<String, String> headers = new LinkedHashMap<>();
        UsrInfo usr = UsrInfo.Ins();
        headers.put("uid", usr.getUsrSN());
        String token = usr.getUsrTOKEN();
        // A missing token is sent as an empty value; uid and ps go in exactly as UsrInfo returns
        // them.
        headers.put("token", token == null ? "" : token);
        if (withPassword) {
            headers.put("ps", usr.getUsrPS());
        }
        return headers;
    }

    private void refused(int state, JsonObject reply) {
        // The refusal is stored in both fields and in UsrInfo (state and error tip) before the
        // post, so listeners read matching values in their callback.
        errorMessage = JsonHelper.getAsString(reply, "msg");
        errorCode = JsonHelper.getAsInt(reply, "code");
        UsrInfo.Ins().setState(state);
        UsrInfo.Ins().setErrTips(errorMessage);
        String msg = errorMessage;
        notifyListeners(l -> l.onAct(false, msg));
    }

    /**
     * Posts the form to the data host. When the host can't be reached, the next host is tried
     * next time, the listeners hear onFailed and this returns null.
     */
    private JsonObject call(String path, Map<String, String> form) {
        try {
            // No headers are passed, so login and register are sent without the account's uid or
            // token.
            return JsonHelper.getAsObject(httpPost(HostUtil.Ins().getCurDataHost() + path, form, null));
        } catch (IOException e) {
            // Rotating the host here means the next request after this failure, from any caller,
            // goes to the next data host.
            HostUtil.Ins().switchNextDataHost();
            errorMessage = e.getMessage();
            errorCode = -1;
            UsrInfo.Ins().setState(-1);
            notifyListeners(OnSimpleActListener::onFailed);
            return null;
        }
    }

    /**
     * speedCheck iterates a copy of this set on the main thread, so a listener may remove itself
     * while it is being called.
     */
    private final Set<com.linklib.interfaces.OnSpeedListener> speedListeners = new LinkedHashSet<>();
    /**
     * -1 means no sample yet. startSpeedCheck resets it to -1, so the first tick after a start
     * always reports 0KB/s.
     */
    private long speedBytes = -1;
    private final Runnable speedCheck = new Runnable() {
        @Override
        public void run() {
            long bytes = android.net.TrafficStats.getTotalRxBytes();
            // Counts the bytes received since the last tick, in KiB for one second: 2,097,152 new
            // bytes give 2048KB/s. The first tick, or a counter that went down, gives 0KB/s.
            String speed = (speedBytes < 0 || bytes < speedBytes ? 0 : (bytes - speedBytes) / 1024) + "KB/s";
            speedBytes = bytes;
            for (com.linklib.interfaces.OnSpeedListener l : new ArrayList<>(speedListeners)) {
                l.onSpeed(speed);
            }
            // The runnable reschedules itself, so it keeps ticking until stopSpeedCheck removes
            // the pending post.
            mainHandler.postDelayed(this, 1000);
        }
    };

    public void addSpeedListener(com.linklib.interfaces.OnSpeedListener listener) {
        if (listener != null) {
            speedListeners.add(listener);
        }
    }

    public void delSpeedListener(com.linklib.interfaces.OnSpeedListener listener) {
        speedListeners.remove(listener);
    }

    /**
     * Tells the speed listeners the download speed every second (main thread) until stopped.
     */
    public void startSpeedCheck() {
        // Removing any pending tick first keeps a single tick chain running when start is called
        // twice.
        mainHandler.removeCallbacks(speedCheck);
        speedBytes = -1;
        mainHandler.post(speedCheck);
    }

    public void stopSpeedCheck() {
        mainHandler.removeCallbacks(speedCheck);
    }

    /**
     * Resolves a channel's video page to its stream through the data host and sends the stream
     * URL to the handler (msg 35).
     */
    public void parseYoutube(String pageUrl, Handler handler) {
        submit(() -> {
            try {
                String host = HostUtil.Ins().getCurDataHost();
                // The page URL is encoded into the query string, so its own ? and & characters
                // reach the host as part of the value.
                JsonObject reply = JsonHelper.getAsObject(httpGet(host + "/api/live/resolve?url="
                        + URLEncoder.encode(pageUrl, "UTF-8"), getHeaders(null, false)));
                String url = JsonHelper.getAsString(JsonHelper.getAsObject(reply, "data"), "url");
                if (url != null && !url.isEmpty()) {
                    // A relative URL is joined to the same host the request used, so /s/1.m3u8
                    // becomes host + /s/1.m3u8. When the data object has no url, the handler gets
                    // nothing.
                    com.linklib.utils.Utils.sendMsg(handler, url.startsWith("http") ? url : host + url, 35);
                }
            } catch (IOException e) {
                // A failure only moves to the next host; the handler gets no message and no
                // listener is told.
                HostUtil.Ins().switchNextDataHost();
            }
        });
    }

    public static String httpGet(String url, Map<String, String> headers) throws IOException {
        return request(url, null, headers);
    }

    public static String httpPost(String url, Map<String, String> form, Map<String, String> headers)
            throws IOException {
        // Builds a url-encoded body in the map's iteration order, and a null value is sent as
        // empty. For example, {user=a b, pwd=null} gives user=a+b&pwd=.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return request(url, body.toString(), headers);
    }

    /**
     * A null body means GET. Any body, even an empty one from an empty form, makes the request a
     * POST.
     */
    private static String request(String url, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 5 s to connect and 10 s for each read.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status of 400 or above throws IOException("HTTP n"), so callers handle a server
        // error like an unreachable host and switch to the next one.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The loop stops at end of stream, where read returns -1.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            // Runs even after the status throw, so the connection is always released.
            conn.disconnect();
        }
    }
}
