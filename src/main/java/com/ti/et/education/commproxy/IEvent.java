package com.ti.et.education.commproxy;

/**
 * An event sent to a node.
 */
public interface IEvent {
}
