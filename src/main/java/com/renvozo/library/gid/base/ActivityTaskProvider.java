/*
 * Turns page lifecycle reports into app-wide state changes; each report arrives as an insert call
 * to a create, start, stop or destroy path with a "pid:type" key. Each report calls into the
 * shared NestedIntStore, builds a LifecycleState from the sizes and values read around that call,
 * and feeds it to the shared ActivityStateTracker. The tracker's result goes through
 * dispatchStateChange and, on a known transition, out as notifyChange on the "notify" URI. The
 * caller gets back a "return" URI carrying the same four figures. Deferred stops occupy a single
 * pendingDelayRunnable slot guarded by the provider's monitor.
 */
package com.renvozo.library.gid.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import gid.ActivityStateTracker;
import gid.LifecycleState;
import gid.NestedIntStore;
import gid.ProviderUris;
import gid.Log2;

import scheduler.TaskScheduler;

/*
* 在收到页面不可见时延迟存放当前的 Runnable，并在下一次 onStart/onDestroy 前提前执行。
* */
public final class ActivityTaskProvider extends ContentProvider {

    private static final String TAG = "ActivityTaskProvider";

    /**
     * Match codes for the four lifecycle paths that insert dispatches on.
     */
    private static final int CREATE_CODE = 1;
    private static final int DESTROY_CODE = 2;
    private static final int START_CODE = 3;
    private static final int STOP_CODE = 4;

    public final UriMatcher uriMatcher;

    /**
     * These fields are static, so all provider instances in the process share them together with
     * appState.
     */
    public static final NestedIntStore stateCalculator = new NestedIntStore();
    public static final ActivityStateTracker stateManager = new ActivityStateTracker();

    /**
     * Holds the last app state passed to dispatchStateChange. It starts at 0, so the first change
     * to 1 notifies action 101.
     */
    public static int appState = 0;

    /**
     * Holds at most one deferred stop. A newer PageInvisibleDelayRunnable replaces the older one,
     * which then finds itself superseded and does nothing when run.
     */
    public Runnable pendingDelayRunnable = null;

