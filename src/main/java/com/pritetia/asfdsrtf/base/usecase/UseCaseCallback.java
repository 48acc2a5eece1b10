package com.pritetia.asfdsrtf.base.usecase;

/**
 * Receives the result of a use case. The result is declared as Object, so that anonymous
 * callbacks may override onResult(Object) whatever T is.
 */
public abstract class UseCaseCallback<T> {

    public void onResult(Object result) {
    }

    /**
     * A callback for calls whose result nobody reads.
     */
    public static <T> UseCaseCallback<T> empty() {
        return new UseCaseCallback<T>() {
        };
    }
}
