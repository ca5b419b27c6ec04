package com.free.camera.translator.controller.utils;

/**
 * A generic action callback interface.
 * <p/>
 * This interface defines a basic action that can be performed.
 */
public interface onAction {
    /**
     * Called to perform the defined action.
     */
    void action();
}