    public ActivityTaskProvider() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    public final void notifyStateChanged(int action) {
        Context context = getContext();
        if (context == null) return;

        // Builds the provider's "notify" URI with key set to the action, for example key=102. A
        // failure in notifyChange is only printed, never thrown.
        Uri notifyUri = Uri.parse(ProviderUris.buildUri(getContext(), "notify"))
                .buildUpon()
                .appendQueryParameter("key", String.valueOf(action))
                .build();

        try {
            context.getContentResolver().notifyChange(notifyUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreate() {
        Log.i(TAG, "On Create with pid:" + android.os.Process.myPid());
        // Registers every path under the authority that ProviderUris gives for this context.
        // Returning true tells the platform the provider started.
        String authority = ProviderUris.getAuthority(getContext());

        uriMatcher.addURI(authority, "create", CREATE_CODE);
        uriMatcher.addURI(authority, "destroy", DESTROY_CODE);
        uriMatcher.addURI(authority, "start", START_CODE);
        uriMatcher.addURI(authority, "stop", STOP_CODE);

        uriMatcher.addURI(authority, "crash", 5);

        uriMatcher.addURI(authority, "setStartSource", 6);
        uriMatcher.addURI(authority, "setAutoEventParams", 7);

        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return -2;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override

    public Uri insert(Uri uri, ContentValues values) {
        // The code from uriMatcher selects the handler below. Anything other than the four
        // lifecycle codes throws UnsupportedOperationException.
        int result = uriMatcher.match(uri);
        Log2.logDebugf(TAG, "OnAction:%s with:%s", result, uri);

        // The key must be "pid:type" with two integers; for example, "4321:98765" gives pid 4321
        // and type 98765. A missing part or non-numeric text throws before the store is touched.
        String key = uri.getQueryParameter("key");
        String[] pidAndType = key.split(":");

        final int pid = Integer.parseInt(pidAndType[0]);
        final int type = Integer.parseInt(pidAndType[1]);

        switch (result) {
            case CREATE_CODE:
                return onCreateAction(pid, type, values);

            case START_CODE:
                return onStartAction(pid, type, values);

            case STOP_CODE:
                return onStopAction(pid, type, values);

            case DESTROY_CODE:
                return onDestroyAction(pid, type, values);

            default:
                throw new UnsupportedOperationException("Unsupported URL " + uri);
        }
    }

    public final Uri onCreateAction(int pid, int typeHashCode, ContentValues values) {
        // 记录Create时的数据
        int prevSize = stateCalculator.totalSize();
        // Calls putAndGetPrevious with 1 for this pid and type. The previous value it returns,
        // plus the total sizes read before and after, feed both the LifecycleState and the result
        // URI.
        int prevState = stateCalculator.putAndGetPrevious(pid, typeHashCode, 1, 0);
        int nodeSize = stateCalculator.totalSize();
        LifecycleState state = createStateRecord(prevSize, nodeSize, prevState, 1);

        dispatchStateChange(stateManager.onForegroundEntered(state));

        return buildResultUri(prevSize, nodeSize, prevState, 1);
    }

    public final Uri onStartAction(int pid, int typeHashCode, ContentValues values) {
        int prevSize = stateCalculator.totalSize();
        int prevState = stateCalculator.putAndGetPrevious(pid, typeHashCode, 2, 0);
        int nodeSize = stateCalculator.totalSize();
        // 记录数值变化
        LifecycleState state = createStateRecord(prevSize, nodeSize, prevState, 2);

        // Starting a page flushes any delayed stop first, so a pending page switch is settled
        // before this start is dispatched.
        runPendingRunnable("onStart");
        dispatchStateChange(stateManager.onActivityStarted(state));
        return buildResultUri(prevSize, nodeSize, prevState, 2);
    }

    public final Uri onStopAction(int pid, int typeHashCode, ContentValues values) {
        int prevSize = stateCalculator.totalSize();
        // Size and state are read before any deferral, so the record reflects the store at the
        // moment of the stop even when it is dispatched later.
        int prevState = stateCalculator.putAndGetPrevious(pid, typeHashCode, 1, 0);
        int nodeSize = stateCalculator.totalSize();

        LifecycleState state = createStateRecord(prevSize, nodeSize, prevState, 1);
        // 切换页面时的状态
        // When the manager is in state 1, the stop is deferred through the scheduler instead of
        // dispatched at once; a following start or destroy runs it early.
        if (stateManager.state == 1) {
            // 是切换页面，延迟推送。
            Log2.logInfof(TAG, "PageInvisibleDelayRunnable submit with:[%s]", state);

            PageInvisibleDelayRunnable runnable = new PageInvisibleDelayRunnable(state);
            TaskScheduler.getInstance().submit(runnable);
        } else {
            // 推送
            dispatchStateChange(stateManager.onActivityStopped(state));
        }

        return buildResultUri(prevSize, nodeSize, prevState, 1);
    }

    public final Uri onDestroyAction(int pid, int typeHashCode, ContentValues values) {
        int prevSize = stateCalculator.totalSize();
        // Destroy calls takeValue rather than putAndGetPrevious, and reports nowState 0.
        int prevState = stateCalculator.takeValue(pid, typeHashCode, 0);
        int nodeSize = stateCalculator.totalSize();

        // A deferred stop is flushed before onForegroundLeft, so its state change is dispatched
        // ahead of the destroy's.
        runPendingRunnable("onDestroy");

        LifecycleState state = createStateRecord(prevSize, nodeSize, prevState, 0);
        dispatchStateChange(stateManager.onForegroundLeft(state));

        return buildResultUri(prevSize, nodeSize, prevState, 0);
    }

    /**
     * The unlocked null check skips locking when nothing is pending. The second read under the
     * lock covers another thread having already run or replaced the runnable.
     */
    public final void runPendingRunnable(String from) {
        // 任务待定，且任务被执行时
        if (pendingDelayRunnable != null) {
            synchronized (this) {
                // 双重检查
                Runnable cache = pendingDelayRunnable;
                if (cache != null) {
                    // 取消任务执行
                    TaskScheduler.getInstance().cancel(cache);
                    Log2.logInfof(TAG, "PageInvisibleDelayRunnable ahead with:[%s]", from);
                    cache.run();
                }
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Maps the previous and new app state to an action. The same state gives 0 and no
     * notification. The known transitions are 0 to 1 (101), 1 to 2 (102), 2 to 1 (103) and 1 to 0
     * (104). Any other pair, such as 0 to 2, gives -1, which is logged as an error and not
     * notified. appState is updated before the action is chosen.
     */
    public final synchronized void dispatchStateChange(int curApp) {
        int preState = appState;
        appState = curApp;

        final int action;
        if (curApp == preState) {
            action = 0;
        } else if (preState == 0 && curApp == 1) {
            action = 101; // 出现
        } else if (preState == 1 && curApp == 2) {
            action = 102; // 到前台
        } else if (preState == 2 && curApp == 1) {
            action = 103; // 返回时
        } else if (preState == 1 && curApp == 0) {
            action = 104; // 消失
        } else {
            action = -1;
        }

        if (action == -1) {
            Log2.logErrorf(TAG, "App ChangedState calculate warring with:[%s, %s]", preState, curApp);
        } else {
            Log2.logDebugf(TAG, "App ChangedState with:[%s, %s]->[%s]", preState, curApp, action);
            if (action != 0) {
                notifyStateChanged(action);
            }
        }
    }

    /**
     * Holds one deferred stop record. Constructing it claims the pending slot, and run()
     * dispatches the stop only if it still owns that slot.
     */
    public class PageInvisibleDelayRunnable implements Runnable {

        public final LifecycleState stateRecord;

        public PageInvisibleDelayRunnable(LifecycleState stateRecord) {
            this.stateRecord = stateRecord;
            // 开始执行，挂载在Cache中
            synchronized (ActivityTaskProvider.this) {
                pendingDelayRunnable = this;
            }
        }

        @Override
        public void run() {
            synchronized (ActivityTaskProvider.this) {
                // Clearing the slot under the lock means a later runPendingRunnable finds nothing
                // to run, so each deferred stop is dispatched at most once.
                Runnable current = pendingDelayRunnable;
                // 判断当前是否还是自己
                if (current != this) {
                    Log2.logWarn(TAG, "PageInvisibleDelayRunnable cancel:[Cache isn't self!]");
                    return;
                }
                pendingDelayRunnable = null;
            }
            Log2.logDebugf(TAG, "PageInvisibleDelayRunnable real operation:[%s]", stateRecord);
            // Passes the captured record to the static stateManager, then dispatches the result
            // just as an immediate stop would.
            int state = ActivityTaskProvider.getStateManager().onActivityStopped(stateRecord);
            forwardStateChange(ActivityTaskProvider.this, state);
        }
    }

    /**
     * For example, prevSize 2, nowSize 3, prevState 0 and nowState 1 give the "return" URI with
     * query prevSize=2&nowSize=3&prevState=0&nowState=1.
     */
    public final Uri buildResultUri(int prevSize, int nodeSize, int prevState, int nowState) {
        return Uri.parse(ProviderUris.buildUri(getContext(), "return"))
                .buildUpon()
                .appendQueryParameter("prevSize", String.valueOf(prevSize))
                .appendQueryParameter("nowSize", String.valueOf(nodeSize))
                .appendQueryParameter("prevState", String.valueOf(prevState))
                .appendQueryParameter("nowState", String.valueOf(nowState)).build();
    }

    public final LifecycleState createStateRecord(int prevSize, int nodeSize, int prevState, int nowState) {
        return new LifecycleState(prevSize, nodeSize, prevState, nowState);
    }

    public static ActivityStateTracker getStateManager() {
        return stateManager;
    }

    /**
     * Static bridge that the inner runnable uses to reach dispatchStateChange on its provider.
     */
    public static void forwardStateChange(ActivityTaskProvider provider, int curApp) {
        provider.dispatchStateChange(curApp);
    }

    public static Runnable getPendingDelayRunnable(ActivityTaskProvider provider) {
        return provider.pendingDelayRunnable;
    }

    public static Runnable setPendingDelayRunnable(ActivityTaskProvider provider, Runnable runnable) {
        return provider.pendingDelayRunnable = runnable;
    }
}
