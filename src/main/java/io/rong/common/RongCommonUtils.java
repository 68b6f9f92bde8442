/*
 * Process-wide helpers for the messaging layer: finding and caching the current process name,
 * checking app key format, screening outgoing messages before sending, and joining lists into
 * comma-separated strings. getProcessName tries three sources in turn and stores the result in a
 * static field that later calls share. Rejections are logged at debug level through RemoteLog.
 */
package io.rong.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ExpansionEntry;
import io.rong.imlib.model.Message;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RongCommonUtils
{
  private static final String TAG = "io.rong.common.h";
  /**
   * App keys longer than 20 characters are rejected.
   */
  private static int maxAppKeyLength = 20;

  private static Context appContext = null;
  /**
   * Cached process name; once it is non-empty, later calls return it without any lookup.
   */
  private static String processName = null;

  public static Context getAppContext() {
    return appContext;
  }

  /**
   * A null context returns the cached value, possibly null, without any lookup. Otherwise it tries
   * Application.getProcessName on API 28 and up, then reflection, then a pid match against running
   * processes. Each attempt overwrites the cache even with null, so if all of them fail, null is
   * stored and the next call with a context tries again.
   */
  public static String getProcessName(Context ctx) {
    if (ctx == null) {
      return processName;
    }
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }

    processName = getProcessNameApi28();
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }

    processName = getProcessNameByReflection();
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }

    processName = getProcessNameFromActivityManager(ctx);
    return processName;
  }

  /**
   * Finds the running-process entry whose pid equals this process's pid. Returns null if the
   * service or the list is unavailable or no entry matches.
   */
  private static String getProcessNameFromActivityManager(Context ctx) {
    if (ctx == null) {
      return null;
    }

    int pid = android.os.Process.myPid();
    ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager != null) {
      List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
      if (processInfoList != null) {
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
          if (processInfo.pid == pid) {
            return processInfo.processName;
          }
        }
      }
    }
    return null;
  }

  private static String getProcessNameByReflection() {
    String processName = null;
    try {
      // Passing false loads ActivityThread without running its static initializers.
      Class clazz = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
      Method currentProcessName = clazz.getDeclaredMethod("currentProcessName");

      currentProcessName.setAccessible(true);
      // currentProcessName is static, so it is invoked with a null receiver. Any Throwable, or a
      // result that is not a String, leaves null.
      Object obj = currentProcessName.invoke(null);
      if ((obj instanceof String)) {
        processName = (String)obj;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return processName;
  }

  private static String getProcessNameApi28() {
    // Build.VERSION_CODES.P is API 28, where Application.getProcessName first exists.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      return null;
    }
    return Application.getProcessName();
  }

  /**
   * The anchored pattern requires the whole key to be ASCII letters or digits, and its length must
   * be at most maxAppKeyLength. For example, "abc123" passes, "abc-123" fails, and a 21-character
   * key fails. An empty or null key is logged and rejected.
   */
  public static boolean isValidAppKey(String appKey)
  {
    if (TextUtils.isEmpty(appKey)) {
      io.rong.common.rlog.RemoteLog.debug(TAG, "appKey is empty!");
      return false;
    }

    Pattern pattern = Pattern.compile("^[a-z0-9A-Z]+$");
    Matcher matcher = pattern.matcher(appKey);

    return (matcher.find()) && (appKey.length() <= maxAppKeyLength);
  }

  /**
   * Checks run in order and the first failure wins, so only that reason is logged. The null check
   * must come first because the later branches call getters on the message. The result is null
   * only when every basic field passes and MessageValidator.validate also returns null.
   */
  public static IRongCoreEnum.CoreErrorCode filterSendMessage(Message message)
  {
    IRongCoreEnum.CoreErrorCode errCode = null;
    String filterMsg = "";

    if (message == null) {
      errCode = IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR;
      filterMsg = "filterSendMessage : message can't be null!";
    } else if (message.getConversationType() == null) {
      errCode = IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR;
      filterMsg = "filterSendMessage : conversation type can't be null!";
    } else if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
      errCode = IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR;
      filterMsg = "filterSendMessage : conversation type can't be system!";
    } else if (TextUtils.isEmpty(message.getTargetId())) {
      errCode = IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR;
      filterMsg = "filterSendMessage : targetId can't be null!";
    } else if (message.getContent() == null) {
      errCode = IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR;
      filterMsg = "filterSendMessage : content can't be null!";
    } else {
      // further checks on a message whose basic fields are valid
      errCode = MessageValidator.validate(message) != null ? MessageValidator.validate(message) : null;
    }

    // The validator branch never sets filterMsg, so its errors are returned without being logged
    // here.
    if (!TextUtils.isEmpty(filterMsg)) {
      io.rong.common.rlog.RemoteLog.debug(TAG, filterMsg);
    }
    return errCode;
  }

  /**
   * Renders each entry as first;second;third and separates entries with commas, so entries (a,b,c)
   * and (d,e,f) give "a;b;c,d;e;f". A null field appears as "null". A null or empty list gives
   * null.
   */
  public static String joinMessageExpansions(List<ExpansionEntry> messageExpansions)
  {
    if ((messageExpansions == null) || (messageExpansions.size() == 0)) {
      return null;
    }
    List listExpansions = new ArrayList(messageExpansions);
    StringBuilder stringBuilder = new StringBuilder();
    Iterator iterator = listExpansions.iterator();

    while (iterator.hasNext()) {
      ExpansionEntry expansion = (ExpansionEntry)iterator.next();
      stringBuilder.append(expansion.first).append(";").append(expansion.second).append(";").append(expansion.third).append(",");
    }
    String tmp = stringBuilder.toString();

    // The list is non-empty here, so there is always a trailing comma to remove.
    return tmp.substring(0, tmp.length() - 1);
  }

  /**
   * ["x","y"] gives "x,y". Commas inside elements are not escaped. A null or empty list gives
   * null.
   */
  public static String joinStrings(List<String> stringList) {
    if ((stringList == null) || (stringList.size() == 0)) {
      return null;
    }
    StringBuilder stringBuilder = new StringBuilder();
    Iterator<String> iterator = stringList.iterator();

    while (iterator.hasNext()) {
      String string = iterator.next();
      stringBuilder.append(string).append(",");
    }
    String tmp = stringBuilder.toString();

    return tmp.substring(0, tmp.length() - 1);
  }
}
