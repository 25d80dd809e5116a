// Stand-in for the Umeng update SDK: an update found; the stand-in never finds one.
package com.umeng.update;

/**
 * Empty here; Umeng's UpdateResponse carries the update's details, such as version and updateLog.
 */
public class UpdateResponse {
}
