package com.draravia.yhup.eventbus;

/**
 * Thread in which EventBus calls an event handler method.
 */
public enum ThreadMode {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    PostThread,

    MainThread,

    BackgroundThread,

    Async
}
