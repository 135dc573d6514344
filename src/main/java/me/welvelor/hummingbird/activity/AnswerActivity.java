/*
 * Pairs one entry of the questions array with the entry at the same index in the answers array and
 * shows both; the index arrives as the "number" extra.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * Shows one question of R.array.questions, chosen by the "number" extra, with its answer from
 * R.array.answers.
 */
public class AnswerActivity extends BaseActivity {

    private TitleBar titleBar;
    private int number;

    @Override
    public int bindLayout() {
        return R.layout.activity_answer;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // A missing extra gives 0, the first question. The value must be a valid index in both
        // arrays, so the two arrays must list questions and answers in the same order.
        number = intent.getIntExtra("number", 0);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        ((TextView) findViewById(R.id.tv_question)).setText(getResources().getStringArray(R.array.questions)[number]);
        ((TextView) findViewById(R.id.tv_answer)).setText(getResources().getStringArray(R.array.answers)[number]);
    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
