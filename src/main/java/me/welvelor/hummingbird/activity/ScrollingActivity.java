package me.welvelor.hummingbird.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.welvelor.hummingbird.R;

/**
 * The home screen, which every start and login ends in.
 */
public class ScrollingActivity extends AppCompatActivity {

    /**
     * Opens the home screen with the given intent's extras.
     */
    public static void startScrollActivity(Context context, Intent intent) {
        intent.setClass(context, ScrollingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
    }
}
