/*
 * Runnable carrying a submission time and context, defaulting to 0L and
 * TaskContexts.defaultContext.
 */
package com.zy16163.cloudphone.core

abstract class BaseTask(
	@JvmField var submissionTime: Long,
	@JvmField var taskContext: TaskContext
) : Runnable {

	constructor() : this(0L, TaskContexts.defaultContext)
}
