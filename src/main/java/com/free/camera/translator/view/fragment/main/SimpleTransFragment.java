/*
 * Runs the single-text translation screen: text input, source and result language spinners, and
 * buttons for voice input, camera, file, speech output, copy and share. The two languages live in
 * mutable Language objects; they are rebuilt from SharedPreferences in loadLanguagePrefs, changed
 * in place by the spinners and swap, and written back in onPause. translate sends the text to
 * TranslateAsync when Const reports Firebase ready; otherwise it first fetches Remote Config and
 * translates once the fetch succeeds. Voice, camera and file actions first pass through
 * MainActivity's interstitial. The file flow chains activity results: FileActivity (code 4) gives
 * an image path, CropActivity (code 3) gives a cropped path, and that path opens CameraActivity.
 */
package com.free.camera.translator.view.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.camera.translator.MyApplication;
import com.free.camera.translator.R;
import com.free.camera.translator.controller.async.SpeechAsync;
import com.free.camera.translator.controller.async.TranslateAsync;
import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.controller.utils.KeyboardUtils;
import com.free.camera.translator.controller.utils.Utils;
import com.free.camera.translator.controller.utils.onAction;
import com.free.camera.translator.model.LangConstants;
import com.free.camera.translator.model.Language;
import com.free.camera.translator.view.activity.CameraActivity;
import com.free.camera.translator.view.activity.CropActivity;
import com.free.camera.translator.view.activity.MainActivity;
import com.free.camera.translator.view.activity.file.FileActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SimpleTransFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener{

    /**
     * Request code for speech recognition; the crop and file flows use the literal codes 3 and 4.
     */
    private final int speechRequestCode = 1;
    /**
     * Parallel arrays: index i of names, codes and flags describe the same language. The result
     * arrays are the source arrays without their first entry, so result index i matches source
     * index i + 1.
     */
    private String[] langNames, langCodes, resultLangNames, resultLangCodes;
    private int[] langFlags, resultLangFlags;
    private MaterialSpinner sourceSpinner, resultSpinner;

    /**
     * Replaced on every loadLanguagePrefs call and changed in place by the spinner listeners and
     * swapLanguages; it must be non-null before any of those run.
     */
    private Language sourceLang;
    private Language resultLang;

    private EditText sourceEditText;
    private TextView sourceLangText, resultLangText, resultText;
    private ImageView sourceFlag, resultFlag, swapButton, clearButton, speakButton, runButton, cameraButton, fileButton, volumeButton, copyButton, shareButton;
    private LinearLayout layoutRoot;
    private View resultContainer;

    /**
     * Text passed through getInstance; when non-empty it is put in the input field and translated
     * as soon as the view is set up.
     */
    private String initialText;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Stores the text under "translate". onCreate reads that key from the arguments, so the
     * fragment is meant to be created through this method.
     */
    public static SimpleTransFragment getInstance(String s){
        SimpleTransFragment fragment = new SimpleTransFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("translate",s);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialText = (String)getArguments().getSerializable("translate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_trans,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setupSpinners, which fills the spinners and updates the flag
        // and label views.
        bindViews(view);
        setupSpinners();
    }

    private void bindViews(View view){
        sourceSpinner = view.findViewById(R.id.spSource);
        resultSpinner = view.findViewById(R.id.spResult);
        layoutRoot = view.findViewById(R.id.view);
        sourceFlag = view.findViewById(R.id.ivFlag);
        sourceLangText = view.findViewById(R.id.tvLang);
        resultFlag = view.findViewById(R.id.ivFlagR);
        resultLangText = view.findViewById(R.id.tvLangR);
        swapButton = view.findViewById(R.id.ivSwap);
        swapButton.setOnClickListener(this);
        sourceEditText = view.findViewById(R.id.etSource);
        sourceEditText.setOnEditorActionListener(this);
        clearButton = view.findViewById(R.id.ivClear);
        clearButton.setOnClickListener(this);
        speakButton = view.findViewById(R.id.ivSpeak);
        speakButton.setOnClickListener(this);
        runButton = view.findViewById(R.id.ivRun);
        runButton.setOnClickListener(this);
        cameraButton = view.findViewById(R.id.ivCamera);
        cameraButton.setOnClickListener(this);
        fileButton = view.findViewById(R.id.ivFile);
        fileButton.setOnClickListener(this);
        resultContainer = view.findViewById(R.id.vResult);
        resultContainer.setVisibility(View.INVISIBLE);
        resultText = view.findViewById(R.id.tvResult);
        volumeButton = view.findViewById(R.id.ivVolume);
        volumeButton.setOnClickListener(this);
        copyButton = view.findViewById(R.id.ivCopy);
        copyButton.setOnClickListener(this);
        shareButton = view.findViewById(R.id.ivShare);
        shareButton.setOnClickListener(this);
    }

    private void setupSpinners(){

        langNames = LangConstants.arrLang;
        langCodes = LangConstants.arrCode;
        langFlags = LangConstants.arrFlag;
        // Result languages skip the first entry ("Auto Detect")
        resultLangNames = Arrays.copyOfRange(LangConstants.arrLang, 1, LangConstants.arrLang.length);
        resultLangCodes = Arrays.copyOfRange(LangConstants.arrCode, 1, LangConstants.arrCode.length);
        resultLangFlags = Arrays.copyOfRange(LangConstants.arrFlag, 1, LangConstants.arrFlag.length);


        sourceSpinner.setItems(langNames);
        resultSpinner.setItems(resultLangNames);

        sourceSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Source spinner positions map straight onto the full arrays, "Auto Detect"
                // included.
                sourceLang.setCode(langCodes[position]);
                sourceLang.setLang(langNames[position]);
                sourceLang.setFlag(langFlags[position]);
                updateSourceLanguageView();
            }
        });

        resultSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Result spinner positions use the shortened arrays; for example position 0 is
                // arrLang[1].
                resultLang.setFlag(resultLangFlags[position]);
                resultLang.setLang(resultLangNames[position]);
                resultLang.setCode(resultLangCodes[position]);
                updateResultLanguageView();
            }
        });

        // Builds the Language objects from saved names and moves both spinners to match.
        loadLanguagePrefs();

        if (!TextUtils.isEmpty(initialText) && !initialText.equals("")){
            // The keyboard listener is registered only on this path, so keyboardListener stays
            // null when no initial text was given. While the keyboard is visible the result panel
            // is hidden.
            keyboardListener = KeyboardUtils.addKeyboardToggleListener(getActivity(), new KeyboardUtils.SoftKeyboardToggleListener() {
                @Override
                public void onToggleSoftKeyboard(boolean isVisible) {
                    setResultVisibility(isVisible);
                }
            });
            sourceEditText.setText(initialText);
            translate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the keyboard listener added in setupSpinners.
        KeyboardUtils.removeKeyboardToggleListener(getActivity(), keyboardListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSwap:
                swapLanguages();
                break;
            case R.id.ivClear:
                clearInput();
                break;
            case R.id.ivSpeak: {
                // Voice, camera and file actions go through showInter, so each runs after a shown
                // interstitial closes, or at once when none is loaded. This relies on
                // MainActivity.activity being set.
                MainActivity.activity.showInter(new onAction() {
                    @Override
                    public void action() {
                        startVoiceInput();
                    }
                });
                break;
            }
            case R.id.ivCamera:{
                MainActivity.activity.showInter(new onAction() {
                    @Override
                    public void action() {
                        openCamera();
                    }
                });
                break;
            }
            case R.id.ivFile:{
                MainActivity.activity.showInter(new onAction() {
                    @Override
                    public void action() {
                        showPickFileDialog();
                    }
                });

                break;
            }
            case R.id.ivVolume:
                speakResult();
                break;
            case R.id.ivCopy:
                copyResult();
                break;
            case R.id.ivShare:
                shareResult();
                break;
            case R.id.ivRun:
                translate();
                break;
        }
    }

    /**
     * Swap is skipped while the source is "Auto Detect", because the result list has no such
     * entry. Values are copied through temporaries because both objects are changed in place.
     */
    private void swapLanguages(){
        if (sourceLang != null && resultLang != null && !sourceLang.getLang().equals("Auto Detect")){
            String codeTemp = sourceLang.getCode();
            String nameTemp = sourceLang.getLang();
            int flagTemp = sourceLang.getFlag();

            sourceLang.setCode(resultLang.getCode());
            sourceLang.setLang(resultLang.getLang());
            sourceLang.setFlag(resultLang.getFlag());

            resultLang.setCode(codeTemp);
            resultLang.setLang(nameTemp);
            resultLang.setFlag(flagTemp);

            updateSourceLanguageView();
            updateResultLanguageView();
        }
    }

    private void updateSourceLanguageView(){
        // Finds the spinner position by language name; a name missing from the list gives -1.
        sourceSpinner.setSelectedIndex(Arrays.asList(langNames).indexOf(sourceLang.getLang()));
        sourceFlag.setImageResource(sourceLang.getFlag());
        sourceLangText.setText(sourceLang.getLang());
    }

    private void updateResultLanguageView(){
        resultSpinner.setSelectedIndex(Arrays.asList(resultLangNames).indexOf(resultLang.getLang()));
        resultFlag.setImageResource(resultLang.getFlag());
        resultLangText.setText(resultLang.getLang());
    }

    private void clearInput(){
        sourceEditText.setText("");
    }

    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The source language code is both the recognition language and the preferred language.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, sourceLang.getCode());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, sourceLang.getCode());
        try {
            // Matches come back through onActivityResult with speechRequestCode; the catch covers
            // devices with no app that handles speech recognition.
            startActivityForResult(intent, speechRequestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Opps! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the keyboard even when the trimmed input is empty, in which case nothing else happens.
     * If Const reports Firebase ready, TranslateAsync is given resultText to fill and the result
     * panel is shown; otherwise translation waits for fetchCallback.
     */
    public void translate() {
        hideKeyboard();
        String inputText = sourceEditText.getText().toString().trim();
        if (!inputText.equals("")) {
            if (Const.checkFirebaseSuccessful()) {
                new TranslateAsync(getActivity(), inputText, sourceLang.getCode(), resultLang.getCode(), resultText).translate();
                resultContainer.setVisibility(View.VISIBLE);
            } else {
                fetchCallback(getActivity(), inputText);
            }
        }

    }

    /**
     * Same Remote Config fetch as MainActivity.fetchCallback, but a successful fetch also starts
     * the translation. The language codes are read when the fetch completes, so a language change
     * made during the fetch is used. On failure the text is not translated.
     */
    public void fetchCallback(final Activity activity, final String text) {
        long cacheExpiration = 3600;
        MyApplication.mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            MyApplication.mFirebaseRemoteConfig.activateFetched();
                            Const.TRANSLATE_GOOGLE = MyApplication.mFirebaseRemoteConfig.getString("TRANSLATE_GOOGLE");
                            Const.getDataParam = MyApplication.mFirebaseRemoteConfig.getString("getDataParam");
                            Log.i("SimpletransFragment", Const.TRANSLATE_GOOGLE);
                            new TranslateAsync(getActivity(), text, sourceLang.getCode(), resultLang.getCode(), resultText).translate();
                            resultContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void hideKeyboard(){
        try{
            // Uses the focused view's window token, or the root layout's when nothing has focus;
            // any exception, such as a detached fragment with no activity, is printed and ignored.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if(view!=null){
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                imm.hideSoftInputFromWindow(layoutRoot.getWindowToken(), 0);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Speaks the shown translation in the result language; empty or blank results are ignored.
     */
    private void speakResult() {
        String translatedText = resultText.getText().toString().trim();
        if (!translatedText.equals("")) {
            new SpeechAsync(getActivity(), translatedText,  resultLang.getCode()).execute();
        }
    }

    private void copyResult() {
        String copyText = resultText.getText().toString().trim();
        if (!copyText.equals("")) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The string resource "copied" serves both as the clip label and as the toast text.
            ClipData clip = ClipData.newPlainText(getString(R.string.copied), copyText);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareResult(){
        // Unlike copy and speak, sharing has no empty check, so an empty result still opens the
        // chooser.
        String shareText = resultText.getText().toString().trim();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_app) + "..."));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelled ones leave the screen unchanged.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case speechRequestCode:{
                    if (data != null) {
                        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // The first recognition match replaces the input text; no translation
                        // starts until the user runs it.
                        String text = matches.get(0);
                        sourceEditText.setText(text);
                    }
                    break;
                }
                case 3: {
                    if (data != null) {
                        try {
                            // The cropped image path from CropActivity is passed on to
                            // CameraActivity under the key "path".
                            String path = data.getStringExtra("key_crop");
                            File file = new File(path);

                            Intent intent = new Intent(getActivity(), CameraActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("path", path);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 4: {
                    try{
                        // FileActivity returns an image path; if the file exists, it goes to
                        // cropping, which comes back here with code 3.
                        String path  = data.getStringExtra("key_pdf_out_image");
                        assert path != null;
                        File file = new File(path);
                        if(file.exists()){
                            startCrop(path);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads languages on every resume, so a change written to the preferences while the
        // fragment was paused is picked up.
        loadLanguagePrefs();
    }

    /**
     * The stored names must appear in the matching name arrays; an unknown name gives index -1 and
     * the array read below throws. The result name must be one of the shortened result names, so
     * "Auto Detect" is not valid there.
     */
    private void loadLanguagePrefs() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("example.translator.simple.settings", Context.MODE_PRIVATE);

        String name = sharedPreferences.getString("lang", "Auto Detect");
        int index = Arrays.asList(langNames).indexOf(name);
        String code = langCodes[index];
        int flag = langFlags[index];
        sourceLang = new Language(name, code, flag);

        String nameR = sharedPreferences.getString("langR", "English");
        int indexR = Arrays.asList(resultLangNames).indexOf(nameR);
        String codeR = resultLangCodes[indexR];
        int flagR = resultLangFlags[indexR];
        resultLang = new Language(nameR, codeR, flagR);

        updateSourceLanguageView();
        updateResultLanguageView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause together with loading on resume keeps the selection across leaving and
        // returning.
        saveLanguagePrefs();
    }


    private void saveLanguagePrefs() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("example.translator.simple.settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in this preferences file before the two names are written;
        // commit writes synchronously.
        editor.clear();
        editor.putString("lang", sourceLang.getLang());
        editor.putString("langR", resultLang.getLang());
        editor.commit();
    }

    private void openCamera(){
        // The camera screen opens only when Utils reports a network connection; otherwise a toast
        // is shown.
        if(Utils.isNetworkConnected(getActivity())){
            startActivity(new Intent(getActivity(), CameraActivity.class));
        }else {
            Toast.makeText(getActivity(), getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action translates. Returning false lets the default editor handling go
        // on.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            translate();
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }

    private void showPickFileDialog(){
        new MaterialDialog.Builder(getActivity())
                .title(R.string.pick_file)
                .iconRes(R.mipmap.ic_launcher)
                .items(R.array.arr_pick_file)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Only the first item of arr_pick_file does anything; other items close
                        // the dialog.
                        switch (position){
                            case 0:{
                                openFilePicker();
                                break;
                            }
                            default:{
                                break;
                            }
                        }
                    }
                })
                .show();
    }

    private void openFilePicker(){
        // Without read-storage permission, the permission is requested with code 212 and the
        // picker does not open in this call.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            if(Utils.isNetworkConnected(getActivity())){
                Intent intent = new Intent(getActivity(), FileActivity.class);
                startActivityForResult(intent,4);
            }else {
                Toast.makeText(getActivity(), getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
            }
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 212);
        }
    }

    /**
     * The crop result comes back to onActivityResult with code 3.
     */
    private void startCrop(String path){
        Intent i = new Intent(getActivity(), CropActivity.class);
        i.putExtra("key_crop", path);
        startActivityForResult(i, 3);
    }

    private void setResultVisibility(boolean isVisible){
        // The result panel is hidden while the soft keyboard is visible and shown again when it
        // closes.
        if(isVisible){
            resultContainer.setVisibility(View.GONE);
        } else {
            resultContainer.setVisibility(View.VISIBLE);
        }
    }
}
