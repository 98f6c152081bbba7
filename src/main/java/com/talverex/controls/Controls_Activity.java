/*
 * Shows a menu of six command buttons and turns a tap into a command keyword stored in Command. It
 * then at once opens Controls_Activity_Step2 with that keyword as the "Comm" extra. setClickables
 * wires every button to onClick, and onClick hands over to Continue.
 */
package com.talverex.controls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talverex.intuitionnew.R;

public class Controls_Activity extends Activity implements View.OnClickListener {

    /**
     * Keyword for the button tapped last; reset to empty on each create.
     */
    String Command;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.commandslist);

        Command = "";

        setClickables();

    }


    @Override // OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        // Each case sets the keyword that Controls_Activity_Step2 switches on; a view ID outside
        // these six leaves the previous value in place.
        switch (id){
            case R.id.Comfort : {
                Command = "COMFORT";
                Log.i("Sam","Comfort");
                break;
            }
            case R.id.Boost : {
                Command = "BOOST";
                break;
            }
            case R.id.Standby : {
                Command = "STANDBY";
                break;
            }
            case R.id.MoreHW : {
                Command = "MOREHW";
                break;
            }
            case R.id.Away : {
                Command = "AWAY";
                break;
            }
            case R.id.Holiday : {
                Command = "HOLIDAY";
                break;
            }
        }

        Log.i("Sam",Command);

        // Runs on every tap, so each tap starts a new Step2 screen.
        Continue();

    }

    private void Continue() {

        Intent myIntent = new Intent(Controls_Activity.this, Controls_Activity_Step2.class);
        // The "Comm" key must match the one Controls_Activity_Step2 reads in onCreate.
        myIntent.putExtra("Comm", Command);
        Controls_Activity.this.startActivity(myIntent);
    	
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setClickables() {

        findViewById(R.id.Comfort).setOnClickListener(this);
        findViewById(R.id.Boost).setOnClickListener(this);
        findViewById(R.id.Standby).setOnClickListener(this);
        findViewById(R.id.MoreHW).setOnClickListener(this);
        findViewById(R.id.Away).setOnClickListener(this);
        findViewById(R.id.Holiday).setOnClickListener(this);


    }

}
