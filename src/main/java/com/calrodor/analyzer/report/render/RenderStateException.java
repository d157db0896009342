package com.calrodor.analyzer.report.render;

import java.io.Serializable;

/**
 * Thrown when the state of the renderer is illegal.
 */
public class RenderStateException extends IllegalStateException implements Serializable {
    private static final long serialVersionUID = -5343012148884766044L;
    /**
     * This exception is unchecked because it extends IllegalStateException.
     */
    public RenderStateException(String string) {
        super(string);
    }
}
