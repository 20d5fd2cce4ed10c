package com.zenbevio.lifecycle;

// Terminates the process when run.
final class ExitRunnable implements Runnable {
    @Override
    public void run() {
        // Exit status 0 signals normal termination; run never returns to its caller.
        System.exit(0);
    }
}
