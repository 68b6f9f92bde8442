/*
 * Runs download tasks on a small thread pool while keeping them indexed by tag, so they can be
 * cancelled as a group. addTask wraps each task, files the wrapper under the task id and submits
 * it. removeTask later drops a single wrapper, and the cancel methods stop and forget whole tags
 * or everything. All methods that change the tag map synchronize on the dispatcher, while hasTag
 * and getTasks read it without taking that lock.
 */
package io.rong.imlib.filetransfer.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.rong.common.RongLog;
import io.rong.imlib.common.ExecutorHolder;

public class TaskDispatcher {

    /**
     * Fixed at four threads with an unbounded queue, so a fifth concurrent task waits rather than
     * being rejected. allowCoreThreadTimeOut lets even these four threads end after 60 seconds
     * idle.
     */
    private final ThreadPoolExecutor executor;
    /**
     * Maps a tag to the wrappers submitted under it. A tag appears here only between the first
     * addTask for it and its removal by a cancel or by removeTask emptying the list.
     */
    private final Map<String, List<TaskWrapper>> tasksByTag;

    public TaskDispatcher() {
        tasksByTag = new HashMap<>(10);
        executor = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), ExecutorHolder.newThreadFactory("download"));
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Cancels every wrapper under the tag and then forgets the tag. An unknown tag logs a warning
     * and returns false without touching anything.
     */
    public synchronized boolean cancelByTag(String tag) {
        if (!tasksByTag.containsKey(tag)) {
            RongLog.logWarning("TaskDispatcher", "cancel error, not found tag" + tag);
            return false;
        } else {
            List<TaskWrapper> taskList = tasksByTag.get(tag);
            for (TaskWrapper task : taskList) {
                task.cancel();
            }
            taskList.clear();
            tasksByTag.remove(tag);
            return true;
        }
    }

    /**
     * Same steps and result as cancelByTag: wrappers are cancelled, the list is cleared and the
     * tag is dropped.
     */
    public synchronized boolean cancelByTagAndRelease(String tag) {
        if (!tasksByTag.containsKey(tag)) {
            RongLog.logWarning("TaskDispatcher", "cancel error, not found tag" + tag);
            return false;
        } else {
            List<TaskWrapper> taskList = tasksByTag.get(tag);
            for (TaskWrapper task : taskList) {
                task.cancel();
            }
            taskList.clear();
            tasksByTag.remove(tag);
            return true;
        }
    }

    public synchronized void cancelAll() {
        for (Map.Entry<String, List<TaskWrapper>> entry : tasksByTag.entrySet()) {
            List<TaskWrapper> tasks = entry.getValue();
            for (TaskWrapper task : tasks) {
                task.cancel();
            }
            tasks.clear();
        }
        tasksByTag.clear();
    }

    /**
     * Several tasks with the same id share one list, so cancelling that tag stops all of them.
     * Registering before submitting, inside the lock, means the wrapper is already in the map when
     * the pool can start it.
     */
    public synchronized void addTask(BaseTask task) {
        String tag = task.getId();
        TaskWrapper wrapper = new TaskWrapper(this, task);
        if (tasksByTag.containsKey(tag)) {
            RongLog.logWarning("TaskDispatcher", "add request,tag" + task.taskId);
            tasksByTag.get(tag).add(wrapper);
        } else {
            List<TaskWrapper> taskList = new ArrayList<>(4);
            RongLog.logWarning("TaskDispatcher", "add request,tag" + task.taskId);
            taskList.add(wrapper);
            tasksByTag.put(tag, taskList);
        }
        wrapper.setFuture(executor.submit(wrapper));
    }

    public boolean hasTag(String tag) {
        return tasksByTag.containsKey(tag);
    }

    /**
     * Removes only this wrapper. When it was the last under its tag, the tag is dropped too, so
     * hasTag turns false. Unknown tags are ignored.
     */
    public synchronized void removeTask(TaskWrapper task) {
        String tag = task.getTag();
        if (!tasksByTag.containsKey(tag)) {
            return;
        }
        List<TaskWrapper> taskList = tasksByTag.get(tag);
        RongLog.logWarning("TaskDispatcher", "remove request,tag" + tag);
        taskList.remove(task);
        if (taskList.isEmpty()) {
            tasksByTag.remove(tag);
        }
    }

    /**
     * Returns the live list held in the map, not a copy, or null for a tag that is not present.
     */
    public List<TaskWrapper> getTasks(String tag) {
        return tasksByTag.get(tag);
    }
}
