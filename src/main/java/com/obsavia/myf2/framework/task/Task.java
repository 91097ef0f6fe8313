/*
 * A single-method unit of work that callers run through execute.
 */
package com.obsavia.myf2.framework.task;

public interface Task {
    void execute();
}
