package account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.linklib.utils.JsonHelper;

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
    private static final String KEY_USER = "usr_account";
    private static final String KEY_PASSWORD = "usr_password";
    private static AccountClient instance;

    public volatile String errorMessage;
    public volatile int errorCode;
    private final Set<OnSimpleActListener> listeners = new LinkedHashSet<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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
        return executor.submit(task);
    }

    /**
     * Logs in with the stored account, or asks for a new one (state -3) when there is none.
     */
    public void reconnect(Context context, boolean manual) {
        String user = AppAdapter.getInstance().getStr(KEY_USER);
        String password = AppAdapter.getInstance().getStr(KEY_PASSWORD);
        if (user.isEmpty()) {
            UsrInfo.Ins().setState(-3);
            notifyListeners(l -> l.onAct(false, ""));
            return;
        }
        login(context, user, password, manual);
    }

    public void login(Context context, String user, String password, boolean manual) {
        submit(() -> {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("user", user);
            form.put("pwd", password);
            JsonObject reply = call("/api/login", form);
            if (reply == null) {
                return;
            }
            if (JsonHelper.getAsInt(reply, "code") != 0) {
                refused(-1, reply);
                return;
            }
            JsonObject data = JsonHelper.getAsObject(reply, "data");
            UsrInfo.Ins().setLogin(JsonHelper.getAsString(data, "sn"), JsonHelper.getAsString(data, "ps"),
                    JsonHelper.getAsString(data, "token"), data.get("token_expire").getAsLong(),
                    JsonHelper.getAsString(data, "expire"));
            AppAdapter.getInstance().saveStr(KEY_USER, user);
            AppAdapter.getInstance().saveStr(KEY_PASSWORD, password);
            errorMessage = "";
            errorCode = 0;
            String msg = JsonHelper.getAsString(reply, "msg");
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
                refused(-7, reply);
                return;
            }
            login(context, user, password, true);
        });
    }

    /**
     * The request headers that carry the signed-in account.
     */
    public Map<String, String> getHeaders(Context context, boolean withPassword) {
        Map<String, String> headers = new LinkedHashMap<>();
        UsrInfo usr = UsrInfo.Ins();
        headers.put("uid", usr.getUsrSN());
        String token = usr.getUsrTOKEN();
        headers.put("token", token == null ? "" : token);
        if (withPassword) {
            headers.put("ps", usr.getUsrPS());
        }
        return headers;
    }

    private void refused(int state, JsonObject reply) {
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
            return JsonHelper.getAsObject(httpPost(HostUtil.Ins().getCurDataHost() + path, form, null));
        } catch (IOException e) {
            HostUtil.Ins().switchNextDataHost();
            errorMessage = e.getMessage();
            errorCode = -1;
            UsrInfo.Ins().setState(-1);
            notifyListeners(OnSimpleActListener::onFailed);
            return null;
        }
    }

    public static String httpGet(String url, Map<String, String> headers) throws IOException {
        return request(url, null, headers);
    }

    public static String httpPost(String url, Map<String, String> form, Map<String, String> headers)
            throws IOException {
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

    private static String request(String url, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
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
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
