/*
 * Robolectric tests that pin down MainActivity's visible behaviour. openApp gives each test a
 * freshly set-up activity, and closeApp tears it down unless the test already did. The helpers
 * text, tap and hear read a TextView, click a view, and deliver recognition results to the latest
 * SpeechRecognizer. The tests cover the opening screen, spoken phrases, the engine-ready warning,
 * the microphone permission flow, verdicts on spoken attempts, phrase cycling, and releasing the
 * engines.
 */
package com.example.englishvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void closeApp() {
        // closingReleasesBothEngines destroys the activity itself, so the teardown runs only when
        // the activity is still alive.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        // performClick returns true only when a click listener ran, so tapping a button with no
        // handler fails the test.
        assertTrue(activity.findViewById(id).performClick());
    }

    private void hear(String... words) {
        Bundle results = new Bundle();
        // putStringArrayList needs an ArrayList, so the varargs are copied into one; calling
        // hear() with no words sends an empty list.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    @Test
    public void opensOnFirstPhraseWithItsButtons() {
        assertEquals("How are you today?", text(R.id.tvPhrase));
        assertEquals("", text(R.id.tvResult));
        for (int id : new int[]{R.id.btnListen, R.id.btnSpeak, R.id.btnNext}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void listenSpeaksCurrentPhraseFlushingTheQueue() {
        // Moving to the second phrase first proves that listen speaks the current phrase rather
        // than always the first.
        tap(R.id.btnNext);
        tap(R.id.btnListen);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("I would like a cup of coffee", tts.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
    }

    @Test
    public void engineReadyWarnsOnlyWithoutUsEnglish() {
        TextToSpeech.OnInitListener engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener();
        // An engine that fails to start produces no toast; a successful start without US English
        // produces the warning.
        engine.onInit(TextToSpeech.ERROR);
        assertEquals(0, ShadowToast.shownToastCount());
        engine.onInit(TextToSpeech.SUCCESS);
        assertEquals("Idioma inglés no disponible en TTS", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Once US English is registered, the same success callback shows no toast.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        engine.onInit(TextToSpeech.SUCCESS);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void speakAsksForMicrophoneAndActsOnTheAnswer() {
        // Without a granted permission, speak asks for RECORD_AUDIO and does not start
        // recognition, so no recognizer intent is recorded yet.
        tap(R.id.btnSpeak);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());

        // An empty result array counts as a refusal, just like an explicit {-1}.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertEquals("Se necesita permiso de micrófono", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals("Se necesita permiso de micrófono", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.tvResult));

        // {0} means granted, so the activity goes on to start listening.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals("Escuchando...", text(R.id.tvResult));
    }

    @Test
    public void spokenAttemptGetsItsVerdict() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(R.id.btnSpeak);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("Escuchando...", text(R.id.tvResult));
        Intent intent = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
        assertEquals("en-US", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // An empty result list leaves the result text unchanged.
        hear();
        assertEquals("Escuchando...", text(R.id.tvResult));
        // Only the first alternative is judged, and case and punctuation are ignored: "HOW are
        // you, today" matches "How are you today?", while the extra word in the next attempt makes
        // it wrong.
        hear("HOW are you, today", "something else");
        assertEquals("✅ ¡Correcto! Dijiste: \"HOW are you, today\"", text(R.id.tvResult));
        hear("how are you today friend");
        assertEquals("❌ Dijiste: \"how are you today friend\"\nInténtalo de nuevo.", text(R.id.tvResult));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("No te he entendido, inténtalo de nuevo.", text(R.id.tvResult));
    }

    @Test
    public void nextClearsVerdictAndWrapsToFirstPhrase() {
        // The error text is put in place first, so the assertion below shows that next clears the
        // result.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        tap(R.id.btnNext);
        assertEquals("I would like a cup of coffee", text(R.id.tvPhrase));
        assertEquals("", text(R.id.tvResult));
        // The loop walks to the last phrase with a bound of 1000 taps, so a list that never
        // reaches it fails instead of looping forever; one more tap must wrap back to the first
        // phrase.
        for (int taps = 0; !text(R.id.tvPhrase).equals("Quiet minds find peace very easily"); taps++) {
            assertTrue("the last phrase never came", taps < 1000);
            tap(R.id.btnNext);
        }
        tap(R.id.btnNext);
        assertEquals("How are you today?", text(R.id.tvPhrase));
    }

    @Test
    public void closingReleasesBothEngines() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(tts.isShutdown());
        controller.pause().stop().destroy();
        // Destroying the activity must stop and shut down the TTS engine and destroy the
        // recognizer.
        assertTrue(tts.isStopped());
        assertTrue(tts.isShutdown());
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }
}
