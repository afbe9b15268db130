/*
 * Detects a stalled main thread with a background thread that posts a reset task to the main
 * Looper and then sleeps. If the task has not run when the sleep ends, the main thread is taken as
 * blocked. elapsedTime and anrReported are shared between the two threads, and the reset task's
 * lock guards the check-and-add of elapsedTime against its reset. The chained setters should be
 * called before start(), since run() reads those plain fields on every pass. getInstance lazily
 * creates and returns one instance.
 */
package com.brimemex.android.library.crashsdk.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.brimemex.android.library.crashsdk.logger.Logger;

public final class ANRWatchDog extends Thread {
  private static ANRWatchDog instance;

  public static synchronized ANRWatchDog getInstance() {
    if(instance==null){
      instance = new ANRWatchDog();
    }
    return instance;
  }

  public interface ANRListener {
    void onAnr(ANRError error);
  }

  public interface InterruptionListener {
    void onInterrupted(InterruptedException exception);
  }

  public interface DelayPolicy {
    long getDelay(long timeSinceBaseEvent);
  }

  /**
   * The default listener rethrows the error on the watchdog thread, which ends run(). ANRError is
   * unchecked, since it is thrown without a throws clause.
   */
  private static final ANRListener throwingHandler = new ANRListener() {
    @Override
    public void onAnr(ANRError error) {
      throw error;
    }
  };
  private static final DelayPolicy zeroDelayPolicy = new DelayPolicy() {
    @Override
    public long getDelay(long delay) {
      return 0;
    }
  };
  private static Logger logger = Logger.forTag("ANRWatchDog");
  private static final InterruptionListener logInterruptHandler = new InterruptionListener() {
    @Override
    public void onInterrupted(InterruptedException exception) {
      logger.debug("ANRWatchdog\uff1a"+"Interrupted: " + exception.getMessage());
    }
  };

  private int timeoutMillis;
  private ANRListener anrListener = throwingHandler;
  private DelayPolicy delayPolicy = zeroDelayPolicy;
  private InterruptionListener interruptionListener = logInterruptHandler;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private volatile long elapsedTime = 0;
  private volatile boolean anrReported = false;
  private boolean reportWhileDebugged = true;
  private String logPrefix = "";
  private boolean dumpAllThreads = false;

  /**
   * Runs on the main thread. synchronized (this) locks this Runnable, the same object run() locks,
   * so a reset cannot land between reading elapsedTime and adding to it.
   */
  private final Runnable resetTask = new Runnable() {
    @Override public void run() {
      synchronized (this) {
        elapsedTime = 0;
      }
      anrReported = false;
    }
  };

  private ANRWatchDog() {
    this(5000);
  }

  private ANRWatchDog(int timeoutMillis) {
    super("ANR-WatchDog");
    this.timeoutMillis = timeoutMillis;
  }

  public ANRWatchDog setANRListener(ANRListener listener) {
    // A null listener restores the default handler rather than leaving the field empty.
    anrListener = (listener == null) ? throwingHandler : listener;
    return this;
  }

  public ANRWatchDog setDelayPolicy(DelayPolicy policy) {
    delayPolicy = (policy == null) ? zeroDelayPolicy : policy;
    return this;
  }

  public ANRWatchDog setInterruptionListener(InterruptionListener listener) {
    interruptionListener = (listener == null) ? logInterruptHandler : listener;
    return this;
  }

  public ANRWatchDog setTimeoutMillis(int timeoutMillis) {
    this.timeoutMillis = timeoutMillis;
    return this;
  }

  @Override
  public void run() {
    long loopDelay = timeoutMillis;
    while (!isInterrupted()) {
      boolean needPost;
      synchronized (resetTask) {
        // A new reset task is posted only after the previous one has run. This keeps a blocked
        // main thread from being flooded with posts while elapsedTime keeps growing.
        needPost = elapsedTime == 0;
        elapsedTime += loopDelay;
      }
      if (needPost) {
        mainHandler.post(resetTask);
      }
      try {
        sleep(loopDelay);
      } catch (InterruptedException e) {
        interruptionListener.onInterrupted(e);
        return;
      }

      // Zero means the main thread ran the reset during the sleep. anrReported holds back repeat
      // reports until the main thread recovers and clears it.
      if (elapsedTime == 0 || anrReported) {
        continue;
      }

      if (!reportWhileDebugged && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
        logger.warn("ANRWatchdog\uff1a"+"An ANR was detected but ignored because the debugger is connected (you can prevent this with setIgnoreDebugger(true))");
        anrReported = true;
        continue;
      }
      // A positive delay postpones the report: the loop sleeps that much longer and elapsedTime
      // keeps growing. Example with timeout 5000 and delay 0: the first pass posts and sets
      // elapsedTime to 5000. If the task still has not run after the sleep, an error carrying 5000
      // is reported. Later passes add 5000 each but stay silent until the reset.
      loopDelay = delayPolicy.getDelay(elapsedTime);
      if (loopDelay > 0) { continue; }

      final ANRError error;
      if (logPrefix != null) {
        error = ANRError.New(elapsedTime, logPrefix, dumpAllThreads);
      } else {
        error = ANRError.NewMainOnly(elapsedTime);
      }
      anrListener.onAnr(error);
      anrReported = true;
      // Returns to the normal interval after any delay the policy added.
      loopDelay = timeoutMillis;
    }
  }

}
