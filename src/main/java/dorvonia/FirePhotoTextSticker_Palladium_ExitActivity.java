package dorvonia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.valvolix.fire.photo.text.sticker.FirePhotoTextSticker_Palladium_StartActivity;
import com.valvolix.fire.photo.text.sticker.R;

/**
 * Asks whether to leave: Yes closes every screen of the app, No goes back to the start screen.
 */
public class FirePhotoTextSticker_Palladium_ExitActivity extends AppCompatActivity {

    Button yesButton, noButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palladium_activity_exit);
        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this screen and the app's screens below it in the task.
                // The process itself can stay alive.
                finishAffinity();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToStart();
            }
        });
    }

    /**
     * The start screen finished itself when it opened this one, so it is started again.
     */
    void backToStart() {
        startActivity(new Intent(this, FirePhotoTextSticker_Palladium_StartActivity.class));
        // Finished so that Back on the start screen does not return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back acts like No instead of only closing this screen.
        backToStart();
    }
}
