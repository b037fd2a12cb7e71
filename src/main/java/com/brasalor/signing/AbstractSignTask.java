package com.brasalor.signing;

/**
 * Task run in its own thread, whose end and error message the progress dialog reads.
 */
public abstract class AbstractSignTask implements Runnable {

    private volatile String errorMessage;

    private volatile boolean finished;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
