package com.free.camera.translator.controller.utils;

/**
 * Values taken from the remote config: the translation endpoint and the name of its text
 * parameter. Both stay empty until a fetch succeeds.
 */
public class Const {

    public static String TRANSLATE_GOOGLE = "";
    public static String getDataParam = "";

    public static boolean checkFirebaseSuccessful() {
        return !TRANSLATE_GOOGLE.isEmpty() && !getDataParam.isEmpty();
    }
}
