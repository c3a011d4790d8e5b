// Stand-in for Minecraft 26.1: tasks queued for the next turn of the server or client thread.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BlockableEventLoop {
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    public void execute(Runnable task) {
        pendingTasks.add(task);
    }

    protected void runAllTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
    }
}
