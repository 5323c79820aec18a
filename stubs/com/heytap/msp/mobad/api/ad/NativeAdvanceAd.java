package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Heytap ad SDK (an ad service): native ads. A load answers one video creative (type 13) whose
 * image is a local asset.
 */
public class NativeAdvanceAd {
    private final String posId;
    private INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        final boolean invalid = MobAdManager.takeAdInvalid();
        new MobAdManager.Load() {
            @Override
            protected void onSuccess() {
                if (listener != null) {
                    listener.onAdSuccess(Collections.<INativeAdvanceData>singletonList(new AdData(!invalid)));
                }
            }

            @Override
            protected void onFailed(int error) {
                if (listener != null) {
                    listener.onAdFailed(error, "no ad for " + posId);
                }
            }
        };
    }

    public void destroyAd() {
        listener = null;
    }

    private class AdData implements INativeAdvanceData {
        private boolean valid;
        private INativeAdvanceInteractListener interactListener;

        AdData(boolean valid) {
            this.valid = valid;
        }

        @Override
        public String getTitle() {
            return "Ad " + posId;
        }

        @Override
        public String getDesc() {
            return "A stand-in ad for " + posId;
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            return Collections.<INativeAdFile>singletonList(new INativeAdFile() {
                @Override
                public String getUrl() {
                    return "file:///android_asset/" + posId + ".png";
                }
            });
        }

        @Override
        public List<INativeAdFile> getIconFiles() {
            return Collections.emptyList();
        }

        @Override
        public String getClickBnText() {
            return "";
        }

        @Override
        public int getCreativeType() {
            return 13;
        }

        @Override
        public boolean isAdValid() {
            return valid;
        }

        @Override
        public void setInteractListener(INativeAdvanceInteractListener listener) {
            interactListener = listener;
        }

        @Override
        public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (valid && interactListener != null) {
                            interactListener.onClick();
                        }
                    }
                });
            }
        }

        /**
         * mediaView is unused here, so no video plays, while the SDK plays the creative's video
         * inside that view.
         */
        @Override
        public void bindMediaView(Context context, MediaView mediaView, final INativeAdvanceMediaListener listener) {
            MobAdManager.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoPlayStart();
                    listener.onVideoPlayComplete();
                }
            });
        }

        @Override
        public void release() {
            valid = false;
        }
    }
}
