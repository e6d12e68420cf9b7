/*
 * One DefaultExecutor, created when the class loads, shared through a static field.
 */
package task.core;

import concurrent.DefaultExecutor;

public abstract class TaskExecutors {
    public static final DefaultExecutor executor = new DefaultExecutor();
}
