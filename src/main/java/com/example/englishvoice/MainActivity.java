/*
 * A phrase-practice screen: it shows one English phrase from a fixed list, reads it aloud with
 * TextToSpeech when asked, then listens through SpeechRecognizer and says whether the transcript
 * matches the shown phrase. The index currentIndex is the shared state that ties display, speech
 * output and answer checking to the same phrase. The TextToSpeech engine starts asynchronously and
 * gets its US locale only in onInit. The recognizer is created once in onCreate, and both engines
 * are released in onDestroy. Recording starts either straight from the Speak button, when the
 * microphone permission is already held, or from the permission callback once it is granted.
 */
package com.example.englishvoice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * Links the request made in onSpeakClick to the check in onRequestPermissionsResult; results
     * carrying any other request code are ignored there.
     */
    private static final int REQ_RECORD_AUDIO = 100;
    private SpeechRecognizer speechRecognizer;
    private TextToSpeech tts;
    private TextView tvPhrase;
    private TextView tvResult;
    /**
     * Next steps through the phrases in this order. Answers are compared against them only after
     * lowercasing and stripping punctuation, so marks such as "?" or "," never have to be spoken.
     */
    private final String[] phrases = {"How are you today?", "I would like a cup of coffee", "Where is the nearest train station?", "My name is Alex", "Can you help me, please?", "I am learning English", "What time is it?", "Nice to meet you", "Never give up on your dreams", "Time heals all of our wounds", "Life is what you make it", "Every cloud has a silver lining", "Think before you speak your mind", "Actions speak louder than your words", "Happiness is a choice you make", "Believe in yourself and your power", "Learn from yesterday live for today", "Tomorrow is a brand new day", "Always look on the bright side", "Love yourself before anyone else does", "Knowledge is power if used well", "Practice makes perfect in everything you", "The truth will set you free", "Do what makes your soul happy", "Dream big and dare to fail", "Hard work pays off in time", "Focus on the good things only", "Change your thoughts change your world", "Be the change you want see", "Stay strong your time is coming", "Count your blessings not your problems", "Keep moving forward no matter what", "Kindness is free pass it on", "Live each day like your last", "Make each day your best masterpiece", "Nothing lasts forever in this life", "Stay humble through all your success", "Trust the process of your growth", "You are capable of amazing things", "Your potential is endless and great", "Choose joy every single morning now", "Courage is grace under heavy pressure", "Create your own sunshine every day", "Enjoy the little things in life", "Everything happens for a good reason", "Failure is success in progress now", "Fear is only a state mind", "Follow your heart it knows way", "Good things take time to grow", "Hope anchors the soul through storms", "Inhale confidence exhale all your doubts", "It is never too late learn", "Just breathe and do your best", "Keep your eyes on the prize", "Let your light shine so bright", "Life is a journey not race", "Listen to your inner silent voice", "Love conquers all things in life", "Make yourself proud of your progress", "Mindset is everything for your future", "No pain no gain in life", "No rain no flowers can grow", "One step at a time friend", "Patience is a virtue for all", "Peace begins with a warm smile", "Remember why you started this journey", "See the beauty in every person", "Simplicity is the ultimate sophistication now", "Smile more worry less every day", "Stay focused and never look back", "Stay positive work hard make happen", "Success is a journey not destination", "Take the risk or lose chance", "The best is yet to come", "The future belongs to the brave", "The sky is not the limit", "There is beauty in the struggle", "This too shall pass away soon", "Today is a very good day", "Turn your wounds into wise lessons", "Wake up and be awesome today", "We rise by lifting other people", "What defines you is your heart", "Work hard and stay very humble", "Write your own story of life", "You are stronger than you think", "You can do anything you want", "You get what you work for", "Your only limit is your mind", "Be kind to your own mind", "Chase your dreams not the people", "Do it with passion or nothing", "Find peace in your own soul", "Go after what sets you fire", "Gratitude turns what we have enough", "Great things never came from comfort", "Heal yourself with love and time", "Invest in your dreams right now", "Keep grinding until you finally win", "Leave a little sparkle everywhere you", "Life goes on with or without", "Make today worth remembering forever friend", "Never lose your sense of wonder", "Only you can change your life", "Protect your peace at all costs", "Prove them wrong with your success", "Quality over quantity always matters most", "Quiet minds find peace very easily"};
    /**
     * Stays within 0..phrases.length-1 because onNextClick is the only writer and it wraps with
     * modulo; showCurrentPhrase, speakPhrase and checkAnswer all read it.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.tvPhrase = findViewById(R.id.tvPhrase);
        this.tvResult = findViewById(R.id.tvResult);
        Button btnListen = findViewById(R.id.btnListen);
        Button btnSpeak = findViewById(R.id.btnSpeak);
        Button btnNext = findViewById(R.id.btnNext);
        // Initialization finishes later, in onInit. Until that callback runs, no language has been
        // set on the engine.
        this.tts = new TextToSpeech(this, this);
        // The recognizer must exist before any click can reach startListening, which uses it
        // without a null check.
        setupSpeechRecognizer();
        // Runs after tvPhrase is bound above, so the first phrase (index 0) is visible before any
        // button is pressed.
        showCurrentPhrase();
        btnListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.onListenClick(view);
            }
        });
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.onSpeakClick(view);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.onNextClick(view);
            }
        });
    }

    void onListenClick(View v) {
        speakPhrase();
    }

    void onSpeakClick(View v) {
        // Checked on every tap. If the permission is missing, startListening is deferred to
        // onRequestPermissionsResult instead of being called here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQ_RECORD_AUDIO);
        } else {
            startListening();
        }
    }

    void onNextClick(View v) {
        // Wraps around: at the last index, (length-1+1) % length gives 0, so Next returns to the
        // first phrase.
        this.currentIndex = (this.currentIndex + 1) % this.phrases.length;
        // Clears the previous verdict so the result area never describes an earlier phrase.
        this.tvResult.setText("");
        showCurrentPhrase();
    }

    private void showCurrentPhrase() {
        this.tvPhrase.setText(this.phrases[this.currentIndex]);
    }

    @Override
    public void onInit(int status) {
        // On any status other than SUCCESS, nothing is done and no message is shown.
        if (status == TextToSpeech.SUCCESS) {
            int result = this.tts.setLanguage(Locale.US);
            // Only these two outcomes trigger the toast; any other return value of setLanguage is
            // accepted silently.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "Idioma inglés no disponible en TTS", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void speakPhrase() {
        String text = this.phrases[this.currentIndex];
        // QUEUE_FLUSH drops whatever is still being spoken, so repeated taps restart the phrase
        // instead of queuing copies.
        this.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
    }

    private void setupSpeechRecognizer() {
        this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        this.speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                // Only the first, best-ranked match is checked. A null or empty list leaves the
                // "Escuchando..." text from startListening on screen.
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && !matches.isEmpty()) {
                    String spoken = matches.get(0);
                    MainActivity.this.checkAnswer(spoken);
                }
            }

            @Override
            public void onError(int error) {
                // Every error code produces the same retry message; the code itself is not
                // inspected.
                MainActivity.this.tvResult.setText("No te he entendido, inténtalo de nuevo.");
            }

            // This callback and the ones below are left empty because only final results and
            // errors drive the screen.
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
    }

    private void startListening() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Forces US English recognition regardless of the device locale, matching the US locale
        // used for speech output.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.US.toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Di la frase en inglés...");
        // Shows a listening status first; onResults (through checkAnswer) or onError later
        // replaces it.
        this.tvResult.setText("Escuchando...");
        this.speechRecognizer.startListening(intent);
    }

    private void checkAnswer(String spoken) {
        // Compare ignoring case and punctuation
        String target = this.phrases[this.currentIndex].toLowerCase(Locale.US).replaceAll("[^a-z0-9 ]", "").trim();
        String said = spoken.toLowerCase(Locale.US).replaceAll("[^a-z0-9 ]", "").trim();
        // Both sides keep only a-z, 0-9 and spaces. For example, "Can you help me, please?"
        // becomes "can you help me please", and so does the transcript "can you help me please".
        // Spacing must still match exactly, because only the ends are trimmed.
        if (said.equals(target)) {
            // Shows the raw transcript, not the normalized form, so the user sees what the
            // recognizer actually heard.
            this.tvResult.setText("✅ ¡Correcto! Dijiste: \"" + spoken + "\"");
        } else {
            this.tvResult.setText("❌ Dijiste: \"" + spoken + "\"\nInténtalo de nuevo.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_RECORD_AUDIO) {
            // An empty grantResults array is treated as a refusal, just like an explicit denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startListening();
            } else {
                Toast.makeText(this, "Se necesita permiso de micrófono", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any ongoing speech before shutdown releases the engine. The null checks cover
        // teardown of an activity whose onCreate did not reach these assignments.
        if (this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
        }
        if (this.speechRecognizer != null) {
            this.speechRecognizer.destroy();
        }
        super.onDestroy();
    }
}
