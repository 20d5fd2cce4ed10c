package com.zenbevio.bootstrap;

// Terminates the process when run.
final class ExitRunnable implements Runnable {
    @Override
    public void run() {
        // Status 0 marks a normal exit; code queued after this never runs.
        System.exit(0);
    }
}
