package com.pritetia.asfdsrtf.module.common.model.result;

/**
 * Outcome of a control request: code is 0 or more on success and negative on failure.
 */
public class ControlResult {
    public int code;

    public ControlResult(int code) {
        this.code = code;
    }
}
