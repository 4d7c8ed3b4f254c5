/*
 * Measures elapsed wall-clock milliseconds between named start and end calls, keyed by a string or
 * by an enum constant's name, through one shared instance. start records the time only if the key
 * has no pending timer, and forceStart always overwrites it. end removes the timer and returns the
 * span. Only getInstance is synchronized; the timer map has no locking.
 */
package com.calvitia.positioning.core.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LogTime {

  private static LogTime instance;

  private final Map<String, Long> timers = new HashMap<>();

  private long timeoutMillis = 5000L;

  public static synchronized LogTime getInstance() {
    if (instance == null) {
      instance = new LogTime();
    }
    return instance;
  }

  public Ref start(LogTimeKey timeKey) {
    return start(timeKey.name());
  }

  /**
   * A null key gets a random UUID, so the returned Ref can still end it. An existing key keeps its
   * first start time: start at 1000 ms, start again at 1500 ms and end at 2000 ms returns 1000.
   */
  public Ref start(String timeKey) {
    Long start = timers.get(timeKey);
    if (start == null) {
      if (timeKey == null) {
        timeKey = UUID.randomUUID().toString();
      }
      timers.put(timeKey, System.currentTimeMillis());
    }
    return new Ref(timeKey);
  }

  public Ref forceStart(LogTimeKey timeKey) {
    return forceStart(timeKey.name());
  }

  public Ref forceStart(String timeKey) {
    timers.put(timeKey, System.currentTimeMillis());
    return new Ref(timeKey);
  }

  public long end(LogTimeKey timeKey) {
    return end(timeKey.name());
  }

  public long end(String timeKey) {
    if (!timers.containsKey(timeKey)) {
      // -1 means no running timer for this key, which includes a second end for the same key.
      return -1;
    }
    Number start = timers.get(timeKey);
    long timeSpent = -1;
    if (start != null) {
      timeSpent = System.currentTimeMillis() - start.longValue();
    }
    timers.remove(timeKey);

    if (timeSpent <= timeoutMillis) {
      Long.valueOf(timeSpent / 1000);
    } else {
      Long.valueOf(timeSpent / 1000);
      Long.valueOf(timeoutMillis / 1000);
    }
    return timeSpent;
  }

  public static class Ref {

    private final String key;

    public Ref(String key) {
      this.key = key;
    }

    public String getKey() {
      return key;
    }

    /**
     * The measured span is discarded here; call LogTime.end directly to get it.
     */
    public void end() {
      LogTime.getInstance().end(key);
    }
  }

  public enum LogTimeKey {
    CHECK_APP_UPDATE,
    CHECK_LICENSE,
    GET_PROPERTY,
    CORE_SDK_INITIALIZE,
    MAP_SDK_INITIALIZE,
    CORE_PLUS_MAP_PLUS_MAPUI_SDK_INITIALIZE,
  }
}
