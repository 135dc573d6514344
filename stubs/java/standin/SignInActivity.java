/*
 * Stand-in (see README): the sign-in page of a sign-in provider (QQ, WeChat, Weibo, Twitter,
 * Facebook, Google), which the providers' SDK stand-ins open in place of the provider's app or web
 * page. The user types the provider account to sign in with and authorizes; the page answers the
 * provider's token for it, "standin-<provider>-<account>", which the stand-in cloud takes as it
 * would the provider's. The answer is the page's result, or, when the opener hands a reply intent
 * (WeChat answers the app through an activity of the app's), that intent started with it.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {

    public static final String TOKEN = "token";
    public static final String ACCOUNT = "account";
    private static final String PROVIDER = "provider";
    private static final String REPLY = "reply";

    private EditText account;

    /**
     * The page of the provider ("qq", "wechat", "weibo", "twitter", "facebook", "google"); a
     * non-null reply is started with the answer instead of a result.
     */
    public static Intent intent(Context context, String provider, Intent reply) {
        return new Intent(context, SignInActivity.class).putExtra(PROVIDER, provider).putExtra(REPLY, reply);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText("Sign in with " + getIntent().getStringExtra(PROVIDER));
        account = new EditText(this);
        account.setId(android.R.id.edit);
        account.setHint("Account");
        Button allow = new Button(this);
        allow.setText("Authorize");
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = account.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    answer(RESULT_OK, name);
                }
            }
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(RESULT_CANCELED, null);
            }
        });
        page.addView(title);
        page.addView(account);
        page.addView(allow);
        page.addView(cancel);
        setContentView(page);
    }

    @Override
    public void onBackPressed() {
        answer(RESULT_CANCELED, null);
    }

    private void answer(int result, String name) {
        Intent reply = getIntent().getParcelableExtra(REPLY);
        Intent answer = reply == null ? new Intent() : reply;
        if (name != null) {
            answer.putExtra(ACCOUNT, name).putExtra(TOKEN, "standin-" + getIntent().getStringExtra(PROVIDER) + "-" + name);
        }
        if (reply != null) {
            startActivity(answer);
        } else {
            setResult(result, answer);
        }
        finish();
    }
}
