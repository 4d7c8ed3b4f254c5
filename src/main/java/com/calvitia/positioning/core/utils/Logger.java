/*
 * Static logging front end that finds its caller by walking the current thread's stack, then
 * builds a tag and a "(Class.java:line)" location from that frame and formats printf-style
 * arguments. The enabled flag gates most methods, and the verbose flag also gates the v-family.
 * The v-family and dStacktrace also skip callers listed through disableVerboseLogFromThisClass.
 * The e and wtf methods, and w with format arguments, run regardless of enabled. The wtf and
 * record methods hand exceptions, log lines and custom keys to FirebaseCrashlyticsReflect.
 */
package com.calvitia.positioning.core.utils;

import android.util.Pair;

import java.util.HashSet;
import java.util.Set;

public class Logger {
  static private boolean enabled = true;
  static private boolean verbose = true;
  /**
   * Holds fully qualified class names as they appear in stack frames, not the tags built by
   * formatCaller.
   */
  static private final Set<String> disabledTags = new HashSet<>();


  // With stacktrace
  static public void v(String message) {
    if (!enabled || !verbose) return;
    Pair<String, Integer> caller = callerInfo();
    if (disabledTags.contains(caller.first)) return;
    Pair<String, String> classPlusLine = formatCaller(caller);
    getStackTraceInfo(classPlusLine);
  }

  /**
   * Example: caller ("x.y.z.Foo$Bar", 42) gives the tag suffix "?" because the second segment is
   * not the one checked below, and the location "(Foo.java:42)". The third package segment becomes
   * the suffix only when the second segment matches that literal.
   */
  static private Pair<String, String> formatCaller(Pair<String, Integer> caller) {
    String name = caller.first;
    int line = caller.second;
    // A class with no package yields a single segment, so mappType stays "?".
    String[] classArr = name.split("\\.");
    String justClassName = classArr[classArr.length - 1];
    String mappType = "?";
    if (classArr.length > 2) {
      if (classArr[1].equals("calvitia")) {
        mappType = classArr[2];
      }
    }
    // Drops inner and anonymous class suffixes so the location names the enclosing source file.
    classArr = justClassName.split("\\$");
    justClassName = classArr[0];

    return new Pair<>("LOGMAPSTED/" + mappType, "(" + justClassName + ".java:" + line + ")");
  }

  // Verbose logging with formatted strings
  static public void vv(String format, Object... args) {
    if (!enabled || !verbose) return;
    Pair<String, Integer> caller = callerInfo();
    if (disabledTags.contains(caller.first)) return;
    Pair<String, String> callerTag = formatCaller(caller);
    format(format, args);
    getStackTraceInfo(callerTag);

  }

  static public void vvStacktrace(String message) {
    if (!enabled || !verbose) return;
    Pair<String, Integer> caller = callerInfo();
    if (disabledTags.contains(caller.first)) return;
    getStackTraceInfo(formatCaller(caller));
  }

  // With stacktrace, formatted strings
  static public void v(String format, Object... args) {
    if (!enabled || !verbose) return;
    Pair<String, Integer> caller = callerInfo();
    if (disabledTags.contains(caller.first)) return;
    Pair<String, String> callerTag = formatCaller(caller);
    String message = format(format, args);
    getStackTraceInfo(callerTag);
  }

  static public void vStacktrace(String message) {
    if (!enabled || !verbose) return;
    Pair<String, Integer> caller = callerInfo();
    if (disabledTags.contains(caller.first)) return;
    Pair<String, String> classPlusLine = formatCaller(caller);
    getStackTraceInfo(classPlusLine);
  }

  static public void dStacktrace(String message) {
    if (!enabled) return;
    Pair<String, Integer> caller = callerInfo();
    if (disabledTags.contains(caller.first)) return;
    Pair<String, String> classPlusLine = formatCaller(caller);
    getStackTraceInfo(classPlusLine);
  }

  static public void i(String message) {
    if (!enabled) return;
    // i and d check only enabled; they ignore both verbose and disabledTags.
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
    getStackTraceInfo(classPlusLine);
  }

  static public void i(String format, Object... args) {
    if (!enabled) return;
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
    String message = format(format, args);
    getStackTraceInfo(classPlusLine);
  }

  static public void d(String message) {
    if (!enabled) return;
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
    String callingClassName = classPlusLine.first;
    String caller = classPlusLine.second;
    // The text passed on is "(Class.java:line):message", under the tag built by formatCaller.
    debugLog(callingClassName, caller + ":" + message);
  }

