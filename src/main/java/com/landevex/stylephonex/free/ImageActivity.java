/*
 * Shows one stored MMS attachment, found in Realm by message id and thread id, either as a
 * zoomable image or as playable audio, and lets the user save or share it. onCreate opens Realm
 * and runs onNewIntent before initView, so bytes and typeMMS are set before the view is built. A
 * missing extra, message or data finishes the activity. A typeMMS of 1 is shown as an image and
 * any other value as audio. Save writes the data under the app's folder on external storage, and
 * share saves first and then shares that file path.
 */
package com.landevex.stylephonex.free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.landevex.stylephonex.free.custom.TouchImageView;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.until.OtherUntil;
import com.landevex.stylephonex.free.until.UntilSoundAndImage;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageActivity extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    private Realm realm;
    private byte[] bytes;
    /**
     * A value of 1 means image in initView; save treats 2 as audio.
     */
    private int typeMMS;
    private Bitmap bitmap;
    /**
     * File name set once in initView from the current time, so every save or share during one
     * visit reuses the same name.
     */
    private String name;
    private ImageView imPlay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);
        realm = Realm.getDefaultInstance();
        onNewIntent(getIntent());
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent == null) finish();
        else{
            // A result of -1 marks a missing extra; both the message id and the thread id are
            // needed to find the Realm row.
            long id = intent.getLongExtra("data", -1);
            long idT = intent.getLongExtra("data1", -1);
            if(id == -1 || idT == -1) finish();
            else{
                ItemMessage mess = realm.where(ItemMessage.class).equalTo("id", id).equalTo("threadId", idT).findFirst();
                if(mess == null) finish();
                else{
                    bytes = mess.dataMMS;
                    typeMMS = mess.typeMMS;
                    if(bytes == null) finish();
                }
            }
        }
    }

    private void initView(){
        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.im_share).setOnClickListener(this);
        findViewById(R.id.im_save).setOnClickListener(this);
        if(typeMMS == 1){
            // Image attachment: the bytes are decoded once, and the Bitmap is kept for saving.
            name = "img"+System.currentTimeMillis()+".png";
            bitmap = UntilSoundAndImage.byteToBitmap(bytes);
            TouchImageView touchImageView = findViewById(R.id.im);
            touchImageView.setVisibility(View.VISIBLE);
            touchImageView.setImageBitmap(bitmap);
        }else{
            name = "audio"+System.currentTimeMillis()+".mp3";
            // Audio attachment: the bytes are turned into a file. A null file means it could not
            // be made, so the error text shows instead of the play button.
            File file = UntilSoundAndImage.playAudioFromByte(bytes);
            if(file == null){
                findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
            }else{
                imPlay = findViewById(R.id.im_play);
                imPlay.setOnClickListener(this);
                mediaPlayer = new MediaPlayer();
                // The stream is closed when the try block ends, after prepare has run. On an
                // IOException the error text shows and the play button stays hidden.
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    mediaPlayer.setVolume(1, 1);
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(this);
                } catch (IOException e) {
                    e.printStackTrace();
                    findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                    return;
                }
                imPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_done:
                onBackPressed();
                break;
            case R.id.im_play:
                // Toggles playback and swaps the icon; onCompletion puts the play icon back when
                // the track ends.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    imPlay.setImageResource(R.drawable.ic_play);
                }else{
                    mediaPlayer.start();
                    imPlay.setImageResource(R.drawable.ic_pause);
                }
                break;
            case R.id.im_share:
                // Sharing needs a file path, so the data is saved first; a null path or a failed
                // share both show "Share error".
                String mPath = save();
                if(mPath != null){
                    try{
                        // The boolean tells the share helper whether the file is an image.
                        OtherUntil.shareImageFunction(this, mPath, typeMMS == 1);
                    }catch (Exception e){
                        Toast.makeText(this, "Share error", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this, "Share error", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.im_save:
                save();
                break;
        }
    }

    /**
     * Returns the saved file's full path, or null when there is nothing to save or the audio copy
     * throws. Audio bytes are copied into the audio folder, and images go through
     * OtherUntil.saveImage into the image folder.
     */
    private String save(){
        String dir;
        if(typeMMS == 2){
            if(bytes == null) return null;
            dir = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name)+"/audio";
            File file = new File(dir, name);
            try{
                OtherUntil.copy(bytes, file);
                Toast.makeText(this, "Complete", Toast.LENGTH_SHORT).show();
            }catch (IOException e){
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                return null;
            }
        }else{
            if(bitmap == null) return null;
            dir = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name)+"/image";
            OtherUntil.saveImage(this, dir, name, bitmap);
        }
        return dir+"/"+name;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        imPlay.setImageResource(R.drawable.ic_play);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in onCreate, and stops and frees the audio player.
        realm.close();
        if (mediaPlayer != null) mediaPlayer.release();
    }
}
