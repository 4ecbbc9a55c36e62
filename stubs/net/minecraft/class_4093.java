// Stand-in for Minecraft's ThreadExecutor: tasks are queued and run on the next tick.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public abstract class class_4093 implements Executor {
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    @Override public synchronized void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        Runnable r;
        while ((r = poll()) != null) r.run();
    }

    private synchronized Runnable poll() { return tasks.poll(); }
}
