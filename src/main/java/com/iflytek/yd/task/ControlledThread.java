/*
 * Base thread that runs the subclass's doWork once when shouldRun allows it, then logs the exit
 * code. start sets running before the thread begins, and cancel clears it and interrupts the
 * thread. doWork therefore sees a stop only by checking running or by being interrupted.
 */
package com.iflytek.yd.task;

import android.util.Log;

public abstract class ControlledThread extends Thread {
	protected boolean running = false;

	
	/**
	 * It sleeps sleepTime/20+1 slices of 20 ms: 50 gives 3 slices, about 60 ms, and 0 still sleeps
	 * 20 ms. An interrupt is printed and the remaining slices still run.
	 */
	public static final void sleepInSlices(int sleepTime)
	{
		int sliceSleepTime = 20;
		int sliceCount = sleepTime / sliceSleepTime + 1;
		for(int i=0; i<sliceCount; ++i) {
			try {
				Thread.sleep(sliceSleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}	

	protected abstract void doWork();

	public final void cancel(int idRes) {
		// It acts only while running, so calling it again does nothing.
		if (running) {
			running = false;
			super.interrupt();
		}
	}

	public boolean isRunning() {
		// Both are needed: the flag stays true after doWork returns normally, so isAlive is what
		// marks the end.
		return running && isAlive();
	}

	boolean shouldRun() {
		return true;
	}

	int getExitCode() {
		return 0;
	}

	public void run() {
		if(shouldRun()) {
			doWork();
		}
		
		int exitCode = getExitCode();
		Log.d(getClass().getSimpleName(), "thread " + getName() + " Exit with code:" + exitCode + "\n");		
	}

	public final void start() {
		// The flag is set before the thread starts, so run and isRunning already see true.
		running = true;
		super.start();
	}
}
