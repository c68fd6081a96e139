/*
 * Base for shop screens: wraps each screen's layout in a shared frame with a basket banner, keeps
 * the shop session alive and shows the cart article count. onResume requests a new session through
 * signup when ShoppingState reports it invalid, then redraws the banner. Server callbacks built
 * from ApiCallbackWithErrorHandling renew the session on an invalid-session error and toast any
 * other error.
 */
package com.fenvozo.ui.shop;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvozo.BaseActivity;
import com.fenvozo.FenvozoApp;
import com.fenvozo.api.Api;
import com.fenvozo.api.ApiCallback;
import com.fenvozo.model.Session;
import com.fenvozo.tablet.R;

public class BaseShopActivity extends BaseActivity implements View.OnClickListener {
    private View basketBannerView;
    private TextView basketArticleCount;
    private static final long MAX_SESSION_LIFE = 60 * 60 * 1000; // 1 hour

    @Override
    protected void onResume() {
        super.onResume();
        // Signup is asynchronous, so refreshView below runs with the current state; subclasses
        // react to the new session in onNewSession.
        if (!ShoppingState.isSessionValid()) {
            refreshSession();
        }
        refreshView();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Must come before content is set, because Android rejects window features requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView( R.layout.activity_shop_base);


        this.setTheme(R.style.AppTheme);

        FrameLayout frameContent = (FrameLayout) findViewById(R.id.shop_content_frame);

        // The subclass layout is attached inside the frame, so its views are reachable through
        // findViewById on this activity.
        LayoutInflater.from(this).inflate(layoutResID, frameContent);
        getHeaderHolder().textViewTitle.setText("      Shop");
        getHeaderHolder().textViewTitle.setGravity(Gravity.LEFT);

        getHeaderHolder().buttonSearchShow.setVisibility(View.INVISIBLE);

        // refreshView depends on these two views, so subclasses must call setContentView before
        // onResume runs.
        basketBannerView = findViewById(R.id.basket_banner);
        basketBannerView.setOnClickListener(this);
        
        basketArticleCount = (TextView) findViewById(R.id.basket_article_count);
    }

    private void refreshSession() {
        Api.signup(this, FenvozoApp.instance.getLocalData().getAuthGmailAccount(), new ApiCallbackWithErrorHandling<Session>() {
            @Override
            public void onResult(Session result) {
                ShoppingState.setSession(result);
                onNewSession();
            }
        });
    }

    protected void onNewSession() {

    }

    /**
     * Inner rather than static, so each callback reaches its activity for the toast and session
     * renewal; code outside the activity creates one with activity.new.
     */
    protected abstract class ApiCallbackWithErrorHandling<T> implements ApiCallback<T> {
        public final void onError(int errorCode, String errorMsg) {
            // error code 1: session no longer valid, obtain a new one
            if (errorCode == Api.ERROR_INVALID_SESSION_PARAMETER) {
                refreshSession();
            } else {
                Toast.makeText(BaseShopActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == basketBannerView) {
            if (!(this instanceof CartActivity)) {
                Intent intent = new Intent(this, CartActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void refreshView() {
        int articleCount = ShoppingState.getArticleCount();

        // An empty cart hides the banner entirely.
        basketBannerView.setVisibility(articleCount == 0 ? View.GONE : View.VISIBLE);
        basketArticleCount.setText(String.valueOf(articleCount));
    }
}
