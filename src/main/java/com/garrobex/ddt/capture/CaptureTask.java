package com.garrobex.ddt.capture;

import java.util.concurrent.Callable;

/**
 * Base class for all capture tasks. A task executes and returns its
 * result to the caller.
 *
 * @param <ResultType> the type of the result
 */
public abstract class CaptureTask<ResultType> implements Runnable, Callable<ResultType> {
	private static final String LOG_TAG = CaptureTask.class.getName();

	// Debug settings
	private static final boolean ENABLE_DEBUG = true;
	private static final boolean ENABLE_VERBOSE = true;
	private static final boolean ENABLE_TRACE = false;
	
	/**
	 * The name of this task. It is default to the canonical name of
	 * the task class.
	 * This is basically used for any task identification purpose.
	 */
	public String		name 			= getClass().getCanonicalName();
	/**
	 * The schema identifies this task.
	 * This is used as a key to registry so we can later be able to search (lookup) 
	 * the task by its schema.
	 * 
	 * NOTE: One schema is allowed only to have one mapping.
	 * Later registrations of the same schema are ignored by the registry.
	 */
	public String		schema;
	/**
	 * The arguments which is required by the task to be completed.
	 * This is at the form: arg1/arg2/..
	 */
	protected String	args;
	/**
	 * The result of the execution.
	 */
	protected ResultType 	result 			= null;
	/**
	 * Whether the task should be executed asynchronously (i.e., in a separate thread).
	 * Default is false.
	 */
	public boolean		async			= false;
	/**
	 * User defined file name which is used as a base file name.
	 * It can be null.
	 */
	public String  		userDefinedFileName   = null;
	/**
	 * Extra information can be supplied to the task for any purpose.
	 * The information type should be defined explicitly by whom supply it to the task
	 * and as well should be known by the task itself. 
	 */
	protected Object	extraInfo;
	
	/**
	 * CaptureTask constructor.
	 * Will register the task in the registry.
	 * 
	 * @param schema to be associated with this task
	 */
	public CaptureTask(String schema) {
		this.schema = schema;
		// Registration happens on construction. A second task built with a taken schema stays out
		// of the registry and cannot be found by lookup.
		this.register();
	}
	
	@Override
	public abstract void run();
	
	public void register() {
		// The cast is unchecked; the registry stores every task as CaptureTask<Object>.
		CaptureRegistry.register(schema, (CaptureTask<Object>) this);
	}
	/**
	 * Resets task's result
	 */
	protected void reset() {
		result = null;
	}
	
	/**
	 * Set task's required arguments
	 *
	 * @param args to the task
	 */
	protected void setArgs(String args) {
		this.args = args;
	}

	protected void setExtraInfo(Object extraInfo) {
		this.extraInfo = extraInfo;
	}
	
	/**
	 * Set the result of the execution
	 *
	 * @param result of the execution
	 */
	protected void setResult(ResultType result) {
		this.result = result;
	}
	
	/**
	 * Returns the result of the task
	 * 
	 * @return result of execution
	 */
	public ResultType getResult() {
		return this.result;
	}
	
	/**
	 * Executes the task according to the provided arguments
	 * and returns execution result to the caller
	 * 
	 * @param args is the task arguments
	 * @param userDefinedFileName base file name, can be null
	 * @param extraInfo any additional information to supply to the task
	 * @return execution result
	 */
	public synchronized ResultType execute(String args, String userDefinedFileName, Object extraInfo) {
		// Reset task's result
		reset();
		
		// Set user defined file name
		this.userDefinedFileName = userDefinedFileName;
		
		// Set task's arguments to be executed
		setArgs(args);

		// All per-run state is replaced before call(), so a reused task never sees the previous
		// run's arguments. Being synchronized, concurrent execute calls on one task run one after
		// another.
		setExtraInfo(extraInfo);
		
		// Execute the task, and return result
		return call();		
	}
	
	/**
	 * Performs the actual execution of the task, in a separate thread
	 * when the task is asynchronous.
	 */
	@Override
	public synchronized ResultType call() {
		// In async mode the thread is not joined. Every branch returns whatever run() has set by
		// the time yield returns, often null.
		if (async == true) { 
			result = null;
			Thread thread = new Thread(this);
			thread.start();
			Thread.yield();
			if (thread.isAlive()) {
				return result;
			}
			else if (result != null) {
				return result;
			}
			else {
				return result;
			}
		}
		else {
			// Synchronous mode runs on the caller's thread, and the result is final on return.
			run();
			return result;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder(super.toString());
		str.append("[");
		str.append("name=").append(name).append(", ");
		str.append("schema=").append(schema).append(", ");
		str.append("args=").append(args).append(", ");
		str.append("async=").append(async).append(", ");
		str.append("userDefinedFileName=").append(userDefinedFileName).append(", ");
		str.append("additionalInfo=");
		str.append(extraInfo == null ? "null" : extraInfo.getClass().getName());
		str.append("]");
		return str.toString();
	}

	/**
	 * True if args starts with any given prefix. An empty array gives false. Args must already be
	 * set by execute.
	 */
	public boolean startsWithAny(String [] fireHose_events) {
		boolean ret = false;
		for(String s : fireHose_events) {
			if(args.startsWith(s)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
