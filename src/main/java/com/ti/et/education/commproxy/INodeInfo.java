package com.ti.et.education.commproxy;

/**
 * What a node reports about itself.
 */
public interface INodeInfo {
}
