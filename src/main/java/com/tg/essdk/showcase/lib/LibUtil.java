/*
 * Holds one shared object that wraps LibES calls: the login and stream handles, the static flag
 * that AvcSurfaceView reads on every frame, and a single-thread executor for logins. doLogin wraps
 * a LoginTask in a FutureTask stored in loginFuture. get and cancel act on that latest future, so
 * doLogin must have run first. The login result is posted to the main thread through mainHandler,
 * while GPS upload and stream calls run synchronously on the caller's thread. finish shuts the
 * executor down, destroys LibES and clears the instance so the next getInstance builds a fresh
 * one.
 */
package com.tg.essdk.showcase.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.tg.libes.LibES;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LibUtil {
    private static LibUtil instance;
    private ExecutorService executor;
    private Handler mainHandler;
    /**
     * -1 means not logged in; login() logs out any other value before logging in again.
     */
    private int loginHandle = -1;
    private int streamHandle = -1;
    private FutureTask<Integer> loginFuture;
    /**
     * Static, so its value outlives finish() and is seen by any later instance.
     */
    public static boolean isSendStream = false;

    private LibUtil() {
        // One worker thread, so logins run one at a time in the order submitted.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static LibUtil getInstance() {
        if (instance == null) {
            synchronized (LibUtil.class) {
                instance = new LibUtil();
            }
        }
        return instance;
    }

    /**
     * Acts on the most recent login only. Before any doLogin, loginFuture is null and this throws
     * a NullPointerException.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return loginFuture.cancel(mayInterruptIfRunning);
    }

    public <E> void doLogin(E param, TaskCallback callback) {
        loginFuture = new FutureTask<>(new LoginTask<>(1, param, callback));
        executor.execute(loginFuture);
    }

    /**
     * Runs on the calling thread, and the callback receives the return code there, unlike doLogin
     * which reports on the main thread.
     */
    public void doUploadGPS(int latitude, int longitude, int ext, TaskCallback callback) {
        int ret = LibES.getExistingInstance().TGES_UpdateGpsInfo(loginHandle, latitude, longitude, ext);
        if (callback != null) callback.onPostExecute(ret);
    }

    @Override
    protected void finalize() throws Throwable {
        finish();
        super.finalize();
    }

    /**
     * Gives a running login up to 1000 ms to finish, then interrupts it. The same happens if the
     * wait itself is interrupted.
     */
    public void finish() {
        executor.shutdown();
        try {
            boolean loop = executor.awaitTermination(1000, TimeUnit.MILLISECONDS);
            if (!loop) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
        LibES.getInstance().destory();
        instance = null;
        System.gc();
    }

    public final Integer get() throws InterruptedException, ExecutionException {
        return loginFuture.get();
    }

    public final Integer get(long timeout, TimeUnit unit)
        throws InterruptedException, ExecutionException, TimeoutException {
        return loginFuture.get(timeout, unit);
    }

    public int getLoginHandle() {
        return loginHandle;
    }

    public boolean getSendStream() {
        return isSendStream;
    }

    public int getStreamHandle() {
        return streamHandle;
    }

    /**
     * Uses whatever handle setStreamHandle last stored, which is -1 before it has been called.
     */
    public void sendRealStream(byte[] data, int res, int type, int headerSize, int sequence, long timestamp) {
        LogUtil.i("streamHandle = " + streamHandle);
        LibES.getExistingInstance().TGES_SendRealStream(streamHandle, data, res, type, headerSize, sequence, timestamp);
    }

    public void setLoginHandle(int loginHandle) {
        this.loginHandle = loginHandle;
    }

    public void setSendStream(boolean isSend) {
        isSendStream = isSend;
    }

    public void setStreamHandle(int streamHandle) {
        this.streamHandle = streamHandle;
    }

    public void stopRealStream() {
        LibES.getExistingInstance().TGES_StopSendRealStream(streamHandle);
    }

    /**
     * Only type 1 is handled; any other type leaves result null, and null is what the callback and
     * future receive.
     */
    private class LoginTask<E> implements Callable {
        private int type;
        private E param;
        private Integer result;
        private TaskCallback callback;

        public LoginTask(int type, E param, TaskCallback callback) {
            this.type = type;
            this.param = param;
            this.callback = callback;
        }

        public Integer runTask() throws Exception {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            switch (type) {
                case 1:
                    result = login((LoginReq) param);
                    break;
            }
            // Posted to the main looper so the callback runs on the UI thread; the same result is
            // also returned to the FutureTask.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onPostExecute(result);
                }
            });
            return result;
        }

        /**
         * Stores whatever TGES_Login returns as the new login handle, replacing the one logged out
         * above.
         */
        public Integer login(LoginReq param) {
            if (loginHandle != -1) {
                LibES.getInstance().TGES_Logout(loginHandle);
                loginHandle = -1;
            }

            int loginRet = LibES.getInstance().TGES_Login(param.getServerIP(),
                param.getServerPort(), param.getSzUsername(), param.getSzPwd(),
                param.getLlNodeId(), param.getCallback(), param.getStreamCallback());
            LogUtil.i("ES/LibUtil", String.format(Locale.getDefault(), "登录句柄===>%d", loginRet));
            setLoginHandle(loginRet);
            return loginRet;
        }

        @Override
        public Object call() throws Exception {
            return runTask();
        }
    }
}
