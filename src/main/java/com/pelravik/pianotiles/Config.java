/*
 * Acts as an ad-mediation adapter whose initialize reads ad settings from the server parameters of
 * the first interstitial configuration and passes them to Helper.ParseAds2. Parsing is skipped
 * once AdManager already has config.
 */
package com.pelravik.pianotiles;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

public class Config extends Adapter {
    
    @Override
    public void initialize(Context context, InitializationCompleteCallback completionCallback,
            List<MediationConfiguration> mediationConfigurations) {

        for (MediationConfiguration configuration : mediationConfigurations) {
            AdFormat format = configuration.getFormat();
            if (format == AdFormat.INTERSTITIAL) {
                // Returning here leaves completionCallback uncalled.
                if(AdManager.getInstance().isGetConfig)
                    return;
                parseConfig(configuration);
                break;
            }
        }
        // Reached after parsing, or when there is no interstitial entry; it reports failure with
        // an empty message in both cases.
        completionCallback.onInitializationFailed("");
    }

    private void parseConfig(MediationConfiguration configuration) {
        Bundle bundle = configuration.getServerParameters();
        String parameter = bundle.getString("parameter");
        if (!TextUtils.isEmpty(parameter)) {
            LogsUtils.log("admob","initialize: "+parameter);
        }
        // Called even when parameter is empty or null; only the log line depends on its content.
        Helper.ParseAds2(parameter);
    }
    
    @Override
    public VersionInfo getSDKVersionInfo() {
        return null;
    }

    @Override
    public VersionInfo getVersionInfo() {
        return null;
    }
}
