/*
 * Tracks one long-running job: total and completed work, a derived percentage, the current
 * operation and file name, a state, and a result code with any failure. A worker reports through
 * addWork, which also holds the worker while paused, and other threads can pause, resume or cancel
 * through the two volatile flags. fail, finish and clearException all start with reset and then
 * record the outcome.
 */
package app.progress;

import errors.ProgressException;

public class ProgressMonitor {

    public static final int STATE_IDLE = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_DONE = 4;

    public static final int STEP_NONE = 0;
    public static final int STEP_FIRST = 1;

    public static final int RESULT_NONE = 0;
    public static final int RESULT_RUNNING = 1;
    public static final int RESULT_WARNING = 2;
    public static final int RESULT_ERROR_LEVEL = 3;

    public static final int OPERATION_UNSET = -1;

    /**
     * Volatile so a flag set on one thread is seen by a worker waiting in addWork or polling
     * isCancelled; the other fields carry no such visibility guarantee.
     */
    private volatile boolean cancelled;
    private volatile boolean paused;

    private int state;
    private int result;
    private int percentDone;
    private int currentOperation;

    private long totalWork;
    private long workCompleted;

    private String fileName;

    private Throwable exception;

    public ProgressMonitor() {
        // reset leaves result and exception alone, so they start at RESULT_NONE and null as Java
        // defaults.
        reset();
        percentDone = 0;
    }

    /**
     * Records t for getException; paused and cancelled keep their values.
     */
    public void fail(Throwable t) throws ProgressException {
        reset();
        result = RESULT_ERROR_LEVEL;
        exception = t;
    }

    /**
     * Unlike clearException, keeps any stored exception.
     */
    public void finish() throws ProgressException {

        reset();
        result = RESULT_NONE;
    }

    public void clearException() {
        reset();
        exception = null;
        result = RESULT_NONE;
    }

    /**
     * Clears progress, operation, state and file name only; result, exception, paused and
     * cancelled are left as they are.
     */
    public void reset() {
        totalWork = 0;
        workCompleted = 0;
        percentDone = 0;
        currentOperation = OPERATION_UNSET;
        state = STATE_IDLE;
        fileName = null;
    }

    /**
     * The percentage is recomputed only when totalWork is above 0 and is capped at 100. With
     * totalWork 200 and workCompleted 150, addWork(100) gives 250 * 100 / 200 = 125, stored as
     * 100. Without a total, the work is counted but percentDone keeps its old value.
     */
    public void addWork(long count) {
        workCompleted += count;
        if (totalWork > 0) {
            percentDone = (int) ((workCompleted * 100) / totalWork);
            if (percentDone > 100) {
                percentDone = 100;
            }
        }
        // Blocks the calling thread for as long as paused is true, checking every 150 ms. An
        // interrupt restores the thread's interrupt status and ends the wait.
        while (paused) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }


    /**
     * No method clears this flag, so a cancelled monitor stays cancelled.
     */
    public void cancel() {
        cancelled = true;
    }

    public int getCurrentOperation() {
        return currentOperation;
    }

    public Throwable getException() {
        return exception;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPercentDone() {
        return percentDone;
    }


    public int getResult() {
        return result;
    }

    public int getState() {
        return state;
    }

    public long getTotalWork() {
        return totalWork;
    }

    public long getWorkCompleted() {
        return workCompleted;
    }


    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPaused() {
        return paused;
    }


    public void setCurrentOperation(int currentOperation) {
        this.currentOperation = currentOperation;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    public void setPercentDone(int percentDone) {
        this.percentDone = percentDone;
    }


    public void setResult(int result) {
        this.result = result;
    }


    public void setState(int state) {
        this.state = state;
    }


    public void setTotalWork(long totalWork) {
        this.totalWork = totalWork;
    }

}
