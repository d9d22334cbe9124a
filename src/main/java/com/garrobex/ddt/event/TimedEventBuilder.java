package com.garrobex.ddt.event;

import android.os.SystemClock;

import com.garrobex.ddt.event.error.EventException;
import com.garrobex.ddt.telemetry.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract class definition used for creating timed telemetry or diagnostics
 * events. A concrete class of this should be used for getting an instance of
 * EventBuilder for specified DDT Event.
 */
public abstract class TimedEventBuilder extends EventBuilder {

	private static final String LOG_TAG = "apiDDT";

	/** Reserved **/
	public static final String START_TIME_KEY = "eventStart";
	public static final String END_TIME_KEY = "eventEnd";
	public static final String DURATION_KEY = "eventDuration";

	/**
	 * -1 marks the timer as never started; start() tests for it to tell a first start from a
	 * resume.
	 */
	protected long mStartTime = -1;
	protected long endTime = -1;
	protected long resumeTime = -1;
	/**
	 * Sums the running spans across every start/stop pair, in milliseconds of elapsedRealtime, so
	 * time spent stopped is left out.
	 */
	protected long totalDuration = 0;
	/**
	 * Begins true so the first start() call is taken as a start, not ignored as a repeat.
	 */
	protected boolean mStopped = true;

	@Override
	public EventBuilder build() throws EventException {
		return buildTimedEvent();
	}

	protected TimedEventBuilder(TelemetryConstants.EventType eventType, AppInfo appInfo){
		super(eventType, appInfo);
	}

	/**
	 * Starts up the timer
	 *
	 * @return An instance of Timed EventBuilder
	 */
	public final TimedEventBuilder start() {
		// A repeated start() while the timer is running does nothing, so the running span is not
		// reset.
		if (mStopped) {
			if (mStartTime == -1) {
				mStartTime = SystemClock.elapsedRealtime();
			}
			else {
				// After the first start, later starts only move resumeTime; mStartTime keeps the
				// first start for the reported start attribute.
				resumeTime = SystemClock.elapsedRealtime();
			}
			mStopped = false;
		}
		return this;
	}

	/**
	 * Stops the timer
	 *
	 * @return An instance of Timed EventBuilder
	 */
	public final TimedEventBuilder stop() {
		// A stop() without a running timer does nothing, so a span is never counted twice.
		if (!mStopped) {
			endTime = SystemClock.elapsedRealtime();
			accumulateDuration();
			mStopped = true;
		}
		return this;
	}


	public TimedEventBuilder buildTimedEvent() throws EventException{

		super.build();

		// only set the Start, End, and Duration if the timer was started
		if (mStartTime != -1) {

			// get current time if stop was not called
			if (!mStopped){
				// A timer still running at build time is closed here so the current span is
				// counted; mStopped stays false and the span restarts from this point, so a later
				// stop or build adds only the time after it.
				endTime = SystemClock.elapsedRealtime();
				accumulateDuration();
				resumeTime = endTime;
			}

			event.setAttribute(TimedEventBuilder.START_TIME_KEY, mStartTime);
			event.setAttribute(TimedEventBuilder.END_TIME_KEY, endTime);
			event.setAttribute(TimedEventBuilder.DURATION_KEY, totalDuration);
		}

		Logger.debug(LOG_TAG, "TimedEventBuilder  - Completed build");

		return this;
	}

	private void accumulateDuration() {
		// Measures from the last resume when there is one. Example: start at 1000, stop at 1500,
		// resume at 2000, stop at 2300 gives 500 + 300 = 800.
		if (resumeTime != -1) {
			totalDuration += (endTime - resumeTime);
		}
		else if (mStartTime != -1) {
			totalDuration += (endTime - mStartTime);
		}
	}

	@Override
	public List<String> getReservedAttributes(){
		// Keys are lowercased, so reserved-name checks must compare in lower case.
		List<String> timedReserved = Arrays.asList(START_TIME_KEY.toLowerCase(),
				END_TIME_KEY.toLowerCase(), DURATION_KEY.toLowerCase());
		List<String> superReserved = super.getReservedAttributes();
		List<String> allReserved = new ArrayList<>(timedReserved.size() + superReserved.size());
		allReserved.addAll(timedReserved);
		allReserved.addAll(superReserved);

		Logger.verbose(LOG_TAG, "TimedEventBuilder.getReservedAttributes()  - # Total Reserved Attributes=" + allReserved.size());

		return allReserved;
	}
}
