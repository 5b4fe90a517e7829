/*
 * Throttles a caller by timestamps kept in static state: after ten recorded calls, if the first
 * one was under a minute ago, the thread sleeps five minutes; otherwise the window resets.
 */
package com.weltetia.jdpush.connect;

public class JdThreadSleep {

    static int currentSumSleepCount = 0;
    static int repeatCount = 10;
    static int count = 0;
    /**
     * Only indices 0 to 9 are ever written, since a timestamp is stored only while count is below
     * repeatCount.
     */
    static long arry[] = new long[repeatCount + 1];
    static int div = 1000;

    public static void Sleep() {
	long tempTimeStamp = System.currentTimeMillis();
	// Example: ten calls within 40 seconds make the eleventh call sleep for 300000 ms; if the
	// first of them was 70 seconds ago, count resets without sleeping.
	if (count >= repeatCount && tempTimeStamp - arry[0] < div * 60) {
	    count = 0;
	    currentSumSleepCount++;
	    try {
		currentSumSleepCount = currentSumSleepCount;
		Thread.sleep(div * 300);
		currentSumSleepCount = 0;
	    } catch (InterruptedException e) {
	    }
	} else if (count >= repeatCount && tempTimeStamp - arry[0] >= div * 60) {
	    count = 0;
	} else {
	    arry[count] = tempTimeStamp;
	    count++;
	}
    }
}
