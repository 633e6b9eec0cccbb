package braretro.com.pipi.Controllers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.R;

/**
 * Shows the terms of use page; the caller learns the choice from the result code.
 */
public class TOUActivity extends AppCompatActivity {

    /**
     * Null until ButterKnife.bind in onCreate.
     */
    @BindView(R.id.webView)
    WebView webView;

    @OnClick(R.id.btn_accept)
    void doAccept() {
        // The caller treats RESULT_OK as acceptance. Leaving with Back sets no result, which
        // reaches the caller as RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.btn_cancel)
    void doCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tou);
        ButterKnife.bind(this);

        // Links on the page open inside the screen instead of in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(StaticString.API_URL + "eula");
    }
}
