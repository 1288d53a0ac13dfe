package com.torvonex.vidplayerpro;

/**
 * A media path and the position, in ms, that playback resumes from.
 */
public class PlaybackPosition {
    private String path;
    private int resumePosition;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getResumePosition() {
        return resumePosition;
    }

    public void setResumePosition(int resumePosition) {
        this.resumePosition = resumePosition;
    }
}
