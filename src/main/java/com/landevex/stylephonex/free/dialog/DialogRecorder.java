package com.landevex.stylephonex.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.landevex.stylephonex.free.R;

import java.io.File;

/**
 * Records the voice to a file in the cache dir. The first tap on tv_record starts, the second
 * stops and hands the file's path to resultVoice. Cancel, back or an error drop the recording.
 */
public class DialogRecorder extends Dialog implements View.OnClickListener {

    public interface RecorderResult {
        void resultVoice(String path);
    }

    private RecorderResult recorderResult;
    private MediaRecorder recorder;
    private File file;
    private TextView tvRecord;

    public DialogRecorder(@NonNull Context context, int themeResId, RecorderResult recorderResult) {
        super(context, themeResId);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.recorderResult = recorderResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recorder);
        tvRecord = findViewById(R.id.tv_record);
        tvRecord.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_record && recorder == null) {
            file = new File(getContext().getCacheDir(), "voice" + System.currentTimeMillis() + ".3gp");
            recorder = new MediaRecorder();
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(file.getAbsolutePath());
                recorder.prepare();
                recorder.start();
                tvRecord.setText("Stop");
            } catch (Exception e) {
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        } else if (view.getId() == R.id.tv_record) {
            // stop() throws when nothing was recorded yet.
            boolean ok = release();
            dismiss();
            if (ok) recorderResult.resultVoice(file.getAbsolutePath());
        } else {
            dismiss();
        }
    }

    // Stops and frees the recorder; false when there is no usable recording.
    private boolean release() {
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        recorder.release();
        recorder = null;
        return ok;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closed while recording: the unfinished file is dropped.
        if (recorder != null) {
            release();
            file.delete();
        }
    }
}
