/*
 * Bundles what an exception handler needs when a remote task fails: the activity it ran in, the
 * task itself and the parameters it was run with. The handlers here read the activity and the task
 * to show messages, name where the error happened or navigate; every field is set by the
 * constructor and can be replaced by a setter.
 */
package com.dalredex.exception;

import android.app.Activity;

import com.dalredex.task.GenericTask;

import java.util.Map;

/**
 * 远程异常处理上下文
 * 
 */
public class RemoteTaskContext {

	private Activity activity;
	private GenericTask genericTask;
	private Map<String, Object> taskParams;

	public RemoteTaskContext(Activity activity, GenericTask genericTask,
			Map<String, Object> taskParams) {
		super();
		this.activity = activity;
		this.genericTask = genericTask;
		this.taskParams = taskParams;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public GenericTask getGenericTask() {
		return genericTask;
	}

	public void setGenericTask(GenericTask genericTask) {
		this.genericTask = genericTask;
	}

	public Map<String, Object> getTaskParams() {
		return taskParams;
	}

	public void setTaskParams(Map<String, Object> taskParams) {
		this.taskParams = taskParams;
	}
}
