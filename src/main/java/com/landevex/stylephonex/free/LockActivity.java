/*
 * Shows a four-digit passcode pad that either checks the saved passcode or sets a new one, chosen
 * by the boolean extra "key_login". Each digit press appends to pass and redraws the masked
 * display, and checkPass acts once four digits are in. Login compares the entry with the password
 * stored in Share. Setting asks for the code twice and stores it only if both entries match.
 * Success plays an opening animation whose end returns RESULT_OK and finishes; a wrong login plays
 * an error animation whose end clears the display for another try.
 */
package com.landevex.stylephonex.free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevex.stylephonex.free.until.Share;
import com.landevex.stylephonex.free.until.UntilSoundAndImage;

public class LockActivity extends AppCompatActivity implements Animation.AnimationListener, View.OnClickListener {
    /**
     * Digit buttons; a press appends the button's own text, so the layout text decides which digit
     * is entered.
     */
    private int[] idNumber = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6,
            R.id.tv_7, R.id.tv_8, R.id.tv_9};
    private TextView tvTitle;
    private RelativeLayout rlTop, rlBottom;
    private boolean flagEnablePress;//True to press the passcode button
    private boolean flagLogin;//true is log in. The false sets a new passcode
    private Animation animOpenTop, animError;
    /**
     * pass holds the digits typed so far; passBuffer holds the first entry while a new code is
     * being set.
     */
    private String pass, passBuffer;
    private TextView tvPass;
    private Share shareController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        shareController = new Share(this);
        Intent intent = getIntent();
        // Without the extra, the screen is in set-new-passcode mode.
        if(intent != null) flagLogin = intent.getBooleanExtra("key_login", false);
        initView();
        initAnim();
    }

    private void initView(){
        // The app icon is cut into a top half and a bottom half, each taking half the height
        // rounded down (144 px gives two 72 px strips), and the halves are shown on the two cover
        // views that the unlock animations run on.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon144);
        ImageView imT = findViewById(R.id.im_top);
        ImageView imB = findViewById(R.id.im_bottom);
        imT.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight()/2));
        imB.setImageBitmap(Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()/2, bitmap.getWidth(),
                bitmap.getHeight()/2));
        rlTop = findViewById(R.id.view_top);
        rlBottom = findViewById(R.id.view_bottom);
        flagEnablePress = true;
        pass = "";
        passBuffer = "";
        tvPass = findViewById(R.id.tv_pass);
        tvPass.setText(" _  _  _  _ ");
        for(int num : idNumber){
            findViewById(num).setOnClickListener(this);
        }
        tvTitle = findViewById(R.id.tv_pass_title);
        tvTitle.setText("Enter Passcode");
    }

    private void initAnim(){
        animError = AnimationUtils.loadAnimation(this, R.anim.anim_pass_error);
        animError.setAnimationListener(this);
        animOpenTop = AnimationUtils.loadAnimation(this, R.anim.anim_pass_top);
        animOpenTop.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The end of the error animation reopens input; the only other animation with this
        // listener is the top opening one, whose end closes the screen with RESULT_OK.
        if(animation == animError) resetPass();
        else{
            rlTop.setVisibility(View.GONE);
            rlBottom.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onClick(View view) {
        // Presses are ignored while a four-digit entry is being judged or the error animation
        // plays.
        if(flagEnablePress){
            for(int num : idNumber){
                if(view.getId() == num){
                    TextView textView = findViewById(num);
                    String s = textView.getText().toString();
                    pass += s;
                    StringBuilder stringBuilder = new StringBuilder();
                    // Masks the entry in four slots; for example, two digits show " *  *  _  _ ".
                    for(int i = 0 ; i<4 ; i++){
                        if(i < pass.length()) stringBuilder.append(" * ");
                        else stringBuilder.append(" _ ");
                    }
                    tvPass.setText(stringBuilder.toString());
                    break;
                }
            }
            checkPass();
        }
    }

    /**
     * Acts only at exactly four digits; a shorter entry waits for more presses.
     */
    private void checkPass(){
        if(pass.length() == 4){
            flagEnablePress = false;
            if(flagLogin){//log in
                if(shareController.getPassword().equals(pass)) unlock();
                else passwordError();
            }else{
                // Set mode, first round: the code is kept in passBuffer and the entry is cleared
                // for the confirmation round.
                if(passBuffer.isEmpty()){
                    passBuffer = pass;
                    flagEnablePress = true;
                    pass = "";
                    tvTitle.setText("Re-enter Passcode");
                    resetPass();
                }else{
                    // Confirmation round: a match stores the code and plays the unlock animation.
                    // A mismatch clears only the second entry, so passBuffer stays and the user
                    // retypes the confirmation.
                    if(pass.equals(passBuffer)){
                        shareController.putPassword(pass);
                        setResult(RESULT_OK);
                        unlock();
                    }else{
                        Toast.makeText(this, "These passwords don't match.", Toast.LENGTH_SHORT).show();
                        flagEnablePress = true;
                        pass = "";
                        resetPass();
                    }
                }
            }
        }
    }

    private void unlock(){
        rlTop.startAnimation(animOpenTop);
        // The bottom animation has no listener; the end of the top one does the finishing.
        rlBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pass_bottom));
    }

    private void passwordError(){
        // pass is cleared now, but flagEnablePress stays false until animError ends and resetPass
        // runs.
        pass = "";
        tvPass.startAnimation(animError);
        UntilSoundAndImage.startVibrate(this);
    }

    private void resetPass(){
        // Only clears the masked display and re-enables presses; callers clear pass themselves.
        flagEnablePress = true;
        tvPass.setText(" _  _  _  _ ");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
