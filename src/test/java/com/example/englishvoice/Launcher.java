/*
 * Runs MainActivity under Robolectric as a console-driven simulator. main hands the class to
 * JUnit, and the single test does the rest. The test sets up the activity and reports the speech
 * engine ready with US English. It then turns each standard-input line into a button click, a
 * permission answer, or a recognizer callback, and after each handled action show prints the
 * phrase, result, latest toast and last spoken text. Lines it cannot handle print a message and
 * skip that printout. At end of input the activity is closed, and the program prints whether both
 * speech engines were released.
 */
package com.example.englishvoice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Starts the app with Robolectric in the phone's place: the TextToSpeech engine is ready with US
 * English, and each line of standard input is one action (listen, speak, allow, deny, say WORDS,
 * fail, next). End of input closes the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Running through JUnitCore lets the Robolectric runner build the Android environment; each
     * failure's stack trace goes to standard error, and the exit code is 0 on success and 1
     * otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Robolectric's main looper thread never ends by itself.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        // US English is registered before the init callback fires, so the activity's language
        // check passes and it shows no missing-language toast, as
        // engineReadyWarnsOnlyWithoutUsEnglish verifies.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Robolectric's TextToSpeech never reports readiness by itself, so its stored init
        // listener is called by hand with SUCCESS.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Taken once after setup; every later say and fail action delivers its callback to this
        // instance.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        show(activity, tts);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // The limit of 2 keeps the rest of the line whole, so "say how are you" becomes
            // ["say", "how are you"]; a blank line becomes [""] and falls to the default branch.
            String[] action = line.trim().split(" ", 2);
            switch (action[0]) {
                case "listen":
                    activity.findViewById(R.id.btnListen).performClick();
                    break;
                case "speak":
                    activity.findViewById(R.id.btnSpeak).performClick();
                    break;
                case "next":
                    activity.findViewById(R.id.btnNext).performClick();
                    break;
                case "allow":
                case "deny":
                    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                    // Without an earlier speak that asked for the microphone there is no request
                    // to answer, and the state printout is skipped.
                    if (request == null) {
                        System.out.println("No permission was asked for.");
                        continue;
                    }
                    boolean allowed = action[0].equals("allow");
                    if (allowed) {
                        // The grant is recorded before the callback, so any permission check the
                        // activity makes afterwards sees the microphone as allowed.
                        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
                    }
                    // 0 and -1 are the values of PackageManager.PERMISSION_GRANTED and
                    // PERMISSION_DENIED.
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{allowed ? 0 : -1});
                    break;
                case "say":
                    Bundle results = new Bundle();
                    ArrayList<String> heard = new ArrayList<>();
                    // A bare "say" sends an empty result list, which the tests show leaves the
                    // result text unchanged.
                    if (action.length > 1) {
                        heard.add(action[1]);
                    }
                    results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, heard);
                    shadowOf(recognizer).triggerOnResults(results);
                    break;
                case "fail":
                    shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
                    break;
                default:
                    System.out.println("Actions: listen, speak, allow, deny, say WORDS, fail, next.");
                    continue;
            }
            show(activity, tts);
        }
        // Closing in lifecycle order lets the two lines below report whether the activity released
        // the TTS engine and the recognizer.
        controller.pause().stop().destroy();
        System.out.println("TextToSpeech shut down: " + shadowOf(tts).isShutdown());
        System.out.println("Recogniser destroyed: " + shadowOf(recognizer).isDestroyed());
    }

    private static void show(MainActivity activity, TextToSpeech tts) {
        System.out.println("Phrase: " + ((TextView) activity.findViewById(R.id.tvPhrase)).getText());
        System.out.println("Result: " + ((TextView) activity.findViewById(R.id.tvResult)).getText());
        System.out.println("Toast:  " + ShadowToast.getTextOfLatestToast());
        System.out.println("Spoken: " + shadowOf(tts).getLastSpokenText());
        System.out.println();
    }
}
