package com.free.camera.translator.model;

import com.free.camera.translator.R;

/**
 * The languages offered, position by position: name, code and flag. "Auto Detect" stays first.
 */
public class LangConstants {

    public static final String[] arrLang = {"Auto Detect", "English", "French", "German", "Spanish",
            "Italian", "Portuguese", "Russian", "Japanese", "Chinese", "Korean", "Vietnamese"};

    public static final String[] arrCode = {"auto", "en", "fr", "de", "es", "it", "pt", "ru", "ja",
            "zh", "ko", "vi"};

    public static final int[] arrFlag = {R.drawable.flag_auto, R.drawable.flag_en, R.drawable.flag_fr,
            R.drawable.flag_de, R.drawable.flag_es, R.drawable.flag_it, R.drawable.flag_pt,
            R.drawable.flag_ru, R.drawable.flag_ja, R.drawable.flag_zh, R.drawable.flag_ko,
            R.drawable.flag_vi};
}
