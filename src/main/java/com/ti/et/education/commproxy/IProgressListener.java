package com.ti.et.education.commproxy;

/**
 * Hears the progress of a file transfer.
 */
public interface IProgressListener {
}
