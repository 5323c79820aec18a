package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.Collections;

/**
 * Stand-in for the Heytap ad SDK (an ad service): a template ad. Its view is a text and a close button; a click on
 * the text is an ad click, on the button the ad's close.
 */
public class NativeTempletAd {
    private final Context context;
    private final String posId;
    private INativeTempletAdListener listener;

    /**
     * adSize is ignored here, so the view gets no set size, while the SDK renders the template to
     * that size.
     */
    public NativeTempletAd(Context context, String posId, Object adSize, INativeTempletAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        new MobAdManager.Load() {
            @Override
            protected void onSuccess() {
                if (listener != null) {
                    listener.onAdSuccess(Collections.<INativeTempletAdView>singletonList(new TemplateView()));
                }
            }

            @Override
            protected void onFailed(int error) {
                if (listener != null) {
                    listener.onAdFailed(new NativeAdError(error, "no ad for " + posId));
                }
            }
        };
    }

    public void destroyAd() {
        listener = null;
    }

    private class TemplateView implements INativeTempletAdView {
        private LinearLayout view;

        TemplateView() {
            view = new LinearLayout(context);
            view.setBackgroundColor(Color.WHITE);
            TextView text = new TextView(context);
            text.setText("Ad " + posId);
            text.setTextColor(Color.BLACK);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick(TemplateView.this);
                }
            });
            TextView close = new TextView(context);
            close.setText("Close");
            close.setTextColor(Color.DKGRAY);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClose(TemplateView.this);
                }
            });
            view.addView(text);
            view.addView(close);
        }

        @Override
        public View getAdView() {
            return view;
        }

        @Override
        public void render() {
            final boolean cut = MobAdManager.takeShowCut();
            MobAdManager.post(new Runnable() {
                @Override
                public void run() {
                    if (cut) {
                        listener.onRenderFailed(new NativeAdError(40002, "render failed"), TemplateView.this);
                        return;
                    }
                    listener.onRenderSuccess(TemplateView.this);
                    listener.onAdShow(TemplateView.this);
                }
            });
        }

        @Override
        public void destroy() {
            view = null;
        }
    }
}
