package app.conference;

/**
 * Runs on the main thread to remove an ended join-time stream's view, if a view manager exists.
 */
class JoinStreamRemovedTask implements Runnable {
    final JoinStreamListener streamListener;

    JoinStreamRemovedTask(JoinStreamListener streamListener) {
        this.streamListener = streamListener;
    }

    @Override
    public void run() {
        if (streamListener.joinCallback.conference.viewManager != null) {
            streamListener.joinCallback.conference.viewManager.removeView(streamListener.stream);
        }
    }
}
