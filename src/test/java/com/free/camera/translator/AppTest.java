package com.free.camera.translator;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.camera.translator.controller.utils.*;
import com.free.camera.translator.view.activity.*;
import com.free.camera.translator.view.activity.file.FileActivity;
import com.google.android.gms.ads.MobileAds;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.startapp.android.publish.adsCommon.*;

import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.font.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import host.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's features, each started from MainActivity as a user would, with the stand-in server up. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // FileProvider keeps its roots in a static cache, while each test has a new data dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        controller = Robolectric.buildActivity(MainActivity.class);
    }

    private void start() {
        activity = controller.setup().get();
        idle();
    }

    private void disconnect() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setDefaultNetworkActive(false);
        network.setActiveNetworkInfo(null);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done off the main thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(activity, id);
    }

    private EditText input() {
        return activity.findViewById(R.id.etSource);
    }

    private void translate(String words) throws InterruptedException {
        input().setText(words);
        click(R.id.ivRun);
        await(() -> text(R.id.tvResult).endsWith(words));
    }

    /** Picks a language from a spinner's drop-down, which leaves out the one chosen now. */
    private void pick(int spinnerId, String name) {
        MaterialSpinner spinner = activity.findViewById(spinnerId);
        int index = spinner.getItems().indexOf(name);
        spinner.getListView().performItemClick(null, index > spinner.getSelectedIndex() ? index - 1 : index, 0);
    }

    private View page(int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        idle();
        return ((FragmentPagerAdapter) activity.viewPager.getAdapter()).getItem(tab).getView();
    }

    /** Waits for the translate page that CameraActivity opens with the text it read. */
    private static String translationIn(CameraActivity camera) throws InterruptedException {
        await(() -> camera.findViewById(R.id.tvResult) != null && !text(camera, R.id.tvResult).isEmpty());
        return text(camera, R.id.tvResult);
    }

    /**
     * The start command (see README): the manifest's launcher activity as a phone starts it. Saves a
     * picture of the screen to target/start.png and prints what the screen shows.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void startApp() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        idle();
        View screen = launcher.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(screen, "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    // Start, tabs and the interstitial gate

    @Test
    public void startShowsIconTabsStartsAdsAndFetchesConfig() {
        Const.TRANSLATE_GOOGLE = "";
        start();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(2).getIcon());
        assertEquals(activity.getString(R.string.admobApp_id), MobileAds.appId);
        assertEquals(activity.getString(R.string.startAppId), StartAppSDK.appId);
        assertTrue(Const.TRANSLATE_GOOGLE.endsWith("/translate"));
        assertEquals("q", Const.getDataParam);
    }

    @Test
    public void startWithoutNetworkWarns() {
        disconnect();
        start();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_internet), dialog.getContentView().getText().toString());
    }

    @Test
    public void pickingTabShowsAndRefreshesPageAndShowsAd() {
        start();
        History.add(activity, "one", "[en] one");
        int ads = StartAppAd.shown;
        assertEquals(1, ((ListView) page(1)).getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(ads + 1, StartAppAd.shown);
    }

    @Test
    public void showInterRunsActionAfterAdClosesOrAtOnceWithoutAd() {
        start();
        boolean[] ran = new boolean[3];
        activity.showInter(() -> ran[0] = true);
        // The ad is on screen and none is loaded now: this action runs at once.
        activity.showInter(() -> ran[1] = true);
        assertFalse(ran[0]);
        assertTrue(ran[1]);
        idle();
        assertTrue(ran[0]);
        // The loads started above have finished, so the next action waits for the ad again.
        activity.showInter(() -> ran[2] = true);
        assertFalse(ran[2]);
        activity.loadInter();
        Object pending = ReflectionHelpers.getField(activity, "interstitialAd");
        activity.showInter(null);
        assertSame(pending, ReflectionHelpers.getField(activity, "interstitialAd"));
    }

    // The translate page

    @Test
    public void languagesListedWithFlagsAndChoiceKeptOverPauseAndResume() {
        start();
        assertEquals("Auto Detect", ((MaterialSpinner) activity.findViewById(R.id.spSource)).getItems().get(0));
        assertEquals("English", ((MaterialSpinner) activity.findViewById(R.id.spResult)).getItems().get(0));
        pick(R.id.spSource, "German");
        pick(R.id.spResult, "French");
        controller.pause().resume();
        assertEquals("German French", text(R.id.tvLang) + " " + text(R.id.tvLangR));
        ImageView flag = activity.findViewById(R.id.ivFlagR);
        assertEquals(R.drawable.flag_fr, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void swapExchangesLanguagesExceptFromAutoDetect() {
        start();
        click(R.id.ivSwap);
        assertEquals("Auto Detect English", text(R.id.tvLang) + " " + text(R.id.tvLangR));
        pick(R.id.spSource, "Spanish");
        click(R.id.ivSwap);
        assertEquals("English Spanish", text(R.id.tvLang) + " " + text(R.id.tvLangR));
    }

    @Test
    public void translateByRunButtonAndSearchActionButNotBlank() throws Exception {
        start();
        pick(R.id.spResult, "French");
        translate("hello");
        assertEquals("[fr] hello", text(R.id.tvResult));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vResult).getVisibility());
        input().setText("good night");
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> text(R.id.tvResult).equals("[fr] good night"));
        input().setText("   ");
        click(R.id.ivRun);
        Thread.sleep(300);
        idle();
        assertEquals("[fr] good night", text(R.id.tvResult));
    }

    @Test
    public void translateFetchesConfigFirstAndShowsNothingWhenFetchFails() throws Exception {
        start();
        String config = System.getProperty("remoteconfig.file");
        Const.TRANSLATE_GOOGLE = "";
        System.setProperty("remoteconfig.file", config + ".missing");
        try {
            input().setText("hello");
            click(R.id.ivRun);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.vResult).getVisibility());
            assertFalse(Const.checkFirebaseSuccessful());
        } finally {
            System.setProperty("remoteconfig.file", config);
        }
        translate("hello");
        assertTrue(Const.checkFirebaseSuccessful());
    }

    @Test
    public void clearEmptiesInput() {
        start();
        input().setText("hello");
        click(R.id.ivClear);
        assertEquals("", text(R.id.etSource));
    }

    @Test
    public void copyPutsResultOnClipboardButNotEmptyResult() throws Exception {
        start();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        click(R.id.ivCopy);
        assertNull(clipboard.getPrimaryClip());
        translate("hello");
        click(R.id.ivCopy);
        assertEquals("[en] hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsResultThroughChooser() throws Exception {
        start();
        translate("hello");
        click(R.id.ivShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("[en] hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    // Voice input and the spoken result

    @Test
    public void speakStartsRecognizerInSourceLanguageAndTopMatchFillsInput() {
        start();
        pick(R.id.spSource, "French");
        click(R.id.ivSpeak);
        Intent recognizer = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        assertEquals("fr", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("bonjour", "bon jour"))));
        assertEquals("bonjour", text(R.id.etSource));

        shadowOf((Application) app).checkActivities(true);
        click(R.id.ivSpeak);
        assertEquals("Opps! Your device doesn't support Speech to Text", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeSpeaksResultInResultLanguageButNotEmptyResult() throws Exception {
        start();
        click(R.id.ivVolume);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        pick(R.id.spResult, "German");
        translate("hello");
        click(R.id.ivVolume);
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("[de] hello", speech.getLastSpokenText());
        assertEquals(Locale.GERMAN, speech.getCurrentLanguage());
    }

    // Camera and file translation

    @Test
    public void photoWordsAreRecognisedAndTranslated() throws Exception {
        start();
        click(R.id.ivCamera);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        BufferedImage photo = new BufferedImage(900, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D paper = photo.createGraphics();
        paper.setColor(Color.WHITE);
        paper.fillRect(0, 0, 900, 200);
        paper.setColor(Color.BLACK);
        paper.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 64));
        paper.drawString("HELLO WORLD", 40, 130);
        try (OutputStream out = camera.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(photo, "jpg", out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("[en] HELLO WORLD", translationIn(camera));
        assertEquals("HELLO WORLD", text(camera, R.id.etSource));
    }

    @Test
    public void cancelledPhotoClosesAndNoNetworkGivesToast() {
        start();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());

        disconnect();
        click(R.id.ivCamera);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.network), ShadowToast.getTextOfLatestToast());
    }

    private Intent pickFirstFileEntry() {
        click(R.id.ivFile);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(0).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pdfPageIsCroppedReadAndTranslated() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "docs/page.pdf");
        pdf.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 36);
                content.newLineAtOffset(72, 600);
                content.showText("GOOD MORNING");
                content.endText();
            }
            document.save(pdf);
        }
        start();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, pickFirstFileEntry().getAction());
        assertEquals(212, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(pickFirstFileEntry(), Activity.RESULT_OK, new Intent().putExtra("key_pdf_out_image", "/missing"));
        assertEquals(activity.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent pick = pickFirstFileEntry();
        FileActivity files = Robolectric.buildActivity(FileActivity.class, pick).setup().get();
        ((ListView) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(files).getResultIntent());

        Intent crop = shadowOf(activity).getNextStartedActivity();
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        shadowOf(cropper).clickMenuItem(1);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals("[en] GOOD MORNING", translationIn(Robolectric.buildActivity(CameraActivity.class, read).setup().get()));
    }

    // History and settings

    @Test
    public void historyTabListsTranslationsNewestFirst() throws Exception {
        start();
        translate("one");
        translate("two");
        ListView history = (ListView) page(1);
        assertEquals(2, history.getCount());
        assertEquals("two → [en] two", history.getItemAtPosition(0));
        assertEquals("one → [en] one", history.getItemAtPosition(1));
    }

    @Test
    public void settingsTabClearsHistory() throws Exception {
        start();
        translate("one");
        ((ViewGroup) page(2)).getChildAt(0).performClick();
        assertEquals(0, ((ListView) page(1)).getCount());
    }
}
