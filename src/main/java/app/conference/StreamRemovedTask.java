package app.conference;

/**
 * Runs on the main thread to remove the ended stream's view, and does nothing when no view manager
 * is set.
 */
class StreamRemovedTask implements Runnable {
    final StreamEndListener endListener;

    StreamRemovedTask(StreamEndListener endListener) {
        this.endListener = endListener;
    }

    @Override
    public void run() {
        if (endListener.conference.viewManager != null) {
            endListener.conference.viewManager.removeView(endListener.stream);
        }
    }
}
