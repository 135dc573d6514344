/*
 * Lists six frequently asked questions and opens AnswerActivity for the tapped one. initParams
 * creates the backing list. initView binds a SimpleAdapter over it, mapping each map's "text" key
 * to tv_question. initData fills the list and notifies the adapter, so these three must run in
 * that order.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.widget.TitleBar;

public class QuestionsActivity extends BaseActivity {
    private TitleBar titleBar;
    private ListView lv_question;
    private List<Map<String, Object>> list;
    private SimpleAdapter simpleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_questions;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        list = new ArrayList<>();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        lv_question = findViewById(R.id.lv_question);
        simpleAdapter = new SimpleAdapter(this, list, R.layout.layout_question_item, new String[]{"text"}, new int[]{R.id.tv_question});
        lv_question.setAdapter(simpleAdapter);
    }

    @Override
    public void initData() {
        String[] questions = getResources().getStringArray(R.array.questions);
        // Takes exactly the first six entries of R.array.questions. An array with fewer than six
        // throws ArrayIndexOutOfBoundsException, and any entries past the sixth are not shown.
        for (int i = 0; i < 6; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", questions[i]);
            list.add(map);
        }
        // The adapter was built over this same list in initView, so notifying it is enough for the
        // new rows to appear.
        simpleAdapter.notifyDataSetChanged();
    }

    @Override
    public void setListeners() {
        if (titleBar != null) {
            titleBar.setBack(new TitleBar.BackListener() {
                @Override
                public void click() {
                    finish();
                }
            });
        }
        // Unlike the title bar, lv_question is not null-checked, so this needs initView to have
        // found it.
        lv_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position is zero-based, so tapping the first question sends 0 under
                // "number".
                intent.putExtra("number", position);
                intent.setClass(QuestionsActivity.this, AnswerActivity.class);
                startActivity(intent);
            }
        });
    }
}
