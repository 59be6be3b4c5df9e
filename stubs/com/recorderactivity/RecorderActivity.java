// Stand-in for an outside recorder screen: records from the microphone with MediaRecorder into
// the path given under extra "data" and returns it under the same key with RESULT_OK; back gives
// RESULT_CANCELED.
package com.recorderactivity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class RecorderActivity extends AppCompatActivity {
    public static final String EXTRA_DATA = "data";

    private MediaRecorder recorder;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        button = new Button(this);
        button.setText("Record");
        button.setOnClickListener(v -> {
            if (recorder == null) startRecording();
            else stopRecording();
        });
        setContentView(button);
    }

    private void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(getIntent().getStringExtra(EXTRA_DATA));
        try {
            recorder.prepare();
            recorder.start();
            button.setText("Stop");
        } catch (IOException e) {
            Log.e("RecorderActivity", "cannot record", e);
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording() {
        recorder.stop();
        recorder.release();
        recorder = null;
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_DATA, getIntent().getStringExtra(EXTRA_DATA)));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
