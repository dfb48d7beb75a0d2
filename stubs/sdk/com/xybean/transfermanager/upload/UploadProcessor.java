package com.xybean.transfermanager.upload;

/**
 * Stand-in for the transfer manager's upload processor (com.xybean.transfermanager, not served):
 * the app's side of one upload, which talks to the target.
 */
public interface UploadProcessor {
    /**
     * Readies the target for a file of this length.
     *
     * @param resume whether to go on with the target's earlier upload of it
     * @return how many of the file's bytes the target already holds
     */
    long open(long length, boolean resume) throws Exception;

    /**
     * Sends count bytes of part, which start at offset in the file.
     *
     * @return the target's answer
     */
    String send(long offset, byte[] part, int count) throws Exception;
}
