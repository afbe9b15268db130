/*
 * Runs a subclass's l() off the caller's thread and delivers its result on the main thread.
 * Running the FutureTask N invokes the Callable M, which applies priority O to its thread,
 * computes l(), and posts message 1 with an a wrapper to Handler x. The handler calls
 * onPostExecute and moves state L from U to W.
 */
package com.sina.weibo.sdk.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class c<Params, Progress, Result> {
	// Task states, held as int constants
	public static final class b {
		public static final int W;

		public static final int U;

		public static final int V;

		private static final int X[];

		public static int[] m() {
			// Returns a copy so callers cannot change the stored values.
			return X.clone();
		}

		protected b() {
		}

		static {
			U = 1;
			V = 2;
			W = 3;
			int values[] = new int[3];
			values[0] = U;
			values[1] = V;
			values[2] = W;
			X = values;
		}
	}

	static final class a<Data> {

		final c S;
		final Data T[];

		a(c task, Data... data) {
			S = task;
			T = data;
		}
	}

	abstract class c_2 extends FutureTask<Result> implements
			Comparable<Object> {

		int priority;

		public c_2(d callable) {
			super(callable);
			priority = callable.priority;
		}
	}

	abstract static class d<Params, Result> implements Callable<Result> {

		int priority;
		Params Y[];

		private d() {
			priority = 10;
		}
	}

	volatile int L;
	int O;
	Params P[];
	Handler x;

	final d<Params, Result> M;
	final FutureTask<Result> N;

	public c() {
		L = b.U;
		O = 5;
		x = new Handler(Looper.getMainLooper()) {

			@Override
			public final void handleMessage(Message message) {

				a taskresult;
				taskresult = (a) message.obj;
				switch (message.what) {

				default:
					break;

				case 1:
					// Deliver the result on the main thread and mark the task finished
					c task = taskresult.S;
					// The wrapper built in call() always holds exactly one element, the computed
					// result.
					Object result = taskresult.T[0];
					task.onPostExecute(result);
					// L is volatile, so other threads checking it see W once delivery is done.
					taskresult.S.L = b.W;
					message.obj = null;
					break;
				}
			}
		};
		M = new d<Params, Result>() {

			@Override
			public final Result call() {
				// O defaults to 5 and applies to whichever thread runs call().
				android.os.Process.setThreadPriority(O);
				Result result = l();
				x.obtainMessage(1, new a<Result>(c.this, result)).sendToTarget();
				return result;
			}
		};
		N = new FutureTask<Result>(M);
	}

	protected abstract Result l();

	protected void onPostExecute(Result result) {
	}

}