  static public void d(String format, Object... args) {
    if (!enabled) return;
    Pair<String, Integer> caller = callerInfo();
    String message = format(format, args);
    Pair<String, String> classPlusLine = formatCaller(caller);
    String callingClassName = classPlusLine.first;
    String callerInfo = classPlusLine.second;
    debugLog(callingClassName, callerInfo + ":" + message);
  }

  /**
   * A malformed format or an argument mismatch prints the stack trace and returns an empty string
   * instead of throwing into the caller.
   */
  static private String format(String text, Object... args) {
    try {
      return String.format(text, args);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return "";
  }

  static public void debugLog(String classTag, String message) {
    // A null message throws on length(), and the empty catch swallows it.
    try {
      int MAX_LOG = 3000;
      if (message.length() > MAX_LOG) {
        // Split long messages into chunks of MAX_LOG characters
        int chunkCount = ((message.length() + MAX_LOG) - 1) / MAX_LOG;
        String[] chunks = new String[chunkCount];
        for (int i = 0; i < chunkCount; i++) {
          int beginIndex = i * MAX_LOG;
          int endIndex = Math.min(message.length(), beginIndex + MAX_LOG);
          chunks[i] = message.substring(beginIndex, endIndex);
        }

      }
    } catch (Exception e) {
    }
  }

  static public void w(String message) {
    if(!enabled) return;
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
  }

  static public void w(Throwable exception, String message) {
    if(!enabled) return;
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
  }

  static public void w(String format, Object... args) {
    String message = format(format, args);
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
  }

  static public void w(Throwable exception, String format, Object... args) {
    if(!enabled) return;
    String message = format(format, args);
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
  }

  static public void e(String message) {
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
  }

  static public void e(Throwable exception, String message) {
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
  }

  static public void e(String format, Object... args) {
    String message = format(format, args);
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
  }

  static public void e(Throwable exception, String format, Object... args) {
    String message = format(format, args);
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
  }

  /**
   * The message is wrapped in a new Exception so it can be recorded without a thrown exception. It
   * reaches Crashlytics only if FirebaseCrashlyticsReflect.init kept an instance.
   */
  static public void wtf(String message) {
    Exception exception = new Exception(message);
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
    recordException(exception);
  }

  static public void wtf(Throwable exception, String message) {
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
    recordException(exception);
  }

  static public void wtf(String format, Object... args) {
    String message = format(format, args);
    Exception exception = new Exception(message);
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
    recordException(exception);
  }

  /**
   * Only the given exception is recorded; the formatted message is not attached to it.
   */
  static public void wtf(Throwable exception, String format, Object... args) {
    String message = format(format, args);
    Pair<String, String> classPlusLine = formatCaller(callerInfo());
    recordException(exception);
  }

  static public void recordException(Throwable exception) {
    FirebaseCrashlyticsReflect.recordException(exception);
  }

  static public void recordLog(String log) {
    FirebaseCrashlyticsReflect.log(log);
  }

  static public void recordCustomKey(String key, String value) {
    FirebaseCrashlyticsReflect.setCustomKey(key, value);
  }

  // Finds the first stack frame outside the logging classes; falls back to frame 4
  static private Pair<String, Integer> callerInfo() {
    // The scan checks at most frames 2 through 9. If all of them belong to logging classes, index
    // 4 is used.
    StackTraceElement[] nSE = Thread.currentThread().getStackTrace();
    int minimum = nSE.length;
    if (nSE.length > 10) minimum = 10;
    int usePlace = 4;
    for (int i = 2; i < minimum; i++) {
      StackTraceElement nC = nSE[i];
      // This is substring matching, so a caller class whose name merely contains one of these
      // words, such as MyLoggerTest, is also skipped.
      if (!(nC.getClassName().contains("LogHelper") || nC.getClassName().contains("Logger") || nC.getClassName().contains("LogTime"))) {
        usePlace = i;
        break;
      }
    }
    return new Pair<String, Integer>(nSE[usePlace].getClassName(), nSE[usePlace].getLineNumber());
  }

  static private String getStackTraceInfo(Pair<String, String> callerInfo) {
    String callingMethodName = callerInfo.second;
    return (callingMethodName);
  }

  /**
   * The tag must be the caller's raw frame class name, such as "x.y.z.Foo". Calls from Foo$1 would
   * not match it. Entries are never removed.
   */
  static public void disableVerboseLogFromThisClass(String tag) {
    disabledTags.add(tag);
  }

}
