/*
 * Displays one of four help images, chosen by the integer helpIndex extra that MainActivity's help
 * buttons send.
 */
package br.com.lorvetor.lorvetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

public class HelpActivity extends Activity {


    Button button;
    ImageView image;
    int helpIndex;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.help_screen);

        Intent i = getIntent();
        // Defaults to 0 when the extra is absent; 0 or any value outside 1 to 4 matches no case,
        // so the image view keeps whatever the layout sets.
        helpIndex = i.getIntExtra("helpIndex",0);


        image =(TouchImageView)findViewById(R.id.imageView1);

        switch(helpIndex){
            case 1:
                image.setImageResource(R.drawable.help1);
                break;
            case 2:
                image.setImageResource(R.drawable.help2);
                break;
            case 3:
                image.setImageResource(R.drawable.help3);
                break;
            case 4:
                image.setImageResource(R.drawable.help4);
                break;
        }
    }
}
