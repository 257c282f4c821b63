package com.jalnorio.common.camera.view;

/**
 * Notified when a recording reaches its time limit.
 */
public interface RecordListener {
    /**
     * Called from the container's timer when elapsed whole seconds equal the limit.
     */
    void onMaxDurationReached();
}
