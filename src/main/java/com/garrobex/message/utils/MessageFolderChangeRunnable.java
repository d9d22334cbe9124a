/*
 * Holds the old downloaded size, the new downloaded size and the total size read during
 * MessageObserver's refresh. dispatchFolderChange posts it to the handler, where run forwards all
 * three to onFolderChanged.
 */
package com.garrobex.message.utils;

/**
 * Runnable to dispatch downloaded size change.
 */
class MessageFolderChangeRunnable implements Runnable {

    final MessageObserver observer;
    final long oldDownloadedSize;
    final long downloadedSize;
    final long size;

    MessageFolderChangeRunnable(MessageObserver observer, long oldDownloadedSize,
            long downloadedSize, long size) {
        this.observer = observer;
        this.oldDownloadedSize = oldDownloadedSize;
        this.downloadedSize = downloadedSize;
        this.size = size;
    }

    @Override
    public void run() {
        observer.onFolderChanged(oldDownloadedSize, downloadedSize, size);
    }
}
